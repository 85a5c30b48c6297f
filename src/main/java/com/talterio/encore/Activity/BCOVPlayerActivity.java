/*
 * Plays one episode from a list passed in the intent, using a Brightcove player with IMA ads, and
 * reports viewing to analytics, a backend and Firestore. onCreate reads ad counts and the ad tag
 * URL from shared preferences and the episode list, index and start time from the extras. It then
 * registers the player listeners, sets up IMA on the same emitter, and asks the catalog for the
 * episode's video. The didSetVideo and cuePoint listeners send ad reports, and the progress
 * listener sends minute events and saves watch history. To move to another episode, playEpisode
 * finishes this activity and starts a new one with a new index, so each instance loads only one
 * video.
 */
package com.talterio.encore.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.talterio.encore.Misc.MainApplication;
import com.talterio.encore.R;

import models.Episode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.brightcove.ima.GoogleIMAComponent;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BCOVPlayerActivity extends BrightcovePlayer {
    private GoogleIMAComponent imaPlugin;
    private EventEmitter eventEmitter;
    private Catalog catalog;
    String programId;
    /**
     * Start position in seconds, read from the "time" extra. The seek in didSetVideo converts it
     * to milliseconds.
     */
    Double startTimeSeconds;
    FirebaseFunctions functions;
    /**
     * Position in episodes of the video this instance plays. The history write and
     * playScheduledAds read the episode at this index.
     */
    int episodeIndex;
    /**
     * Playhead in milliseconds when the last minute event was sent. The completed listener sets it
     * back to 0.
     */
    int lastMinuteMark;
    MainApplication app;
    FirebaseAuth auth;
    FirebaseAnalytics analytics;
    FirebaseFirestore firestore;
    FirebaseUser currentUser;
    List episodes = new ArrayList();
    List audioTracks = new ArrayList();
    /**
     * Direction of travel. When true, the completed listener steps to the previous index instead
     * of the next.
     */
    Boolean isUpdating;
    /**
     * Lets the start-time seek run only on the first didSetVideo event of this instance.
     */
    Boolean seekPending = true;
    String parentId;
    String secondaryTitle;
    /**
     * Last playhead and duration in milliseconds, copied from each progress event. The history
     * write reads them later, in an asynchronous callback.
     */
    int playheadPosition;
    int videoDuration;
    /**
     * Replaced in onCreate by the stored counts, which default to 2 preroll and 3 midroll.
     */
    int prerollAdCount = 0;
    int midrollAdCount = 0;
    /**
     * Ad tag URL given to every IMA ads request. It is loaded from preferences in onCreate and is
     * empty when nothing is stored.
     */
    String adTagUrl= "";
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    // Http client
    OkHttpClient httpClient = new OkHttpClient();

    /**
     * adType goes only to the log. The analytics event carries just the parent id under "name".
     */
    private void logAdRequest(String adType) {
        Log.d("TestIMA", adType);
        Bundle adRequestBundle = new Bundle();
        Log.d("TestAR", parentId);
        adRequestBundle.putString("name", parentId);
        analytics.logEvent("AdRequest", adRequestBundle);
    }

    private void logAdImpression() {
        Log.d("TestIMA", "Ad Impression");
        Bundle adImpressionBundle = new Bundle();
        adImpressionBundle.putString("name", parentId);
        analytics.logEvent("AdImpression", adImpressionBundle);
    }

    /**
     * Chooses preroll or midroll by the playhead in whole seconds and sends that many reports
     * through logAdRequest and sendAdRequest. For example, 4500 ms gives 4, which is under 10, so
     * with the default of 2 it sends two reports. 125000 ms gives 125, so it sends midrollAdCount
     * reports, 3 by default. The loops only send reports; they do not start ads themselves.
     */
    private void playScheduledAds() {
        Log.d("TestIMA", "AR - " + ((Episode) episodes.get(episodeIndex)).getName()+ " - " + brightcoveVideoView.getCurrentPosition());
        int currentTime = brightcoveVideoView.getCurrentPosition()/1000;
        // Play preroll ads
        if(currentTime < 10 ) {
            for (int x=0; x<prerollAdCount; x++) {
                Log.d("TestIMA", "Preroll - " + currentTime);
                logAdRequest("preroll");
                sendAdRequest();
            }
        }
        // Play midroll ads
        else {
            for (int x=0; x<midrollAdCount; x++) {
                Log.d("TestIMA", "Midroll - " + midrollAdCount +" - " + currentTime);
                logAdRequest("midroll");
                sendAdRequest();
            }
        }
    }

    //region EventListeners
    public void registerEventListeners() {
        // Cached here because the other listeners, setupIma and the Catalog in onCreate all use
        // this field, so this method must run before them.
        eventEmitter = brightcoveVideoView.getEventEmitter();
        // Track errors
        brightcoveVideoView.getEventEmitter().on("error", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (event.properties.containsKey("error_code")) {
                    String errCode = (String) event.properties.get("error_code");
                }
            }
        });
        // Suppress the default video still
        final EventListener setVideoStillHandler = new EventListener() {
            @Override
            public void processEvent(Event event) {
                event.preventDefault();
                event.stopPropagation();
            }
        };
        brightcoveVideoView.getEventEmitter().on("setVideoStill", setVideoStillHandler);

        // Track when video completes playing

        eventEmitter.on("completed", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.e("TestIMA", "Video Completed");
                lastMinuteMark = 0;
               int nextEpisode = isUpdating ?  episodeIndex - 1 : episodeIndex + 1;
                episodeIndex = nextEpisode;
                playEpisode(nextEpisode);
            }
        });

        // Make sure we only enable text captions when they both
        // are present and enabled.
        eventEmitter.once("captionsLanguages", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (getResources().getBoolean(R.bool.isCaptionEnabled)) {
                    brightcoveVideoView.setClosedCaptioningEnabled(true);
                    brightcoveVideoView.setSubtitleLocale("en");
                }
            }
        });

        eventEmitter.on("didSetVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.e("TestIMA", "Did Set Video");
                // Handle start time
                if (seekPending && startTimeSeconds > 0 && getResources().getBoolean(R.bool.isMemberEnabled)) {
                    seekPending = false;
                    brightcoveVideoView.seekTo(startTimeSeconds.intValue() * 1000);
                }
                playScheduledAds();
            }
        });

        // Every cue point runs the ad schedule again. Past the first 10 seconds, that always means
        // the midroll count.
        eventEmitter.on("cuePoint", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.e("TestIMA", "Did Pass Cue - " + brightcoveVideoView.getCurrentPosition());
                playScheduledAds();
            }
        });
        // Keeps the track list from the event. When the Vietnamese-audio flag is on, it emits
        // selectAudioTrack for each track whose code is "vi". An entry that is not a String throws
        // ClassCastException, which is caught and logged.
        eventEmitter.on("audioTracks",  new EventListener() {
            @Override
            public void processEvent(Event event) {
                try {
                    audioTracks = (List) event.properties.get("tracks");
                    if (audioTracks == null) return;
                    if (getResources().getBoolean(R.bool.isPlayVietAudio)) {
                    for (int i =0; i < audioTracks.size(); i++) {
                        if (((String) audioTracks.get(i)).equals("vi")) {
                            Map<String, Object> properties = new HashMap<>();
                            properties.put("track", audioTracks.get(i));
                            eventEmitter.emit("selectAudioTrack", properties);
                            }
                        }
                    }

                } catch( ClassCastException e){
                    Log.w(TAG, "Wrong type of TRACKS in AudioTracks event", e);
                }

            }
        });
        eventEmitter.on("progress", new EventListener(){
            @Override
            public void processEvent(Event event) {
            // Progress tracking runs only for a signed-in user in a member-enabled build. The
            // event values are turned to text and parsed as int milliseconds.
            if (auth.getCurrentUser() != null && getResources().getBoolean(R.bool.isMemberEnabled)) {
                playheadPosition = Integer.parseInt(event.properties.get("playheadPosition").toString());
                videoDuration = Integer.parseInt(event.properties.get("duration").toString());
                // Tracking event minute
                if (playheadPosition > 0 && playheadPosition - lastMinuteMark > 60000) {
                    lastMinuteMark = playheadPosition;
                    Log.d("EventMinute", "Pr Time - " + lastMinuteMark +" - "+ playheadPosition);
                    sendEventMinute();
                }
                // Record history every 3 minutes for videos longer than 10 minutes
                if (playheadPosition % 180000 < 1000 && videoDuration > 600000 && playheadPosition > 0){
                    // The read's result is unused. The write happens only when the read
                    // succeeds, and set replaces the whole history document for this program.
                    firestore.collection("user").document(currentUser.getUid()).collection("history").document(programId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentReference docRef = firestore.collection("user").document(currentUser.getUid()).collection("history").document(programId);
                                // Builds the uri as the program id, a hyphen, then the secondary
                                // title with spaces turned into underscores. For example, "p1" and
                                // "Ep 2" give "p1-Ep_2".
                                String videoString = programId + "-" + secondaryTitle.replaceAll(" ", "_");
                                Map<String, Object> doc = new HashMap<>();
                                // Duration, playhead and date are stored in whole seconds. The
                                // date is Unix time.
                                doc.put("d", videoDuration / 1000);
                                doc.put("date", System.currentTimeMillis() / 1000);
                                doc.put("n", ((Episode) episodes.get(episodeIndex)).getName());
                                doc.put("img", ((Episode) episodes.get(episodeIndex)).getImage());
                                doc.put("p", parentId);
                                doc.put("pid", programId);
                                doc.put("t", playheadPosition / 1000);
                                doc.put("vid", ((Episode) episodes.get(episodeIndex)).getVideoId());
                                doc.put("uri", videoString);
                                docRef.set(doc);
                            }
                        }
                    });
                }
            }
            }
        });
    }
    //endregion

    //region IMA Setup
    private void setupIma() {
        // The factory is captured by the adsRequestForVideo listener below, which uses it to build
        // each request.
        final ImaSdkFactory imaSdkFactory = ImaSdkFactory.getInstance();

        //Add listeners
        eventEmitter.on("adError", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.v("TestIMA", "Error - " + event.toString());
            }
        });
        // Ad Started
        eventEmitter.on("adStarted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                logAdImpression();
            }
        });

        eventEmitter.on("didFailToPlayAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.v("TESTIMA",event.getType());
            }
        });
        // Ad Completed
        eventEmitter.on("adCompleted", new EventListener() {
            @Override
            public void processEvent(Event event) {
            }
        });
        //Add Ad Tag URL
        eventEmitter.on("adsRequestForVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                com.google.ads.interactivemedia.v3.api.AdsRequest request = imaSdkFactory.createAdsRequest();
                request.setAdTagUrl(adTagUrl);
                Log.d("AdRule", "AdRule - "+ adTagUrl);
                List<com.google.ads.interactivemedia.v3.api.AdsRequest> requests = new ArrayList<com.google.ads.interactivemedia.v3.api.AdsRequest>(1);
                requests.add(request);
                event.properties.put("adsRequests", requests);
                eventEmitter.respond(event);
            }
        });

        imaSdkFactory.createImaSdkSettings();
        ImaSdkFactory.getInstance().createAdsRenderingSettings();

        // Create the plugin.
        imaPlugin = new GoogleIMAComponent.Builder(brightcoveVideoView, eventEmitter)
                .setUseAdRules(true)
                .build();
    }
    //endregion

    //region Media Controller
    public void setupMediaController(final BaseVideoView videoView) {
        // Replaces the default controls with a controller that uses the player_controlbar layout.
        BrightcoveMediaController mediaController = new BrightcoveMediaController(videoView, R.layout.player_controlbar);
        videoView.setMediaController(mediaController);

    }
    //endregion

    public void playEpisode(int p) {
        brightcoveVideoView.stopPlayback();
        Log.e("TestIMA", "Play This Video");
        Log.d("PlayThisVideo", "P - "+ p +"; size - "+ episodes.size());
        if (p == episodes.size() || p < 0) {
            finish();
            Log.d("BCOVVPlayer", "p - " + p + " | episodes.size - " + episodes.size());
        }
        else {
            Log.d("BCOVVPlayer", "PlayThisVideo - " + p + " | " + ((Episode) episodes.get(p)).getVideoId());
            Intent myIntent = new Intent(BCOVPlayerActivity.this, BCOVPlayerActivity.class);
            myIntent.putExtra("index", p);
            myIntent.putExtra("time", 0.0);
            myIntent.putExtra("isUpdating", isUpdating);
            myIntent.putExtra("parent", parentId);
            myIntent.putExtra("secondaryTitle", secondaryTitle);
            myIntent.putExtra("episodes", (Serializable) episodes);
            myIntent.putExtra("pid", programId);
            finish();
            startActivity(myIntent);
        }
    }

    /**
     * Only for a signed-in user in a member-enabled build. It forces a new ID token, then posts
     * the parent id, the token and the platform as JSON. JSONObject.quote escapes each value, and
     * String.valueOf turns null into the text "null". The post is asynchronous; failures are
     * printed, and a failed token task sends nothing.
     */
    public void sendAdRequest() {
        if (auth.getCurrentUser() != null && getResources().getBoolean(R.bool.isMemberEnabled)) {
            auth.getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        Log.d("Auth", "Ad Request API Sent");
                        String idToken = task.getResult().getToken();
                        String newBody = "{\"p\":" + JSONObject.quote(String.valueOf(parentId)) + ",\"t\":" + JSONObject.quote(String.valueOf(idToken)) + ",\"plat\":\"android\"}";
                        RequestBody postBody = RequestBody.create(MEDIA_TYPE_JSON, newBody);
                        Request request = new Request.Builder()
                                .url("https://functions.example/atvGenAdRequest").post(postBody).build();
                        httpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                response.close();
                                if (!response.isSuccessful()) {
                                    throw new IOException("Unexpected code " + response);
                                } else {
                                    Log.d("Auth", "Ad Request API Sent Success!");
                                }


                            }
                        });
                    }
                }
            });
        } else {
            Log.d("Auth", "Ad Request API Not User");
        }
    }
    /**
     * Works like sendAdRequest but also sends the user's uid. It also checks that the token result
     * is not null before reading the token.
     */
    public void sendEventMinute() {
        if (auth.getCurrentUser() != null && getResources().getBoolean(R.bool.isMemberEnabled)) {
            auth.getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        Log.d("Auth", "Ad Request API Sent");
                        String idToken = task.getResult().getToken();
                        String newBody = "{\"uid\":" + JSONObject.quote(String.valueOf(auth.getCurrentUser().getUid())) + ",\"p\":" + JSONObject.quote(String.valueOf(parentId)) + ",\"t\":" + JSONObject.quote(String.valueOf(idToken)) + ",\"plat\":\"android\"}";
                        RequestBody postBody = RequestBody.create(MEDIA_TYPE_JSON, newBody);
                        Request request = new Request.Builder()
                                .url("https://functions.example/genEventMinute").post(postBody).build();
                        httpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                response.close();
                                if (!response.isSuccessful()) {
                                    throw new IOException("Unexpected code " + response);
                                } else {
                                    Log.d("Auth", "Event Min API Sent Success!");
                                }


                            }
                        });
                    }
                }
            });
        } else {
            Log.d("Auth", "Event Minute Not User");
        }
    }
    /**
     * The view field is set before super.onCreate so the base player class finds it during its own
     * setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bcovplayer);
        brightcoveVideoView = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);
        super.onCreate(savedInstanceState);
        app = (MainApplication) getApplicationContext();
        analytics = FirebaseAnalytics.getInstance(this);
        functions = FirebaseFunctions.getInstance();
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        // Read once here; the history write uses this user for its Firestore path.
        currentUser = auth.getCurrentUser();
        // Keep screen active
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        //Set landscape layout
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Asks the player to go full screen before any video is loaded.
        brightcoveVideoView.getEventEmitter().emit("enterFullScreen");

        if (app == null) {
            app = (MainApplication) getApplicationContext();
        }
        SharedPreferences generalPrefs = getSharedPreferences("generalPrefs", MODE_PRIVATE);
        // When the preferences have no value, the defaults are 3 midroll reports, 2 preroll
        // reports and an empty ad tag.
        midrollAdCount = generalPrefs.getInt(getResources().getString(R.string.savedNumOfAds), 3);
        prerollAdCount = generalPrefs.getInt(getResources().getString(R.string.savedNumOfPreRoll), 2);
        adTagUrl =  generalPrefs.getString(getResources().getString(R.string.savedVideoAdRule),"");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extras give the episode list, the index into it, the direction and the ids used in
        // analytics, backend requests and history. A missing "time" extra gives 0.0, which skips
        // the seek.
        if (extras != null) {
            episodeIndex = extras.getInt("index");
            isUpdating = extras.getBoolean("isUpdating");
            startTimeSeconds =  extras.getDouble("time", 0.0);
            parentId = extras.getString("parent");
            secondaryTitle = extras.getString("secondaryTitle");
            episodes = (ArrayList) intent.getSerializableExtra("episodes");
            programId = extras.getString("pid");
            Log.d("PlayerTime", "IntentTime - "+ startTimeSeconds);

        }
        // The order matters: registerEventListeners sets eventEmitter, which setupIma and the
        // Catalog then use.
        setupMediaController(brightcoveVideoView);
        registerEventListeners();
        setupIma();
        Log.d("BCOVVPlayer", "PlayThisVideo - " + episodeIndex+ " | " + ((Episode)episodes.get(episodeIndex)).getVideoId());
        // The Catalog uses the account and policy ids from resources. The lookup is asynchronous;
        // when the video arrives it is added and started, which triggers didSetVideo.
        catalog = new Catalog(eventEmitter, getResources().getString(R.string.bcov_account_id),getResources().getString(R.string.bcov_policy_id));
        catalog.findVideoByID(((Episode)episodes.get(episodeIndex)).getVideoId(), new VideoListener() {
            @Override
            public void onVideo(Video video) {
                // Add the Video
                brightcoveVideoView.add(video);
                // Start playing the Video
                brightcoveVideoView.start();
            }
        });
        // Analytics
        Bundle progBundle = new Bundle();
        // Logs one ProgramViews event for each player instance, named by the parent id.
        progBundle.putString("name", parentId);
        analytics.logEvent("ProgramViews", progBundle);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "PlayerActivity");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PlayerActivity");
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Stops playback if the video is still running when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (brightcoveVideoView.isPlaying()) {
            brightcoveVideoView.stopPlayback();
        }
    }
}
