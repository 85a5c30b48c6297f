/*
 * Fills a grid of live channels from the downloaded layout JSON and starts the live player when a
 * channel is tapped. setUserVisibleHint starts a FetchChannelsTask each time the page becomes
 * visible. The task downloads off the main thread and passes the text to loadChannels, which
 * installs a new ChannelAdapter and adds one Channel per "LiveChannel" entry. The grid's click
 * listener takes the Channel from the current adapter and hands it to openChannel.
 */
package app.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.talterio.encore.Activity.BCOVLivePlayerActivity;
import com.talterio.encore.Misc.MainApplication;
import com.talterio.encore.R;

import adapters.ChannelAdapter;
import models.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ChannelFragment extends Fragment {
    GridView gridView;
    ChannelAdapter channelAdapter;
    MainApplication app;
    private Channel selectedChannel;
    FirebaseAuth auth;
    FirebaseAnalytics analytics;
    /**
     * Inner class reading R.string.layout_url through the enclosing fragment; the execute call
     * passes no URL.
     */
    public class FetchChannelsTask extends AsyncTask<String, Void, String> {

        /**
         * Returns the whole response body as text, or null on any exception, such as a network
         * failure or a fragment with no context.
         */
        protected String fetchChannelJson(String... urls) {
            try {
                OkHttpClient client = new OkHttpClient();
                String url = getResources().getString(R.string.layout_url);
                Request request = new Request.Builder().url(url).build();
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                return null;
            }
        }
        /**
         * Called from onPostExecute, so loadChannels runs on the main thread.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            loadChannels(result);
        }
        @Override
        protected String doInBackground(String... urls) {
            return fetchChannelJson(urls);
        }
        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

    }

    public void loadChannels(String result){
        // No grid to fill before the view is made, nor once the page has left its activity
        if (gridView == null || getActivity() == null) return;
        // Replacing the adapter first empties the grid, so a failed download shows no channels
        // rather than stale ones.
        channelAdapter = new ChannelAdapter(getActivity(), R.layout.item_channel);
        gridView.setAdapter(channelAdapter);
        // The download failed
        if (result == null) return;

        JSONObject job;
        try {
            job = new JSONObject(result);
            // Each entry must have "name", "img", "feed", "banner", "videoId" and "android". The
            // first entry missing one throws, stops the loop, and keeps the channels added before
            // it.
            JSONArray jsonArray = job.getJSONArray("LiveChannel");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                String name = jobj.getString("name");
                // Read only to require these fields; their values are not used
                jobj.getString("img");
                jobj.getString("feed");

                String banner = jobj.getString("banner");
                // Each Channel gets an empty feed here, whatever "feed" held.
                String feed = "";
                String videoId = jobj.getString("videoId");
                // The ad configuration id is the entry's "android" value.
                String adConfigId = jobj.getString("android");

                Channel channel = new Channel(name, feed, banner, videoId, adConfigId);
                channelAdapter.addChannel(channel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs the channel name as a "ChannelPageBehavior" event, then starts BCOVLivePlayerActivity
     * with the name as title plus the video and ad configuration ids.
     */
    public void openChannel(Channel channel){
        Bundle bundle = new Bundle();
        bundle.putString("Name", channel.getName());
        analytics.logEvent("ChannelPageBehavior", bundle);
        Intent intent = new Intent(getActivity(), BCOVLivePlayerActivity.class);
        intent.putExtra("title", channel.getName());
        intent.putExtra("videoId", channel.getVideoId());
        intent.putExtra("adConfigId", channel.getAdConfigId());
        startActivity(intent);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        super.onCreate(savedInstanceState);
        app = (MainApplication) getActivity().getApplicationContext();
        if (app==null) app = (MainApplication) getActivity().getApplicationContext();
        auth = FirebaseAuth.getInstance();
        analytics = FirebaseAnalytics.getInstance(getActivity());

        gridView = (GridView) view.findViewById(R.id.channel_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the item up in the adapter current at click time, since each load installs
                // a new one.
                selectedChannel = (Channel) gridView.getAdapter().getItem(position);
                openChannel(selectedChannel);

            }
        });

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Parse", "Category Resume View");
    }

    @Override
    public void setUserVisibleHint(boolean visible){
        super.setUserVisibleHint(visible);
        Log.d("Parse", "Set User Visible - " + visible);

        if (visible) new FetchChannelsTask().execute();
    }

}
