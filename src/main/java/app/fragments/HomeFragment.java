/*
 * Builds a home screen list of category rows from one JSON document downloaded off the main
 * thread, and runs a bottom banner ad beside it. onCreateView inflates the view, starts the ad and
 * a LayoutLoadTask, whose result is kept in layoutJson and passed to parseLiveChannels. From
 * there, parseCategories, parseCategoryItems and buildRows each run from the last item of the step
 * before. titles, keys and sections are parallel lists by index, with the top banner at index 0. A
 * JSONException, or an empty LiveChannel or HomeFragment array, stops the chain, so no rows are
 * shown.
 */
package app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talterio.encore.Misc.MainApplication;
import com.talterio.encore.R;

import adapters.HomeRowAdapter;

import models.CategoryRow;
import models.ContentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HomeFragment extends Fragment {
    FirebaseAnalytics analytics;
    private RecyclerView categoryRecycler;
    private RecyclerView.Adapter categoryAdapter;
    private RecyclerView.LayoutManager layoutManager;
    MainApplication app;
    public ProgressDialog loadingDialog;
    List placeholderItems = new ArrayList();
    Boolean initialized = false;
    /**
     * Row titles, index-aligned with keys and sections.
     */
    ArrayList titles = new ArrayList();
    /**
     * Row keys by index; index 0 is "top", and each later key names an array in the layout JSON
     * that holds that row's items.
     */
    ArrayList keys = new ArrayList();
    /**
     * Filled by parseLiveChannels and shown as the second row; it is appended to and never reset,
     * so each parse adds to it.
     */
    List liveChannels = new ArrayList();
    List categoryItems = new ArrayList();
    /**
     * One item list per row, in key order; parseCategories adds the banner list and
     * parseCategoryItems adds the rest.
     */
    List sections = new ArrayList();
    AdView topAdView,bottomAdView;
    RelativeLayout bottomAdContainer;
    /**
     * Raw response of the last load; parseCategories passes it on so category items are read from
     * the same document.
     */
    String homeBannerPref,layoutJson = "";
    View home;
    /**
     * Rows handed to the adapter; buildRows appends to it without clearing it first.
     */
    ArrayList rows = new ArrayList();
    /**
     * Turns the parallel lists into CategoryRow objects and installs a new adapter. The live
     * channel row goes in before index 1, so keys [top, movies, music] give four rows: Top,
     * channels, movies, music. sections.get(i) runs for every key, so sections must already hold
     * one list per key.
     */
    public void buildRows() {
        for (int i = 0; i < keys.size(); i++) {
                if (i == 1) {
                // Live channel row goes right after the top banner row
                CategoryRow liveChannelRow = new CategoryRow(getResources().getString(R.string.channel_tab), "", liveChannels);
                rows.add(liveChannelRow);
            }
            CategoryRow c = new CategoryRow((String) titles.get(i), (String) keys.get(i), (List<ContentItem>) sections.get(i));
            rows.add(c);
        }
        categoryRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        categoryAdapter = new HomeRowAdapter(rows, getActivity(), displaymetrics.widthPixels);

        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the parallel lists, fills index 0 from the TopBanner array, then reads only titles
     * and keys from the HomeFragment array; their items are read by key later. Banner fields use
     * getString, so an item missing n, e, b or pid throws and ends the whole chain here.
     */
    public void parseCategories(String categoryResponse) {
        sections = new ArrayList();
        keys = new ArrayList();
        titles = new ArrayList();

        try{
            JSONObject json = new JSONObject(categoryResponse);
            JSONArray itemArray = json.getJSONArray("TopBanner");
            List bannerItems = new ArrayList();
            Log.d("TOP","+"+itemArray.length());
            for (int s = 0; s < itemArray.length(); s++) {
                JSONObject c = itemArray.getJSONObject(s);
                String name = c.getString("n");
                String videoId = c.getString("e");
                String banner = c.getString("b");
                String playlistId = c.getString("pid");
                ContentItem item = new ContentItem(name,videoId,playlistId,banner);
                bannerItems.add(item);
            }
            titles.add("Top");
            keys.add("top");
            sections.add(bannerItems);
            itemArray = json.getJSONArray("HomeFragment");
            int target = itemArray.length() - 1;
            for (int s = 0; s < itemArray.length(); s++) {
                JSONObject c = itemArray.getJSONObject(s);
                String title = c.optString("title", "");
                String key = c.optString("key", "");
                keys.add(key);
                titles.add(title);
                // Hands on once every key is known; an empty HomeFragment array never reaches
                // this, so no rows are built.
                if (s == target) //Last Element
                {
                    Log.d("HomePage", "Should Parse Category Items");
                    parseCategoryItems(layoutJson);
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Starts at index 1 because the banner list is already at index 0 of sections. For each key it
     * reads the array of that name from the same JSON. Fields use optString, so a missing field
     * becomes an empty string, but a missing key array throws and stops the loop before buildRows.
     */
    public void parseCategoryItems(String layoutResponse) {
        try {
            JSONObject json = new JSONObject(layoutResponse);

            for (int i = 1; i < keys.size(); i += 1) {
                categoryItems = new ArrayList();
                JSONArray itemArray = json.getJSONArray((String) keys.get(i));
                for (int s = 0; s < itemArray.length(); s++) {
                    JSONObject c = itemArray.getJSONObject(s);
                    String name = c.optString("n", "");
                    String videoId = c.optString("e", "");
                    String playlistId = c.optString("pid", "");
                    String img = c.optString("p", "");
                    // Keeps at most 11 items per row: a 15-item array gives an 11-item row, and
                    // the later items are still read but dropped.
                    if (categoryItems.size() < 11) {
                        // The isMemberEnabled resource sets the argument order, so name and
                        // videoId swap places in the ContentItem when it is false.
                        categoryItems.add(getResources().getBoolean(R.bool.isMemberEnabled) ? new ContentItem(name, videoId, playlistId, img) : new ContentItem(videoId, name, playlistId, img));
                    }
                }
                sections.add(categoryItems);
                categoryItems = null;
                // buildRows runs only after the last key's list is added, when sections has one
                // list per key.
                if (i == keys.size() - 1) {
                    //Last Element
                    Log.d("HomePage", "Should Buld The View");
                    buildRows();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * First parse step after the download: collects the live channels, then passes the same
     * response to parseCategories from its last iteration. Every field uses getString, so one
     * missing field throws and no rows follow.
     */
    public void parseLiveChannels(String channelResponse) {
        try {
            JSONObject json = new JSONObject(channelResponse);
            JSONArray itemArray = json.getJSONArray("LiveChannel");
            int target = itemArray.length() - 1;
            for (int s = 0; s < itemArray.length(); s++) {
                JSONObject c = itemArray.getJSONObject(s);
                String name = c.getString("name");
                String img = c.getString("img");
                String videoId = c.getString("videoId");
                String adConfigId = c.getString("android");
                Log.d("LiveChannel - Img", img);
                ContentItem item = new ContentItem(name, videoId, adConfigId, img);
                liveChannels.add(item);
                // An empty LiveChannel array skips this, and the category steps never run.
                if (s == target) //Last Element
                {
                    Log.d("HomePage", "Should Parse Category");
                    parseCategories(channelResponse);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a banner for the bottom slot; the listener shows its container when an ad loads and
     * hides it when loading fails.
     */
    void loadBannerAd(View parent)
    {
        AdRequest bottomAdRequest = new AdRequest.Builder().build();
        bottomAdView.loadAd(bottomAdRequest);

        bottomAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("BannerAd","Home Bottom AdLoaded");
                bottomAdContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                bottomAdContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the loading dialog and starts another download, whose result goes through the same
     * parse chain and so appends to liveChannels and rows.
     */
    public void loadLayout() {
        loadingDialog.show();
        new LayoutLoadTask().execute(new String[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept instance hands back its first view, with its rows and ad, when its view is made
        // again. A new instance, also one restored from saved state, sets up and loads once.
        if (home != null) return home;
        home = inflater.inflate(R.layout.fragment_home, container, false);
        if(!initialized) {

            initialized = true;
            analytics = FirebaseAnalytics.getInstance(getActivity());
            categoryRecycler = (RecyclerView) home.findViewById(R.id.categoryRow);
            if (app == null) {
                app = (MainApplication) getActivity().getApplicationContext();
            }
            SharedPreferences prefs = getActivity().getSharedPreferences("generalPrefs", Context.MODE_PRIVATE);

            homeBannerPref = prefs.getString(getResources().getString(R.string.savedMpHomeBanner), "");
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage(getActivity().getString(R.string.content_loading));
            bottomAdContainer = (RelativeLayout) home.findViewById(R.id.bottom_ad);
            bottomAdView = (AdView) home.findViewById(R.id.bottom_ad_view);

            loadBannerAd(home);
            new LayoutLoadTask().execute(new String[0]);
        }

        return home;
    }

    @Override
    public void onPause() {
        // Each ad view is paused only if it exists; topAdView is null-checked like the bottom one.
        if (topAdView != null) {
            topAdView.pause();
        }

        if(bottomAdView != null)
        {
            bottomAdView.pause();
        }
        super.onPause();
    }

    /** Called when the fragment resumes */
    @Override
    public void onResume() {
        if (topAdView != null) {
            topAdView.resume();
        }
        if(bottomAdView != null)
        {
            bottomAdView.resume();
        }

        super.onResume();
    }

    /** Called before the fragment is destroyed */
    @Override
    public void onDestroy() {
        // Ad views are destroyed before super.onDestroy runs.
        if (topAdView != null) {
            topAdView.destroy();
        }
        if(bottomAdView != null)
        {
            bottomAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /** Downloads the home layout JSON and parses it on the main thread */
    public class LayoutLoadTask extends AsyncTask {

        /**
         * Blocking GET of the layout_url resource on the worker thread, with the body read whole
         * into a string. Any exception becomes null, which handleLayoutResult treats as no data.
         */
        protected String fetchLayout(String... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                String layoutUrl = getResources().getString(R.string.layout_url);
                Request request = new Request.Builder().url(layoutUrl).build();
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because each caller passes a String[] to execute.
            return fetchLayout((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleLayoutResult((String) o);
        }

        /**
         * Runs on the main thread, so the parse chain can build views. layoutJson is set before
         * the check so parseCategories can read it later in the chain.
         */
        protected void handleLayoutResult(String response) {

            super.onPostExecute(response);

            layoutJson = response;
            // Nothing to parse when the request failed, or the page has left its activity
            if (response == null || getActivity() == null) {
                return;
            }
            parseLiveChannels(response);
        }
    }
}
