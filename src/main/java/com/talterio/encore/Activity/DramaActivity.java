/*
 * Shows one drama's detail screen and starts playback of its episodes. The intent supplies the
 * title and playlist id, and a background HTTP request fetches the drama's JSON. bindDramaInfo
 * then fills the headline, banner, year, cast and genre buttons, checks region blocking, and loads
 * the episode list from the Brightcove catalog into a shared list that the RecyclerView adapter
 * reads. For signed-in members, two Firestore reads run alongside: one sets the favorite heart,
 * the other loads the viewing history. showContinueButton runs only after both the history and the
 * episodes have arrived, whichever comes last, and then either resumes playback at once or shows a
 * resume button.
 */
package com.talterio.encore.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.PlaylistListener;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.model.Playlist;
import com.brightcove.player.model.Video;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.talterio.encore.R;

import adapters.EpisodeAdapter;
import models.Episode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DramaActivity extends AppCompatActivity {

    AdView bannerAd;
    FirebaseAnalytics analytics;
    //update info
    String updateRequired, updateUrl;
    /**
     * Read from the geoInfo preferences in onCreate and only handed on to the EpisodeAdapter.
     */
    Boolean geoCheckFailed;

    FirebaseAuth auth;
    FirebaseFirestore firestore;

    ImageButton playButton, favButton;
    RecyclerView episodeList;
    EpisodeAdapter episodeAdapter;

    ProgressDialog loadingDialog;
    Boolean isFavorite = false;
    /**
     * Upper bound on stored favorites, enforced in toggleFavorite. onCreate replaces it with the
     * saved preference value, with 10 as the fallback.
     */
    int favLimit = 10;
    Boolean hasHistory = false;
    /**
     * playlistId stays "0" if the intent carries no extras, and bindDramaInfo replaces it with the
     * response's "pid". subtitle and posterPath stay empty until the drama JSON is bound, so a
     * favorite saved earlier stores them empty.
     */
    String title, playlistId = "0", subtitle = "", posterPath = "", thumbUrl, bcovPlaylistId;
    /**
     * Raw list of Episode objects. The same instance is given to the EpisodeAdapter and put in
     * player intents, so it is filled in place and never replaced.
     */
    List episodes = new ArrayList();
    boolean isUpdating, isReady;
    /**
     * Position in episodes of the episode named in the history record. It stays 0 when no title
     * matches.
     */
    Integer episodeIndex = 0, startIndex = 0;
    String lastEpisodeTitle = "", lastVideoId = "";
    /**
     * Resume position read from the history document's "t" field and passed unchanged to the
     * player as "time".
     */
    Double playbackTime = 0.0;
    /**
     * hasHistoryRecord and episodesLoaded are the two gates that showContinueButton waits on.
     * fromHistory decides whether resuming starts by itself.
     */
    Boolean hasHistoryRecord = false, episodesLoaded = false, dramaLoaded = false, fromHistory = false;
    Button continueButton;

    /**
     * Converts density-independent pixels to whole pixels for the current screen, e.g. 50 dp at
     * density 2.0 gives 100.0, which rounds to 100.
     */
    private int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }

    /**
     * Counts LARGE and XLARGE screen layouts as tablets; NORMAL, SMALL and undefined sizes give
     * false. The result picks the tag button sizes and the banner height.
     */
    private Boolean isTablet() {
        Boolean isTablet = false;
        // Obtain the screen size, mask out the rest of the info
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                Log.d("Screen", "Large");
                isTablet = true;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                Log.d("Screen", "Normal");
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                Log.d("Screen", "extra Large");
                isTablet = true;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                Log.d("Screen", "Small");
                break;
            default:
                Log.d("Screen", "Dunno");
                break;
        }
        return isTablet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama);

        analytics = FirebaseAnalytics.getInstance(this);
        // The key comes from a string resource, so the stored limit is only found if the key text
        // matches the one used when it was saved.
        favLimit = getSharedPreferences("generalPrefs", MODE_PRIVATE).getInt(getResources().getString(R.string.savedFavLimit), 10);
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        bannerAd = findViewById(R.id.center_ad_view);
        // The ad is requested before anything else loads. Its listener resizes the banner frame
        // once the request succeeds or fails.
        loadBannerAd();

        isReady = false;

        //Get data from activity starter
        Bundle extras = getIntent().getExtras();
        // Without extras no drama request is made, so bindDramaInfo never runs and the loading
        // dialog shown below stays up.
        if (extras != null) {
            title = extras.getString("title", ""); //get title to be displayed
            playlistId = extras.getString("playlistID"); //get playlist ID for further action
            fromHistory = extras.getBoolean("fromHistory", false);
            thumbUrl = extras.getString("thumb", "");
            // The request URL uses the playlistId just read. Its result arrives on the main thread
            // through onPostExecute, which calls bindDramaInfo.
            new DramaFetchTask().execute();
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();

        // Both Firestore reads need a signed-in user and the member feature flag; otherwise the
        // heart stays empty and no resume option appears.
        if (auth.getCurrentUser() != null && getResources().getBoolean(R.bool.isMemberEnabled)) {
            DocumentReference userRef = firestore.collection("user").document(auth.getCurrentUser().getUid());

            // A favorite exists when a document keyed by the playlist id is present under the
            // user's favorite collection. A failed read leaves the heart empty.
            userRef.collection("favorite").document(playlistId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document != null && document.exists()) {
                            favButton.setImageResource(R.drawable.icon_heart_full);
                            isFavorite = true;
                        }
                    }
                }
            });

            // The history document keyed by the playlist id holds "vid", the episode title "n" and
            // the position "t".
            userRef.collection("history").document(playlistId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document != null && document.exists()) {
                            hasHistory = true;
                            hasHistoryRecord = true;
                            lastVideoId = document.getString("vid");
                            lastEpisodeTitle = document.getString("n");
                            // "t" is turned into text and parsed, so a stored integer such as 125
                            // and a stored double such as 125.5 are both read as a Double.
                            playbackTime = Double.parseDouble(document.get("t").toString());

                            Log.d("PlayerTime", "Drama - " + playbackTime);
                            // If the episodes are not loaded yet this call does nothing, and the
                            // call at the end of loadEpisodes completes the resume step instead.
                            showContinueButton();
                        } else {
                            hasHistory = false;
                        }
                    }
                }
            });
        }


        ImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        playButton = findViewById(R.id.playBtn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playFromStart();
            }
        });

        favButton = findViewById(R.id.favBtn);
        // When membership is off the heart is hidden, but it keeps its space in the layout because
        // INVISIBLE is used rather than GONE.
        if (!getResources().getBoolean(R.bool.isMemberEnabled)) {
            favButton.setVisibility(View.INVISIBLE);
        }
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        });

        // The update flag is kept as the string "false" or another value and, like geoCheckFailed,
        // is only passed to the EpisodeAdapter.
        SharedPreferences updatePref = this.getSharedPreferences("updateInfo", MODE_PRIVATE);
        updateRequired = updatePref.getString("updateRequired", "false");
        updateUrl = updatePref.getString("updateURL", null);
        geoCheckFailed = getSharedPreferences("geoInfo", MODE_PRIVATE).getBoolean("geoCheckFailed", false);

        //firebase analytics
        Bundle bundle = new Bundle();
        // Logs a screen_view event by hand with this activity's name as both the screen name and
        // the screen class.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "DramaActivity");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DramaActivity");
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Resumes at the history position. The title carries the pid in parentheses, e.g.
     * "Drama(123)".
     */
    public void openPlayerWithEpisodes() {
        Intent intent = new Intent(DramaActivity.this, BCOVPlayerActivity.class);
        // episodeIndex is set by showContinueButton from the history title, and playbackTime comes
        // from the history "t" field.
        intent.putExtra("index", episodeIndex);
        intent.putExtra("time", playbackTime);
        intent.putExtra("title", title + "(" + playlistId + ")");
        intent.putExtra("isUpdating", isUpdating);
        intent.putExtra("parent", title);
        intent.putExtra("secondaryTitle", subtitle);
        // The list is passed as Serializable, so every Episode in it must be serializable for the
        // intent to be delivered.
        intent.putExtra("episodes", (Serializable) episodes);
        intent.putExtra("pid", playlistId);
        startActivity(intent);
    }

    /**
     * Sends the same extras as openPlayerWithEpisodes, but always starts at the first episode at
     * time 0.0, whatever the history holds.
     */
    public void playFromStart() {
        Intent intent = new Intent(DramaActivity.this, BCOVPlayerActivity.class);
        intent.putExtra("index", 0);
        intent.putExtra("time", 0.0);
        intent.putExtra("title", title + "(" + playlistId + ")");
        intent.putExtra("isUpdating", isUpdating);
        intent.putExtra("parent", title);
        intent.putExtra("secondaryTitle", subtitle);
        intent.putExtra("episodes", (Serializable) episodes);
        intent.putExtra("pid", playlistId);
        startActivity(intent);
    }

    /**
     * Called from both the history callback and the end of loadEpisodes, and it acts only when
     * both flags are set. This makes the resume step independent of which async result arrives
     * first.
     */
    public void showContinueButton() {

        if (hasHistoryRecord && episodesLoaded) {
            // The loop does not stop at a match, so when titles repeat the last match wins. For
            // example, with titles A, B, A and lastEpisodeTitle A, episodeIndex becomes 2.
            for (int i = 0; i < episodes.size(); i++) {
                Episode episode = (Episode) episodes.get(i);
                if (episode.getTitle().equals(lastEpisodeTitle)) {
                    episodeIndex = i;
                }
            }
            Log.d("History", "This Ep is at - " + episodeIndex.toString());
            //if fromHistory flag is true, start video right away. Else display the "Continue button"
            if (fromHistory) {
                // Opened from the history list, so playback resumes without a tap. The screen
                // stays underneath because finish is not called.
                openPlayerWithEpisodes();
            } else {
                continueButton = (Button) findViewById(R.id.continueBtn);
                continueButton.setVisibility(View.VISIBLE);
                // The button label is a fixed prefix followed by the remembered episode title.
                continueButton.setText("繼續觀看 " + lastEpisodeTitle);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPlayerWithEpisodes();
                    }
                });
            }

        } else {
            Log.d("History", "This Ep Not Available - " + hasHistoryRecord + " - " + episodesLoaded);
        }
    }

    /**
     * Asks the Brightcove catalog, using the account and policy ids from resources, for up to 100
     * videos of the playlist. Results are added to the shared episodes list.
     */
    public void loadEpisodes(final String bcovId) {
        EventEmitter eventEmitter = new EventEmitterImpl();
        Catalog catalog = new Catalog(eventEmitter, getResources().getString(R.string.bcov_account_id), getResources().getString(R.string.bcov_policy_id));
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "100");
        catalog.findPlaylistByID(bcovId, null, params, new PlaylistListener() {
            @Override
            public void onPlaylist(Playlist playlist) {
                Episode episode;
                String title, description, thumbUrl, videoId;
                for (int i = 0; i < playlist.getCount(); i++) {
                    try {
                        // Each video's custom fields arrive as a JSON string inside its
                        // properties. The title and description field names come from resources,
                        // and a single space is used when a field is missing.
                        Video video = (Video) playlist.getVideos().get(i);
                        JSONObject videoSource = new JSONObject(video.getProperties());
                        JSONObject customField = new JSONObject(videoSource.getString("customFields"));
                        title = customField.optString(getResources().getString(R.string.bcov_title), " ");
                        description = customField.optString(getResources().getString(R.string.bcov_description), " ");
                        thumbUrl = video.getThumbnail() != null ? video.getThumbnail().toString() : "";
                        videoId = video.getId();
                        episode = new Episode(title, description, thumbUrl, videoId);
                        // With isUpdating set, each episode is put at the front, which reverses
                        // the playlist order; otherwise the playlist order is kept.
                        if (isUpdating) {
                            episodes.add(0, episode);
                        } else {
                            episodes.add(episode);
                        }
                        // The adapter shares the episodes list, so a notify is all it needs to
                        // show each added row.
                        episodeAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // The play button appears only when at least one episode was parsed, so an empty
                // playlist leaves it hidden.
                if (episodes.size() > 0) {
                    playButton.setVisibility(View.VISIBLE);
                }

                // Set after all parsing so that showContinueButton searches the complete list.
                episodesLoaded = true;
                showContinueButton();
            }

            @Override
            public void onError(String s) {
                // There is no retry limit: the same playlist is requested again every 2500 ms
                // until a playlist arrives or the screen is destroyed.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!isDestroyed()) loadEpisodes(bcovPlaylistId);
                    }
                }, 2500);
            }

        });
    }

    public void toggleFavorite() {
        // A user who is not signed in is sent to the login screen, and the favorite state is not
        // touched.
        if (auth.getCurrentUser() == null) {
            Intent logInIntent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(logInIntent);
            overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
        } else {
            if (isFavorite) {
                // Removing deletes the document keyed by the playlist id. No count check is
                // needed.
                firestore.collection("user").document(auth.getCurrentUser().getUid()).collection("favorite").document(playlistId).delete()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // A failed delete leaves the state, icon and message as they were.
                                if (!task.isSuccessful()) return;
                                isFavorite = false;
                                favButton.setImageResource(R.drawable.icon_heart);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_remove_fav), Toast.LENGTH_LONG).show();

                            }
                        });
            } else {
                // The whole favorite collection is fetched just to count its documents before
                // adding one.
                firestore.collection("user").document(auth.getCurrentUser().getUid()).collection("favorite").get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                // Without the stored count nothing is added.
                                if (!task.isSuccessful()) return;
                                QuerySnapshot favorites = task.getResult();
                                // Adding is refused once the stored count reaches favLimit. With
                                // favLimit 10, 9 stored favorites allows a 10th, and 10 blocks.
                                if (favorites != null && favorites.size() >= favLimit) {
                                    Log.d("Fav", "fav - " + favorites.size());
                                    Toast.makeText(DramaActivity.this, "你的收藏列表已滿，請到會員專區刪除部份收藏節目，方可新增此節目。", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Builds the "uri" value from the pid and the subtitle with
                                    // spaces replaced by underscores, e.g. "123" and "My Drama"
                                    // give "123-My_Drama". The subtitle is set in bindDramaInfo,
                                    // and is empty until then.
                                    String romanUri = playlistId + "-" + subtitle.replaceAll(" ", "_");
                                    Map<String, Object> data = new HashMap<>();
                                    // "d" is the time in whole seconds: integer division drops the
                                    // milliseconds, e.g. 5500 ms gives 5.
                                    data.put("d", System.currentTimeMillis() / 1000);
                                    // "i" is a fixed image host prefix joined with posterPath,
                                    // which is empty until the drama JSON is bound.
                                    data.put("i", "https://img.media-host.example/" + posterPath);
                                    data.put("n", title);
                                    data.put("pid", playlistId);
                                    data.put("uri", romanUri);
                                    // set() on a document keyed by the playlist id overwrites any
                                    // existing entry, so adding the same drama twice keeps one
                                    // document.
                                    firestore.collection("user").document(auth.getCurrentUser().getUid()).collection("favorite").document(playlistId).set(data)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // A failed write changes nothing that is shown.
                                                    if (!task.isSuccessful()) return;
                                                    isFavorite = true;
                                                    favButton.setImageResource(R.drawable.icon_heart_full);
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_success_fav), Toast.LENGTH_LONG).show();

                                                }
                                            });
                                }
                            }
                        });
            }
        }
    }

    /**
     * Parses the drama JSON. "pid", "bcov", "year", and the region flag that is actually checked
     * are required: a missing one throws JSONException, and the catch stops binding at that point,
     * leaving later views unbound and episodes unloaded.
     */
    public void bindDramaInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            dramaLoaded = true;
            // The response's pid replaces the one from the intent and is the value used for
            // favorites, the adapter and player intents from here on.
            playlistId = json.getString("pid");
            TextView headline = (TextView) findViewById(R.id.dramaTitle);
            TextView subHeadline = (TextView) findViewById(R.id.dramaSecondTitle);
            ImageView banner = (ImageView) findViewById(R.id.dramaBanner);

            // Members see the "title" field as the headline, others see "subtitle". The second
            // line shows the "status" field.
            headline.setText(getResources().getBoolean(R.bool.isMemberEnabled) ? json.optString("title", "") : json.optString("subtitle", ""));
            subHeadline.setText(json.optString("status", ""));
            subtitle = json.optString("subtitle", "");
            posterPath = json.optString("posterPath");
            String bannerPath = json.optString("bannerPath");
            // The image URL is a fixed host followed by the Base64 of a small JSON request naming
            // a storage bucket, the banner path as the key, and a cover-fit resize. NO_WRAP keeps
            // the encoded segment on one line with no newline in the URL.
            bannerPath = "https://img.media-host.example/" + Base64.encodeToString(("{\"bucket\":\"media-bucket-na\",\"key\":\"" + bannerPath + "\",\"edits\":{\"resize\": {\"fit\":\"cover\"} }}").getBytes(), Base64.NO_WRAP);
            Glide.with(getApplicationContext()).load(bannerPath).placeholder(R.drawable.placeholder_episode).into(banner);

            bcovPlaylistId = json.getString("bcov");
            String year = json.getString("year");
            //setup categories tag
            TextView castTitle = findViewById(R.id.dramaCastTitle);
            Button yearButton = findViewById(R.id.yearBtn);
            TextView yearTitle = findViewById(R.id.dramaYearTitle);
            TextView genreTitle = findViewById(R.id.dramaGenreTitle);

            castTitle.setText(R.string.cast_type_wording);
            yearTitle.setText(R.string.year_type_wording);
            genreTitle.setText(R.string.genre_type_wording);

            yearButton.setText(year);
            yearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
                    // The search screen takes a type code and a value; here 0 with the year
                    // string.
                    intent.putExtra("type", 0); //0;year, 1:char, 2:genre.
                    intent.putExtra("value", year);
                    startActivity(intent);
                }
            });

            int buttonHeight = 0;
            int buttonTextSize = 0;
            int horizontalPadding = 0;

            // setHeight takes pixels and setTextSize takes scaled pixels, so these are raw numbers
            // picked per device class, e.g. 40 px high and 15 sp text on a phone.
            if (isTablet()) {
                buttonHeight = 100;
                buttonTextSize = 25;
                horizontalPadding = 40;
            } else {
                buttonHeight = 40;
                buttonTextSize = 15;
                horizontalPadding = 20;
            }

            LinearLayout castView = (LinearLayout) findViewById(R.id.castView);
            JSONArray charArray = json.optJSONArray("char");
            if (charArray != null && charArray.length() > 0) {
                for (int i = 0; i < charArray.length(); i++) {
                    Button charButton = new Button(this);
                    // Copied into a final local so each click listener searches for its own cast
                    // name.
                    final String charStr = charArray.getString(i);
                    //Support for tablet
                    charButton.setHeight(buttonHeight);
                    charButton.setTextSize(buttonTextSize);
                    // Cast buttons use 15 px top and bottom padding, and genre buttons below use
                    // 10.
                    charButton.setPadding(horizontalPadding, 15, horizontalPadding, 15);
                    charButton.setText(charStr);
                    LinearLayout.LayoutParams charParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    charParams.gravity = Gravity.CENTER_VERTICAL;
                    charButton.setLayoutParams(charParams);
                    charButton.setSingleLine(true);
                    charButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
                            intent.putExtra("type", 1); //0;year, 1:char, 2:genre.
                            intent.putExtra("value", charStr);
                            startActivity(intent);
                        }
                    });
                    castView.addView(charButton);
                }
            }

            LinearLayout yearView = (LinearLayout) findViewById(R.id.yearView);
            // The genre buttons go into yearView.
            JSONArray genreArray = json.optJSONArray("genres");
            if (genreArray != null && genreArray.length() > 0) {
                for (int i = 0; i < genreArray.length(); i++) {
                    Button genreButton = new Button(this);
                    final String genreStr = genreArray.getString(i);
                    genreButton.setHeight(buttonHeight);
                    genreButton.setTextSize(buttonTextSize);
                    genreButton.setPadding(horizontalPadding, 10, horizontalPadding, 10);
                    genreButton.setText(genreStr);
                    LinearLayout.LayoutParams genreParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    genreParams.gravity = Gravity.CENTER_VERTICAL;
                    genreButton.setLayoutParams(genreParams);
                    genreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
                            intent.putExtra("type", 2); //0;year, 1:char, 2:genre.
                            intent.putExtra("value", genreStr);
                            startActivity(intent);
                        }
                    });
                    yearView.addView(genreButton);
                }
            }

            //Geo check
            SharedPreferences geoPref = getSharedPreferences("generalPrefs", MODE_PRIVATE);
            String currentRegion = geoPref.getString("userRegion", "");
            // Because of short-circuit evaluation, blockInCA is only read for region CA and
            // blockInUSA only for US. Other regions, and no saved region, are never blocked.
            if ((currentRegion.equals("CA") && json.getBoolean("blockInCA")) || (currentRegion.equals("US") && json.getBoolean("blockInUSA"))) {
                // The dialog cannot be dismissed without its button, which closes the screen, so
                // no episodes are loaded for a blocked region.
                new AlertDialog.Builder(this).setMessage(getString(R.string.geo_block_msg))
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            } else {
                //load all episodes.
                loadEpisodes(bcovPlaylistId);

                // The adapter gets the same episodes list that loadEpisodes fills, along with
                // dramaLoaded, which is true at this point, and the update and geo values read in
                // onCreate.
                episodeAdapter = new EpisodeAdapter(episodes, this, title, subtitle, playlistId, isUpdating, dramaLoaded, updateRequired, geoCheckFailed);
                episodeList = findViewById(R.id.episodeView);
                episodeList.setHasFixedSize(true);
                episodeList.setAdapter(episodeAdapter);
                episodeList.setLayoutManager(new LinearLayoutManager(this));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //fetch Drama JSON.
    public class DramaFetchTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on the background thread. Any exception during the request yields null, and then
         * nothing is bound.
         */
        protected String fetchDrama(String... strings) {
            String content;
            try {
                OkHttpClient httpClient = new OkHttpClient();
                // The drama id is appended directly to the base API URL from resources.
                String url = getResources().getString(R.string.api_url) + playlistId;
                content = httpClient.newCall(new Request.Builder().url(url).build()).execute().body().string();
            } catch (Exception e) {
                content = null;
            }
            return content;
        }

        protected void handleResult(String result) {
            // Forwards to the base onPostExecute before binding. A null result, from any failed
            // request, binds nothing.
            super.onPostExecute(result);
            if (result != null) bindDramaInfo(result);
        }

        @Override
        protected String doInBackground(String... strings) {
            // doInBackground and onPostExecute only delegate to fetchDrama and handleResult,
            // keeping the network call off the main thread and the binding on it.
            return fetchDrama(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        if (bannerAd != null) {
            // Pauses the banner ad while the screen is not in the foreground; it resumes in
            // onResume.
            bannerAd.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        if (bannerAd != null) {
            bannerAd.resume();
        }
        super.onResume();
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (bannerAd != null) {
            // Releases the banner ad with the activity. Episode retries also stop, because they
            // check isDestroyed.
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen directly and consumes the event; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        // The frame around the ad, rather than the AdView itself, is resized, so a failed ad
        // collapses the space it took.
        final RelativeLayout banner = (RelativeLayout) findViewById(R.id.bannerFrame);
        bannerAd.setVisibility(View.VISIBLE);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                // 0 dp converts to 0 px, which hides the frame when no ad could load.
                layoutParams.height = dpToPx(0, getApplicationContext().getResources().getDisplayMetrics());
                banner.setLayoutParams(layoutParams);
            }

            @Override
            public void onAdLoaded() {
                Log.d("BannerAd", "Drama Center AdLoaded");
                // Loaded ads get a 90 dp frame on tablets and a 50 dp frame elsewhere, converted
                // to pixels with dpToPx.
                if (isTablet()) {
                    ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                    layoutParams.height = dpToPx(90, getApplicationContext().getResources().getDisplayMetrics());
                    banner.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                    layoutParams.height = dpToPx(50, getApplicationContext().getResources().getDisplayMetrics());
                    banner.setLayoutParams(layoutParams);
                }
            }
        });
    }
}
