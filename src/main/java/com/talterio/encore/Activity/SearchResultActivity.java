/*
 * Shows dramas returned by one of three lookup endpoints, chosen by the launching intent's type
 * extra: 0, 1 and 2 each select a wording resource and an API URL. The intent's value extra is
 * posted as a form field to that URL in the background. The JSON array reply is filtered by the
 * saved region and added to the grid's adapter. The toolbar title joins the search wording, type
 * wording and value. Tapping an item logs a click event and opens DramaActivity, leaving this
 * screen on the back stack.
 */
package com.talterio.encore.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import androidx.core.app.NavUtils;

import androidx.core.content.res.ResourcesCompat;

public class SearchResultActivity extends Activity{

    /**
     * POSTs searchValue as the single form field "value"; the reply body text, or null, goes to
     * onPostExecute.
     */
    public class SearchTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Uses apiUrl and searchValue, which onCreate sets before starting the task. Any
            // failure returns null, and then nothing is parsed.
            try{
                OkHttpClient client = new OkHttpClient();

                FormBody body = new FormBody.Builder()
                        .add("value", searchValue)
                        .build();

                Request request = new Request.Builder()
                        .post(body)
                        .url(apiUrl)
                        .build();

                // execute blocks until the response arrives, which is why this runs off the main
                // thread.
                return client.newCall(request).execute().body().string();

            }catch(Exception e) {
                return null;
            }
        }

        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            Log.d("SearchResult","Result - " + strJson);
            // A null result means the request failed, and the grid stays empty.
            if (strJson != null) parseDramas(strJson);
        }
    }

    DramaAdapter adapter;

    String categoryName;
    FirebaseAuth auth;
    FirebaseAnalytics analytics;

    private ContentItem selectedDrama;

    String userRegion = "";

    /**
     * Defaults to 0. A value outside 0..2 matches no case and leaves apiUrl and typeWording at
     * their initial values.
     */
    int searchType = 0;
    String searchValue = "";
    String apiUrl = "";
    String typeWording = "";

    /**
     * Unlike SearchActivity this does not finish, so going back returns to these results.
     */
    private void openDrama(String currentDrama, String PID, String thumbnail){
        Bundle bundle = new Bundle();
        bundle.putString("Name",currentDrama);
        bundle.putString("From","Category-"+categoryName);
        analytics.logEvent("ClickBehavior",bundle);

        Intent i = new Intent(getApplicationContext(), DramaActivity.class);
        i.putExtra("title", currentDrama);
        i.putExtra("playlistID",PID);
        i.putExtra("thumb",thumbnail);
        startActivity(i);
    }

    public void parseDramas(String strJson){

        try {
            // Expects a top-level array of objects with title, poster, pid and per-region boolean
            // block flags.
            JSONArray array = new JSONArray(strJson);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                String name = object.getString("title");
                String thumb = object.getString("poster");
                String pid = object.getString("pid");

                boolean passCheck = false;
                // Only CA and US can pass: CA needs blockInCA false, and US needs blockInUSA
                // false. Any other region adds nothing, and a missing flag throws JSONException,
                // which stops the loop and keeps the items added so far.
                if((userRegion.equals("CA") && object.getBoolean("blockInCA") == false) || (userRegion.equals("US") && object.getBoolean("blockInUSA") == false)) {
                    passCheck = true;
                }

                if (passCheck) {
                    // The title is passed as both of the first two constructor arguments.
                    ContentItem item = new ContentItem(name, name, pid, thumb);

                    adapter.addDrama(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        SharedPreferences prefs = getSharedPreferences("generalPrefs",MODE_PRIVATE);
        userRegion = prefs.getString("userRegion","");

        auth = FirebaseAuth.getInstance();
        analytics = FirebaseAnalytics.getInstance(this);
        adapter = new DramaAdapter(getApplicationContext(), R.layout.item_drama);

        Intent receiveIntent = getIntent();

        // Without extras no request is made, and the toolbar title uses the initial typeWording
        // and searchValue.
        if(receiveIntent.getExtras() != null) {
            searchType = receiveIntent.getIntExtra("type",0);

            switch(searchType) {
                case 0:
                    typeWording = getResources().getString(R.string.year_type_wording);
                    apiUrl = getResources().getString(R.string.year_api_url);

                    break;
                case 1:
                    typeWording = getResources().getString(R.string.cast_type_wording);
                    apiUrl = getResources().getString(R.string.cast_api_url);

                    break;
                case 2:
                    typeWording = getResources().getString(R.string.genre_type_wording);
                    apiUrl = getResources().getString(R.string.genre_api_url);

                    break;
            }

            // Read after the switch and before the task starts, because doInBackground reads it.
            searchValue = receiveIntent.getStringExtra("value");

            Log.d("SearchResult","URL - " + apiUrl);

            // Started last so that apiUrl and searchValue are both set when doInBackground reads
            // them.
            new SearchTask().execute();
        }

        Toolbar toolbar = findViewById(R.id.categoryToolbar);
        toolbar.setNavigationIcon(R.drawable.search_back);
        // Built after the intent is read, so it shows the chosen type wording and value.
        toolbar.setTitle(getResources().getString(R.string.search_type_wording)+" " + typeWording + " - " + searchValue);
        toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.text_color, null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final GridView grid = findViewById(R.id.dramaGrid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // The position indexes the single adapter created in onCreate.
                selectedDrama = (ContentItem) grid.getAdapter().getItem(position);

                String title = selectedDrama.getTitle();
                String pid = selectedDrama.getPlaylistId();
                String poster = selectedDrama.getPoster();

                openDrama(title, pid, poster);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,"CategoryActivity");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"CategoryActivity");
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                // Up navigation returns to the parent activity declared for this screen, using
                // NavUtils.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
