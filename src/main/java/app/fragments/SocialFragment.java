/*
 * Shows a list of link banners. A background task downloads a JSON layout from a URL kept in
 * string resources. addSocialItems turns its "InfoFragment" array into adapter rows, and a tap
 * opens the row's link in the web screen with an analytics event. The download starts from
 * onCreateView on the first view creation, or on a later one if the page was marked visible.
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
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.talterio.encore.Activity.WebActivity;
import com.talterio.encore.Misc.MainApplication;
import com.talterio.encore.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.SocialAdapter;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SocialFragment extends Fragment {

    FirebaseAuth auth;
    MainApplication app;

    FirebaseAnalytics analytics;

    ListView socialListView;
    SocialAdapter socialAdapter;
    private models.SocialItem selectedSocial;

    boolean firstLoad = true;

    /**
     * Null input, which the fetch task passes on any download failure, leaves the list unchanged.
     * Every entry needs "t", "i" and "k". A missing key or malformed JSON throws, ending the loop
     * with the rows already added kept.
     */
    public void addSocialItems(String jsonString){
        if (jsonString == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONArray infoArray = obj.getJSONArray("InfoFragment");

            for (int i = 0; i < infoArray.length(); i++){
                JSONObject infoBanner = infoArray.getJSONObject(i);

                String title = infoBanner.getString("t");

                String bannerURL = infoBanner.getString("i");

                String socialURL = infoBanner.getString("k");

                models.SocialItem banner = new models.SocialItem(title, bannerURL, socialURL);
                socialAdapter.addSocial(banner);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground runs off the main thread. Any exception, including a network error, becomes a
     * null result. onPostExecute runs on the main thread, so the adapter is changed there.
     */
    public class FetchSocialTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                String socialURL = getResources().getString(R.string.layout_url);
                Request request = new Request.Builder()
                        .url(socialURL)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                // The body is returned whatever the HTTP status, and the parse step then decides
                // whether it holds rows.
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            addSocialItems(result);
        }

    }


    public void openWebPage(String title, String url){
        Bundle bundle = new Bundle();
        bundle.putString("Name", title);
        analytics.logEvent("SocialPageBehavior", bundle);

        Intent i = new Intent(getActivity(), WebActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        startActivity(i);
    }

    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);
        super.onCreate(savedInstanceState);

        app = ((MainApplication) getActivity().getApplicationContext());
        if (app == null){
            app = ((MainApplication) getActivity().getApplicationContext());
        }

        auth = FirebaseAuth.getInstance();
        analytics = FirebaseAnalytics.getInstance(getActivity());


        // A new adapter is made with each view, so rows from an earlier fetch are not carried
        // over.
        socialAdapter = new SocialAdapter(getActivity(), R.layout.item_social);
        socialListView = (ListView) view.findViewById(R.id.socialListView);
        socialListView.setAdapter(socialAdapter);
        socialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedSocial = (models.SocialItem) socialListView.getAdapter().getItem(position);
                String title = selectedSocial.getTitle();
                String url = selectedSocial.getUrl();
                openWebPage(title, url);
            }
        });

        // firstLoad makes the first view creation always fetch. Later creations fetch only if
        // setUserVisibleHint last reported true.
        if (visible || firstLoad) {
            new FetchSocialTask().execute();
            firstLoad = false;
        }

        return view;
    }

    @Override
    public void onPause (){ super.onPause(); }

    @Override
    public void onResume (){ super.onResume();  }

    /**
     * Read only in onCreateView, so a hint that arrives after the view exists does not start a
     * fetch by itself.
     */
    boolean visible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("CheckFront", "Social Hint - " + isVisibleToUser);
        visible = isVisibleToUser;
    }


}
