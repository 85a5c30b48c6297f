/*
 * Shows a grid of shows for one section, filtered by the user's region. onCreate reads the region
 * from preferences and the title, key and source from the intent. It then starts one of two
 * background tasks, which download either the layout document or the content document. Both tasks
 * pass the body to parseDramaList, which reads the array under key and adds matching shows to the
 * adapter. Tapping a show logs a click event and opens DramaActivity with its name, playlist id
 * and thumbnail.
 */
package com.talterio.encore.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.talterio.encore.R;

import adapters.DramaAdapter;

import models.ContentItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import androidx.core.app.NavUtils;

import androidx.core.content.res.ResourcesCompat;

public class CategoryActivity extends Activity {
    String sectionTitle;
    DramaAdapter dramaAdapter;
    FirebaseAuth auth;
    FirebaseAnalytics analytics;
    private ContentItem selectedItem;
    String key = "";
    String userRegion= "";

    /**
     * The analytics event records the show name and where the click came from, as "Category-" plus
     * the section title.
     */
    private void openDrama(String name, String pid, String thumb) {
        Bundle progBundle = new Bundle();
        progBundle.putString("Name", name);
        progBundle.putString("From", "Category-"+sectionTitle);
        analytics.logEvent("ClickBehavior", progBundle);
        Intent myIntent = new Intent(getApplicationContext(), DramaActivity.class);
        myIntent.putExtra("title", name);
        myIntent.putExtra("playlistID", pid);
        myIntent.putExtra("thumb", thumb);
        startActivity(myIntent);
    }

    //region JSON/Background work
    public void parseDramaList(String json) {
        // Nothing to parse when the request failed
        if (json == null) return;
        // A malformed entry or a missing field throws JSONException and stops the loop. Shows
        // added before it stay in the adapter.
        try {
            JSONObject data = new JSONObject(json);
            // Throws JSONException when the key is absent, so nothing is shown.
            JSONArray shows = data.getJSONArray(key);
            for (int i = 0; i < shows.length(); i++) {
                JSONObject show = shows.getJSONObject(i);
                String name = show.getString("n");
                String eName = show.getString("e");
                String thumb = show.getString("p");
                String playlistId = show.getString("pid");
                // && binds tighter than ||, so a show is kept for CA when bc is 0, or for US when
                // bu is 0. For example, region "US" with bu 0 and bc 1 adds it. Any other region,
                // including the empty default, adds nothing.
                if (userRegion.equals("CA") && show.getInt("bc") == 0 || userRegion.equals("US") && show.getInt("bu") == 0) {
                    // Member-enabled builds give the constructor eName and name in swapped order.
                    if (getResources().getBoolean(R.bool.isMemberEnabled)) {
                        dramaAdapter.addDrama(new ContentItem(eName, name, playlistId, thumb));
                    } else {
                        dramaAdapter.addDrama(new ContentItem(name, eName, playlistId, thumb));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the content document off the main thread. onPostExecute runs on the main thread,
     * so the adapter is only changed there.
     */
    public class FetchContentTask extends AsyncTask<String, Void, String> {
        /**
         * Override this method to perform a computation on a background thread.
         *
         * @param strings The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected String doInBackground(String... strings) {
            return fetchContent(strings);
        }

        /**
         * Any exception during the fetch returns null instead of the body, and nothing is listed.
         */
        protected String fetchContent(String... strings) {
            try {
                // A new client is made for each fetch. The status code is not checked, so whatever
                // body comes back goes to parseDramaList.
                OkHttpClient httpClient = new OkHttpClient();
                String url = getResources().getString(R.string.content_url);
                Request request = new Request.Builder().url(url).build();
                Response response = httpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
           onContentLoaded(s);
        }

        protected void onContentLoaded(String s) {
            super.onPostExecute(s);
            parseDramaList(s);
        }

    }

    /**
     * Same flow as FetchContentTask, but it downloads the layout document. Its body is parsed with
     * the same key by parseDramaList.
     */
    public class FetchLayoutTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            return fetchLayout(strings);
        }

        protected String fetchLayout(String... strings) {
            try {
                OkHttpClient httpClient = new OkHttpClient();
                String url = getResources().getString(R.string.layout_url);
                Request request = new Request.Builder().url(url).build();
                Response response = httpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            onLayoutLoaded(s);
        }

        protected void onLayoutLoaded(String s) {
            super.onPostExecute(s);
            parseDramaList(s);
        }

    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        SharedPreferences generalPrefs = getSharedPreferences("generalPrefs", MODE_PRIVATE);
        userRegion = generalPrefs.getString("userRegion", "");
        auth = FirebaseAuth.getInstance();
        analytics = FirebaseAnalytics.getInstance(this);
        dramaAdapter = new DramaAdapter(getApplicationContext(), R.layout.item_drama);
        Intent myIntent = getIntent(); // gets the previously created intent
        // Without extras, no fetch starts and the title stays null. A source of "FromHome" loads
        // the layout document; any other source loads the content document. The task can start
        // before the grid has its adapter, because onPostExecute runs on the main thread after
        // onCreate returns.
        if (myIntent.getExtras() != null) {
            sectionTitle = myIntent.getStringExtra("title");
            key = myIntent.getStringExtra("key");
            String src = myIntent.getStringExtra("source");
            if (src.equals("FromHome")) new FetchLayoutTask().execute();
            else new FetchContentTask().execute();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.categoryToolbar);

        toolbar.setNavigationIcon(R.drawable.search_back);

        // Shows the section title from the intent. The back icon only finishes this activity.
        toolbar.setTitle(sectionTitle);
        toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.text_color, null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final GridView gridView = (GridView) findViewById(R.id.dramaGrid);
        gridView.setAdapter(dramaAdapter);
        // Gets the tapped show from the adapter by position and opens it.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedItem = (ContentItem) gridView.getAdapter().getItem(i);
                String name = selectedItem.getName();
                String pid = selectedItem.getPlaylistId();
                String thumb = selectedItem.getThumb();
                openDrama(name, pid, thumb);
            }
        });
        Bundle categoryBundle = new Bundle();
        categoryBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "CategoryActivity");
        categoryBundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "CategoryActivity");
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, categoryBundle);
    }
    /**
     * The home item goes up to the parent activity within the same task; other items are passed to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
