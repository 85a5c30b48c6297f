/*
 * Plays a Brightcove live stream. onCreate reads the video ID and ad config ID from the intent
 * extras, then starts a background task that fetches the advertising ID. Its result reaches
 * loadVideo as the uuid. loadVideo asks the Catalog for the video and builds streamUrl from its
 * first HLS source plus the uuid. On didSetVideo, the underlying ExoPlayer is re-prepared with an
 * HLS source built from streamUrl. streamUrl is shared between the catalog callback and that
 * handler, and it is assigned before add(video).
 */
package com.talterio.encore.Activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talterio.encore.Misc.MainApplication;
import com.talterio.encore.R;

import java.io.IOException;

public class BCOVLivePlayerActivity extends BrightcovePlayer {

    /**
     * Log tag used by logPlayerEvent and the user-agent log in loadVideo.
     */
    private final String tag = getClass().getSimpleName();

    private EventEmitter emitter;

    MainApplication application;
    FirebaseAnalytics analytics;

    /**
     * Holds the advertising ID given to loadVideo. That ID can be null when the fetch fails, and
     * string concatenation then yields a URL ending in "?uuid=null".
     */
    String uuid = "";
    String streamUrl = "";
    String videoId = "";
    /**
     * videoId and adConfigId stay "" when the intent has no extras. A missing key in present
     * extras makes getString return null.
     */
    String adConfigId = "";

    private void logPlayerEvent(Event event) {
        Log.e(tag, event.getType() + " ; " + event.toString());
    }

    private void addErrorListener() {
        // Adds a second "error" listener beside the retry listener in loadVideo, so each error is
        // both logged and retried.
        brightcoveVideoView.getEventEmitter().on("error", (Event event) -> logPlayerEvent(event));
    }

    public void loadVideo(String uuid) {
        this.uuid = uuid;

        String userAgent = System.getProperty("http.agent");
        Log.e(tag, "ua - " + userAgent);

        // The view is cast to the ExoPlayer variant; the didSetVideo handler depends on this to
        // reach the ExoPlayer.
        brightcoveVideoView = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);
        emitter = brightcoveVideoView.getEventEmitter();

        // The ad config ID travels to the catalog request as the ad_config_id query parameter.
        HttpRequestConfig config = new HttpRequestConfig.Builder()
                .addQueryParameter("ad_config_id",adConfigId)
                .build();
        Catalog catalog = new Catalog(emitter, getString(R.string.bcov_live_account_id),getString(R.string.bcov_live_policy_id));
        catalog.findVideoByID(videoId,config, new VideoListener() {
            @Override
            public void onError(String error) {
                Log.d("BCOVLivee","Error - "+error);
            }
            @Override
            public void onVideo(Video video) {
                // Only the first HLS source is used, and an empty source set makes next() throw.
                // For example, url "live.m3u8" with uuid "abc" gives streamUrl
                // "live.m3u8?uuid=abc".
                Source source = video.getSourceCollectionByDeliveryType(DeliveryType.HLS).getSources().iterator().next();
                String url = source.getUrl();
                streamUrl = url + "?uuid="+BCOVLivePlayerActivity.this.uuid;

                brightcoveVideoView.add(video);
                brightcoveVideoView.start();

            }
        });

        // Each error pauses at once and calls start again 1500 ms later, through a Handler bound
        // to the current thread's looper. The log below runs before that restart.
        emitter.on("error",new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Pause and retry playback shortly after an error
                brightcoveVideoView.pause();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        brightcoveVideoView.start();
                    }
                }, 1500);
                Log.d("BCOVLive","Event Error - After - "+brightcoveVideoView.isPlaying());
            }
        });

        emitter.on("didSetVideo",new EventListener() {
            @Override
            public void processEvent(Event event) {

                VideoDisplayComponent videoDisplayComponent = brightcoveVideoView.getVideoDisplay();
                // Re-preparation happens only for an ExoPlayer display whose player is a
                // SimpleExoPlayer; otherwise the catalog source plays as added.
                if(videoDisplayComponent instanceof ExoPlayerVideoDisplayComponent) {
                    ExoPlayer exoPlayer = ((ExoPlayerVideoDisplayComponent)videoDisplayComponent).getExoPlayer();
                    if(exoPlayer instanceof SimpleExoPlayer) {

                        SimpleExoPlayer simpleExoPlayer = (SimpleExoPlayer) exoPlayer;

                        Log.v("BCOVLivee", "READY TO PLAY - 2");

                        String userAgent = System.getProperty("http.agent");
                        Log.d("SSAI-UA",userAgent);
                        Log.d("SSAI-UA",streamUrl);

                        // Builds an HLS source from streamUrl that sends the device user agent,
                        // replacing the source the view loaded.
                        MediaSource hlsMediaSource = new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent)).createMediaSource(Uri.parse(streamUrl));

//        if playWhenReady parameter is true the video player will start playing with initialization.
                        simpleExoPlayer.prepare(hlsMediaSource);
                        // The player is not set to play on its own; playback starts through the
                        // view's start below, followed by a full-screen request.
                        simpleExoPlayer.setPlayWhenReady(false);
                        if(brightcoveVideoView!=null) {
                            brightcoveVideoView.start();
                            brightcoveVideoView.getEventEmitter().emit(EventType.ENTER_FULL_SCREEN);
                        }

                    }
                }

            }
        });

        addErrorListener();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_bcovplayer);

        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);
        application = (MainApplication)getApplicationContext();

        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            videoId = extras.getString("videoId");
            adConfigId = extras.getString("adConfigId");
            Log.d("Live", "Video ID - " + videoId);
            Log.d("Live", "Ad Config ID - " + adConfigId);
        }

        // Video loading waits for this task, since loadVideo is only reached from onPostExecute.
        new BCOVLivePlayerActivity.LoadAdvertisingIdTask().execute();

        // Reports a screen view event for this activity to Firebase Analytics.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "LivePlayerActivity");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "LivePlayerActivity");
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped only if it is running when the activity is destroyed.
        if (brightcoveVideoView.isPlaying()) {
            brightcoveVideoView.stopPlayback();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    public class LoadAdvertisingIdTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return fetchAdvertisingId(params);
        }

        protected String fetchAdvertisingId(Void... params) {
            // Returns null when any of the three exceptions occurs. adInfo then stays null, and
            // the NullPointerException from getId is caught below.
            AdvertisingIdClient.Info adInfo = null;
            String advertisingId = null;
            // The default message is the one logged for the IOException branch.
            String message = "GP - IO";

            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException e) {
                message = "GP - Not Available";
                Log.d("LivePlayer", message);
                e.printStackTrace();
            } catch (IOException e) {
                Log.d("LivePlayer", message);
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                message = "GP - Repairable";
                Log.d("LivePlayer", message);
                e.printStackTrace();
            }

            try {
                advertisingId = adInfo.getId();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            return  advertisingId;
        }

        @Override
        protected void onPostExecute(String result) {
            handleAdvertisingId(result);
        }

        /**
         * Runs on the main thread and passes the ID to loadVideo even when it is null.
         */
        protected void handleAdvertisingId(String advertisingId) {
            super.onPostExecute(advertisingId);
            loadVideo(advertisingId);
        }
    }

}
