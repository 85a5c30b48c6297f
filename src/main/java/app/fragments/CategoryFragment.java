/*
 * Fills a grid with categories downloaded as JSON and opens a category page when a cell is tapped.
 * Each time the page becomes visible, setUserVisibleHint starts a FetchCategoriesTask. The task
 * downloads the layout URL off the main thread and hands the text to loadCategories on the main
 * thread. loadCategories installs a fresh CategoryAdapter and adds one SocialItem per entry, so
 * each visible transition replaces the grid's contents. The click listener reads the item from
 * whichever adapter is current and passes its title and key to openCategory.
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
import com.talterio.encore.Activity.CategoryActivity;
import com.talterio.encore.Misc.MainApplication;
import com.talterio.encore.R;

import adapters.CategoryAdapter;
import models.SocialItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CategoryFragment extends Fragment {
    GridView gridView;
    CategoryAdapter categoryAdapter;
    MainApplication app;
    private SocialItem selectedCategory;
    FirebaseAuth auth;
    FirebaseAnalytics analytics;
    /**
     * Inner class so it can reach the fragment's resources and loadCategories; the URL comes from
     * R.string.layout_url, not from the execute arguments.
     */
    public class FetchCategoriesTask extends AsyncTask<String, Void, String> {

        /**
         * Any exception returns null, which loadCategories treats as a failed download. Examples
         * are a network error, or getResources failing on a detached fragment.
         */
        protected String fetchCategoryJson(String... urls) {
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
         * Runs on the main thread through onPostExecute, so loadCategories may touch the grid.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            loadCategories(result);
        }
        @Override
        protected String doInBackground(String... urls) {
            return fetchCategoryJson(urls);
        }
        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

    }


    public void loadCategories(String result){
        // No grid to fill before the view is made, nor once the page has left its activity
        if (gridView == null || getActivity() == null) return;
        // A new empty adapter is set before parsing, so a failed download leaves an empty grid
        // rather than the previous items.
        categoryAdapter = new CategoryAdapter(getActivity(), R.layout.item_category);
        gridView.setAdapter(categoryAdapter);
        // The download failed
        if (result == null) return;

        JSONObject job;
        try {
            // Expects an object whose "CategoryFragment" array holds entries with "title", "ios"
            // and "key". A missing field throws and ends the loop, keeping the cells added so far:
            // with three entries and the second lacking "key", only the first shows.
            job = new JSONObject(result);
            JSONArray jsonArray = job.getJSONArray("CategoryFragment");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                String title = jobj.getString("title");
                String image = jobj.getString("ios");
                String key = jobj.getString("key");
                SocialItem category = new SocialItem(title, image, key);
                categoryAdapter.addCategory(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void openCategory(String thisTitle, String key){
        // Logs the tapped name as a "CategoryPageBehavior" event, then opens CategoryActivity with
        // the title, key and a "source" marker.
        Bundle bundle = new Bundle();
        bundle.putString("Name", thisTitle);
        analytics.logEvent("CategoryPageBehavior", bundle);
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        intent.putExtra("title", thisTitle);
        intent.putExtra("key", key);
        intent.putExtra("source", "FromCategory");
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        super.onCreate(savedInstanceState);
        app = (MainApplication) getActivity().getApplicationContext();
        if (app==null) app = (MainApplication) getActivity().getApplicationContext();
        auth = FirebaseAuth.getInstance();
        analytics = FirebaseAnalytics.getInstance(getActivity());

        gridView = (GridView) view.findViewById(R.id.category_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is looked up at click time because loadCategories replaces it on
                // every load.
                selectedCategory = (SocialItem) gridView.getAdapter().getItem(position);
                String title = selectedCategory.getTitle();
                String key = selectedCategory.getKey();
                openCategory(title, key);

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

        if (visible) new FetchCategoriesTask().execute();
    }

}
