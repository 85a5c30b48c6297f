/*
 * Shows a tabbed grid of videos read from a Firestore database: tab 0 is a shared "exclusive"
 * collection, tab 1 is the signed-in user's favorites, tab 2 is their watch history, and tab 3 is
 * an account page shown in an overlay frame. selectTab is the entry point. It restyles the
 * buttons, sends signed-out users to the login screen for tabs 1–3, then calls updateGrid.
 * updateGrid starts an asynchronous query and puts the adapter that query fills onto the grid.
 * Grid taps are routed by the adapter type on the grid, log an analytics event and open the detail
 * or web screen.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.talterio.encore.Activity.DramaActivity;
import com.talterio.encore.Activity.LoginActivity;
import com.talterio.encore.Activity.WebActivity;
import com.talterio.encore.R;

import adapters.FeatureHistoryAdapter;
import adapters.HistoryAdapter;
import adapters.VideoFeatureAdapter;

public class MyVideoFragment extends Fragment {

    FirebaseAuth auth;
    FirebaseFirestore firestore;

    /**
     * The first four buttons form the tab bar. The selected one gets the accent background with
     * white text, and the others get the reverse.
     */
    Button exclusiveButton, favButton, historyButton, accountButton, eventButton;

    GridView gridView;

    /**
     * Each load method replaces these with a fresh adapter, and the grid shows whichever one
     * updateGrid attached last.
     */
    VideoFeatureAdapter favoriteAdapter;
    FeatureHistoryAdapter exclusiveAdapter;
    HistoryAdapter historyAdapter;

    FirebaseAnalytics analytics;

    /**
     * Set by the grid click handler to the last tapped item before its details are passed on.
     */
    models.ContentItem selectedFeature;
    models.HistoryEntry selectedHistory;
    FrameLayout accountView;

    /**
     * Filled asynchronously by loadEmailVerified from the "iv" field of the user's document.
     */
    Boolean emailVerified = false;

    /**
     * Read from preferences in onCreateView; the value "CA" hides the event button.
     */
    String userRegion = "";

    /**
     * openEvent joins "&uid=..." directly to this value, so the stored URL needs to already carry
     * a query string for the parameter to parse as one.
     */
    String eventName = "";
    String eventURL = "";

    String memberBannerId = "";

    /**
     * Used for both exclusive and favorite items. It logs a ClickBehavior event tagged "Favorite",
     * then opens the drama screen with title, playlist id and thumbnail extras.
     */
    private void openFavorite(String videoName, String playlistID, String thumb){
        Bundle bundle = new Bundle();
        bundle.putString("Name", videoName);
        bundle.putString("From", "Favorite");
        analytics.logEvent("ClickBehavior", bundle);

        Intent i = new Intent(getActivity(), DramaActivity.class);
        i.putExtra("title", videoName);
        i.putExtra("playlistID", playlistID);
        i.putExtra("thumb", thumb);
        startActivity(i);
    }

    /**
     * Same as openFavorite but tagged "History" and with the fromHistory flag. The grid click
     * handler passes an empty thumbnail and true.
     */
    private void openHistory(String videoName, String playlistID, String thumb, Boolean fromHistory){
        Bundle bundle = new Bundle();
        bundle.putString("Name", videoName);
        bundle.putString("From", "History");
        analytics.logEvent("ClickBehavior", bundle);

        Intent i = new Intent(getActivity(), DramaActivity.class);
        i.putExtra("title", videoName);
        i.putExtra("playlistID", playlistID);
        i.putExtra("thumb", thumb);
        i.putExtra("fromHistory", fromHistory);
        startActivity(i);

    }


    /**
     * Asynchronously refreshes emailVerified from the "iv" field of the signed-in user's document.
     * It does nothing when signed out. emailVerified keeps its old value if the read fails or the
     * document is missing.
     */
    public void loadEmailVerified(){
        Log.d("MyVideo", "Getting IV Data");
        if (auth.getCurrentUser() == null){
            return;
        }
        FirebaseUser user = auth.getCurrentUser();
        if (user == null){
            return;
        }

        // The read completes later on the main thread, so emailVerified is not updated yet when
        // this method returns.
        firestore.collection("user").document(user.getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null){
                    if (task.getResult().exists()){
                        // If the document has no "iv" field, getBoolean yields null and
                        // emailVerified becomes null rather than false.
                        emailVerified = task.getResult().getBoolean("iv");
                    }
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the frame's layout space while hiding it and the account page inside it.
     */
    public void hideAccountView(){
        if (accountView != null){
            accountView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Needs no sign-in. It publishes an empty adapter at once so updateGrid can attach it, and
     * rows arrive when the query returns. If the query fails, the grid stays empty.
     */
    public void loadExclusive(){
        // The query's rows go to the adapter made for it, even if a later load replaces the field.
        final FeatureHistoryAdapter adapter = new FeatureHistoryAdapter(getActivity(), 0);
        exclusiveAdapter = adapter;
        // Newest first by the "s" field.
        firestore.collection("exclusive").orderBy("s", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    for (QueryDocumentSnapshot doc : task.getResult()) {

                        String title = doc.getString("n");
                        String thumb = doc.getString("i");
                        // The document id serves as the playlist id passed on to the detail
                        // screen.
                        String pid = doc.getId();

                        // The title fills both of the first two constructor arguments.
                        models.ContentItem item = new models.ContentItem(title, title, pid, thumb);
                        adapter.addFeature(item);
                    }

                    // One refresh after the whole batch so the grid redraws with every row.
                    adapter.notifyDataSetChanged();

                }
            }
        });

    }


    /**
     * When signed out, it returns before replacing favoriteAdapter, so updateGrid attaches the
     * previous favorites adapter.
     */
    public void loadFavorites(){
        if (auth.getCurrentUser() == null){
            return;
        }
        final VideoFeatureAdapter adapter = new VideoFeatureAdapter(getActivity(), 0);
        favoriteAdapter = adapter;
        FirebaseUser user = auth.getCurrentUser();
        // Reads user/{uid}/favorite, newest first by the "d" field.
        firestore.collection("user").document(user.getUid()).collection("favorite")
                .orderBy("d", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null){
                    for (QueryDocumentSnapshot doc : task.getResult()) {

                        String title = doc.getString("n");
                        String thumb = doc.getString("i");
                        String pid = doc.getId();

                        models.ContentItem item = new models.ContentItem(title, title, pid, thumb);
                        adapter.addFeature(item);

                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }



    /**
     * Reads user/{uid}/history, newest first by "date". Each row keeps the episode name and
     * watched fraction for the list layout.
     */
    public void loadHistory(){
        if (auth.getCurrentUser() == null){
            return;
        }
        final HistoryAdapter adapter = new HistoryAdapter(getActivity(), 1);
        historyAdapter = adapter;
        FirebaseUser user = auth.getCurrentUser();
        firestore.collection("user").document(user.getUid()).collection("history")
                .orderBy("date", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null){
                    // An empty result returns before any refresh, leaving the new adapter empty on
                    // the grid.
                    if (task.getResult().isEmpty()){
                        Log.d("VideoFragment", "Is Empty");
                        return;
                    } else {
                        for (QueryDocumentSnapshot doc : task.getResult()) {

                            String title = doc.getString("n");
                            String progressName = doc.getString("p");
                            String thumb = doc.getString("img");
                            // Only the thumbnail is defaulted. Title, ids and progress name can
                            // reach HistoryEntry as null.
                            if (thumb == null) {thumb = "";}
                            String videoId = doc.getString("vid");
                            String pid = doc.getString("pid");
                            Long progress = doc.getLong("t");
                            // A missing "t" or "d" counts as 0. intValue keeps only the low 32
                            // bits of larger values.
                            int progressInSeconds = progress == null ? 0 : progress.intValue();
                            Long length = doc.getLong("d");
                            int actualLength = length == null ? 0 : length.intValue();

                            // fraction of the video already watched, 0 when the length is unknown
                            Double watchedFraction = actualLength == 0 ? 0.0 : (double) progressInSeconds/actualLength;
                            Log.d("History", watchedFraction + "");
                            // Example: t = 300 and d = 1200 give 0.25. With t = 300 and no "d",
                            // the fraction is 0.0 and no division happens.
                            models.HistoryEntry item = new models.HistoryEntry(title, thumb, videoId, pid, progressName, watchedFraction);
                            adapter.addItem(item);
                            Log.d("VideoFragment", "Generating - " + watchedFraction);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Tab numbers are 0 exclusive, 1 favorites, 2 history and 3 account; any other value returns
     * with nothing changed. For tabs 1 and 2, a signed-out user is sent to login and the method
     * returns before restyling, so the previous tab stays highlighted. If the fragment is
     * detached, that redirect is skipped and the tab is styled and loaded anyway. Tabs 0–2 share
     * the tail, which resets the account button, reloads the grid and hides the overlay.
     */
    public void selectTab(Integer whichTab){

        if (whichTab == 0){
            exclusiveButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            exclusiveButton.setTextColor(Color.WHITE);

            favButton.setBackgroundColor(Color.WHITE);
            favButton.setTextColor(getResources().getColor(R.color.colorAccent));

            historyButton.setBackgroundColor(Color.WHITE);
            historyButton.setTextColor(getResources().getColor(R.color.colorAccent));
        } else if (whichTab == 1){
            if (auth.getCurrentUser() == null && getActivity() != null){
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
                return;
            }
            favButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            favButton.setTextColor(Color.WHITE);

            exclusiveButton.setBackgroundColor(Color.WHITE);
            exclusiveButton.setTextColor(getResources().getColor(R.color.colorAccent));

            historyButton.setBackgroundColor(Color.WHITE);
            historyButton.setTextColor(getResources().getColor(R.color.colorAccent));
        } else if (whichTab == 2){

            if (auth.getCurrentUser() == null && getActivity() != null){
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
                return;
            }

            historyButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            historyButton.setTextColor(Color.WHITE);

            exclusiveButton.setBackgroundColor(Color.WHITE);
            exclusiveButton.setTextColor(getResources().getColor(R.color.colorAccent));

            favButton.setBackgroundColor(Color.WHITE);
            favButton.setTextColor(getResources().getColor(R.color.colorAccent));

        } else if (whichTab == 3){
            if (auth.getCurrentUser() != null) {
                accountButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                accountButton.setTextColor(Color.WHITE);

                historyButton.setBackgroundColor(Color.WHITE);
                historyButton.setTextColor(getResources().getColor(R.color.colorAccent));

                exclusiveButton.setBackgroundColor(Color.WHITE);
                exclusiveButton.setTextColor(getResources().getColor(R.color.colorAccent));

                favButton.setBackgroundColor(Color.WHITE);
                favButton.setTextColor(getResources().getColor(R.color.colorAccent));

                // Tab 3 shows the account overlay over the grid, which keeps its previous
                // contents.
                showAccountFragment();
            } else {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
                return;
            }

            // Tab 3 skips the shared tail, so the grid is not reloaded and the overlay stays
            // visible.
            return;
        } else {
            return;
        }

        // Reached only for tabs 0–2, which all leave the account button unselected.
        accountButton.setBackgroundColor(Color.WHITE);
        accountButton.setTextColor(getResources().getColor(R.color.colorAccent));
        // The overlay is hidden after the reload starts. Switching away from the account tab needs
        // no other cleanup.
        updateGrid(whichTab);
        hideAccountView();
    }
    /**
     * Adds the signed-in user's uid, or the literal text "null" when signed out. The log lines
     * print a fixed address; the page opened is eventURL plus that parameter.
     */
    public void openEvent(){
        if (auth.getCurrentUser() == null){
            Log.d("WebURL", "https://streaming.example/cantonese/event?uid=null");
            openWebPage(eventName, eventURL + "&uid=null");
        } else {
            Log.d("WebURL", "https://streaming.example/cantonese/event?uid="+auth.getCurrentUser().getUid());
            openWebPage(eventName, eventURL + "&uid="+auth.getCurrentUser().getUid());
        }
    }

    /**
     * Gets the Firebase singletons, reads the saved event and region settings, wires the buttons
     * and grid, and hides the bottom ad. No data is loaded here; the first load comes from
     * setUserVisibleHint through selectTab(0).
     */
    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myvideo, container, false);
        super.onCreate(savedInstanceState);


        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        analytics = FirebaseAnalytics.getInstance(getActivity());

        // Missing keys come back as empty strings, so the event button then has no text and
        // openEvent opens "&uid=..." alone.
        SharedPreferences prefs = getActivity().getSharedPreferences("generalPrefs", Context.MODE_PRIVATE);
        userRegion = prefs.getString("userRegion", "");
        eventName = prefs.getString(getResources().getString(R.string.savedEventName), "");
        eventURL = prefs.getString(getResources().getString(R.string.savedEventURL), "");
        memberBannerId = prefs.getString(getResources().getString(R.string.savedMemberBannerID), "");

        Log.d("MEMBER", memberBannerId);


        eventButton = (Button) view.findViewById(R.id.event_btn);
        eventButton.setText(eventName);
        // Zero height together with GONE removes the event button from the layout for the "CA"
        // region.
        if (userRegion.equals("CA")){
            eventButton.setHeight(0);
            eventButton.setVisibility(View.GONE);
        }
        eventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEvent();
            }
        });

        exclusiveButton = (Button) view.findViewById(R.id.exclusive_button);
        exclusiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });
        favButton = (Button) view.findViewById(R.id.fav_button);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });

        historyButton = (Button) view.findViewById(R.id.history_button);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
            }
        });

        accountButton = (Button) view.findViewById(R.id.account_button);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("AccountBtn", "Clicked");
                selectTab(3);
            }
        });


        gridView = (GridView) view.findViewById(R.id.gridView);

        // Empty placeholders give the grid and the click handler a non-null adapter before the
        // first load replaces them.
        exclusiveAdapter = new FeatureHistoryAdapter(getActivity(), 0);
        favoriteAdapter = new VideoFeatureAdapter(getActivity(), 0);
        historyAdapter = new HistoryAdapter(getActivity(), 1);

        gridView.setAdapter(exclusiveAdapter);

        accountView = (FrameLayout) view.findViewById(R.id.accountView);
        // Each tab has its own adapter class, so the adapter type tells which tab the tap came
        // from. Exclusive items require sign-in. Favorites do not check, since that tab is
        // reachable only when signed in.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter() instanceof HistoryAdapter){
                    Log.d("MyVideo", "History");
                    // gridView.getAdapter() is the same adapter as parent.getAdapter() here, and
                    // the cast matches the type just tested.
                    selectedHistory = (models.HistoryEntry) gridView.getAdapter().getItem(position);
                    String title = selectedHistory.getTitle();
                    String pid = selectedHistory.getPlaylistId();
                    openHistory(title, pid, "", true);
                } else if (parent.getAdapter() instanceof FeatureHistoryAdapter){
                    if (auth.getCurrentUser() == null){
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
                        return;
                    }
                    selectedFeature = (models.ContentItem) gridView.getAdapter().getItem(position);
                    String title = selectedFeature.getTitle();
                    String pid = selectedFeature.getPlaylistId();
                    String thumb = selectedFeature.getThumb();
                    openFavorite(title, pid, thumb);
                } else if (parent.getAdapter() instanceof VideoFeatureAdapter){
                    Log.d("MyVideo", "Feature");
                    selectedFeature = (models.ContentItem) gridView.getAdapter().getItem(position);
                    String title = selectedFeature.getTitle();
                    String pid = selectedFeature.getPlaylistId();
                    String thumb = selectedFeature.getThumb();
                    openFavorite(title, pid, thumb);
                }
            }
        });

        View bottomAd = view.findViewById(R.id.bottom_ad);
        // The bottom ad container is always hidden on this screen.
        bottomAd.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onPause (){ super.onPause(); }

    @Override
    public void onResume (){ super.onResume(); }

    /**
     * The loader runs before setAdapter because each loader swaps in a new adapter field. In the
     * other order the grid would show the old adapter while the query fills one that is not on
     * screen. Favorites and exclusive use three columns, and history uses one column for its wide
     * rows. Values other than 0–2 do nothing.
     */
    public void updateGrid(Integer whichTab){
        if (whichTab == 0){
            loadExclusive();
            gridView.setAdapter(exclusiveAdapter);
            gridView.setNumColumns(3);
        } else if (whichTab == 1){
            loadFavorites();
            gridView.setAdapter(favoriteAdapter);
            gridView.setNumColumns(3);
        } else if (whichTab == 2){
            loadHistory();
            gridView.setAdapter(historyAdapter);
            gridView.setNumColumns(1);
        }
    }


    /**
     * Does nothing when accountView was not found. commit schedules the change, so the account
     * page appears after this method returns.
     */
    public void showAccountFragment(){
        if (accountView != null) {
            Log.e("AccountBtn", "Account View Is Not Null");
            accountView.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Replaces the account page shown before, so only one is ever in the overlay.
            fragmentTransaction.replace(R.id.accountView, new AccountFragment());
            fragmentTransaction.commit();
        }

    }

    /**
     * Each time the page becomes visible, it refreshes the verification flag and resets to tab 0,
     * which reloads the exclusive list. selectTab uses the buttons and grid, so this relies on
     * onCreateView having run before the hint turns true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("MyVideo", "Is Visible - " + isVisibleToUser);
        Log.d("CheckFront", "MyVideo Hint - " + isVisibleToUser);
        if (isVisibleToUser){
            loadEmailVerified();
            selectTab(0);
        }
    }

    /**
     * Logs a SocialPageBehavior event under the page title, then opens the in-app web screen with
     * the url and title extras.
     */
    public void openWebPage(String title, String url){
        Bundle bundle = new Bundle();
        bundle.putString("Name", title);
        analytics.logEvent("SocialPageBehavior", bundle);
        Intent i = new Intent(getActivity(), WebActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        startActivity(i);
    }








}
