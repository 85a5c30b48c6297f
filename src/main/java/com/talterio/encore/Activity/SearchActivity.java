/*
 * Loads a full drama catalog once in the background, keeps only the entries not blocked for the
 * saved region, and shows them in a grid while also storing them in allItems for searching. A
 * search, started from the button or the Enter key, filters allItems by a case-insensitive
 * substring of the typed text, skips repeated playlist ids, and swaps a fresh adapter into the
 * grid. Tapping a grid item opens DramaActivity with its name, playlist id and poster, then closes
 * this screen. Each search and the screen view are logged to Firebase Analytics.
 */
package com.talterio.encore.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.talterio.encore.R;

import adapters.DramaListAdapter;

import models.DramaItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SearchActivity extends Activity{
    /**
     * Fetches the catalog with a GET to the search_url resource and hands the body text to
     * parseResults.
     */
    public class SearchTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            try{
                OkHttpClient client = new OkHttpClient();
                String url = getResources().getString(R.string.search_url);

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                // execute blocks until the reply arrives, which is why this runs in
                // doInBackground; any exception, including a network failure, makes the result
                // null.
                return client.newCall(request).execute().body().string();

            }catch(Exception e) {
                return null;
            }
        }

        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            // Runs on the main thread, so parseResults can add to the adapter directly.
            parseResults(strJson);
        }
    }

    FirebaseAuth auth;

    GridView gridView;
    TextView emptyText;
    ImageView searchButton;
    EditText searchInput;

    /**
     * initialAdapter holds the whole region-filtered catalog; searchAdapter is rebuilt on every
     * search and replaces it in the grid.
     */
    DramaListAdapter initialAdapter;
    DramaListAdapter searchAdapter;
    JSONObject rootJson;
    JSONArray currentArray;
    JSONObject currentJson;

    /**
     * addedIds holds the playlist ids already placed in the current search's adapter; allItems is
     * the catalog list that every search scans.
     */
    List addedIds = new ArrayList();
    List allItems = new ArrayList();
    DramaItem matchedItem;

    private DramaItem selectedItem;
    private FirebaseAnalytics analytics;
    String userRegion = "";

    private void parseResults(String strJson) {
        try {
            // Expects a top-level object whose values are all arrays of drama objects. Every array
            // is merged into one list, so an id listed under two keys appears twice in the initial
            // grid.
            rootJson = new JSONObject(strJson);
            Iterator iterator = rootJson.keys();
            while ( iterator.hasNext() ) {
                String next = (String) iterator.next();

                currentArray = rootJson.getJSONArray(next);
                Log.d("Search", currentArray.toString());

                for (int i = 0; i < currentArray.length(); i++) {
                    currentJson = currentArray.getJSONObject(i);
                    String name = currentJson.getString("n");
                    String english = currentJson.getString("e");
                    String thumb = currentJson.getString("p");
                    String pid = currentJson.getString("pid");
                    String key = currentJson.getString("k");

                    // Only keep dramas that are not blocked in the user's region
                    boolean passCheck = false;
                    // Only the CA and US codes can pass: CA needs bc equal to 0, and US needs bu
                    // equal to 0. Any other region, including an unset one, fails both tests, so
                    // nothing is added.
                    if((userRegion.equals("CA") && currentJson.getInt("bc") == 0) || (userRegion.equals("US") && currentJson.getInt("bu") == 0)) {
                        passCheck = true;
                    }

                    if (passCheck) {
                        DramaItem item = new DramaItem(name, english, pid, thumb, key);
                        Log.d("Initial Search", name);

                        initialAdapter.addDrama(item);

                        allItems.add(item);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, such as a missing field, stops parsing here; items added before it
            // stay in the adapter and in allItems.
            e.printStackTrace();
        }
    }

    private void performSearch() {
        // A new adapter for each search keeps earlier results out, and addedIds is cleared for the
        // same reason.
        searchAdapter = new DramaListAdapter(getApplicationContext(), R.layout.item_drama);
        addedIds.clear();
        // Clears the previous empty-result message before filtering.
        emptyText.setText(" ");

        Log.d("Search Result",addedIds.toString());

        for (int i = 0; i < allItems.size(); i++) {
            matchedItem = (DramaItem) allItems.get(i);

            // Both sides are lowercased, so typing "abc" matches a title containing "ABC"; an
            // empty query matches every title.
            if (matchedItem.getTitle().toLowerCase().contains(searchInput.getText().toString().toLowerCase())) {
                // Deduplicates by playlist id: the first matching item with a given id is kept and
                // later ones are skipped.
                if(addedIds.contains(matchedItem.getPlaylistId())) {
                    Log.d("Search Result", "Duplicate");
                } else {
                    Log.d("Search Result", "Should Add");
                    searchAdapter.addDrama(matchedItem);
                    addedIds.add(matchedItem.getPlaylistId());
                }
            }

            // The adapter is installed on the last iteration, e.g. at i == 4 with 5 items. When
            // allItems is empty the loop never runs, and the grid keeps what it already showed.
            if(i == allItems.size()-1) {
                gridView.setAdapter(searchAdapter);

                if(searchAdapter.getCount() == 0) {
                    emptyText.setText(R.string.empty_search);
                }
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("Keywords", searchInput.getText().toString());
        // Logs the raw query text for every search, including an empty one.
        analytics.logEvent("SearchBehavior", bundle);
    }

    private void openDrama(String currentDrama, String PID, String thumbnail){
        Intent i = new Intent(getApplicationContext(), DramaActivity.class);
        i.putExtra("title", currentDrama);
        i.putExtra("playlistID",PID);
        i.putExtra("thumb",thumbnail);
        startActivity(i);
        // This screen closes after launching the drama, so going back from DramaActivity does not
        // return here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        SharedPreferences prefs = getSharedPreferences("generalPrefs", MODE_PRIVATE);
        userRegion = prefs.getString("userRegion","");

        // Started before initialAdapter exists; onPostExecute is delivered on the main thread only
        // after onCreate returns, so the adapter is ready by then.
        new SearchTask().execute();

        auth = FirebaseAuth.getInstance();
        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar =  findViewById(R.id.tool);
        toolbar.setNavigationIcon(R.drawable.nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                finish();
            }
        });

        initialAdapter = new DramaListAdapter(getApplicationContext(), R.layout.item_drama);
        emptyText = findViewById(R.id.emptyText);
        searchButton = findViewById(R.id.searchBtn);
        gridView = findViewById(R.id.searchResultGrid);
        searchInput = findViewById(R.id.inputSearch);

        // The grid first shows the full catalog; performSearch later swaps in a filtered adapter.
        gridView.setAdapter(initialAdapter);

        searchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                performSearch();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // Reads from whichever adapter the grid currently has, so the position refers to
                // the visible list, whether initial or search results.
                selectedItem = (DramaItem) gridView.getAdapter().getItem(position);

                String title = selectedItem.getName();
                String pid = selectedItem.getPlaylistId();
                String poster = selectedItem.getPoster();

                openDrama(title, pid, poster);
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matching only ACTION_DOWN keeps one Enter press from searching twice, and
                // returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,"SearchActivity");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"SearchActivity");
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }
}
