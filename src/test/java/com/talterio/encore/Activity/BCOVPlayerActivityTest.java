/*
 * Robolectric tests for the Brightcove player screen: each test launches it with an intent
 * carrying a three-episode list, then drives it with fake main-looper time or with events emitted
 * on the video view's EventEmitter. They check the Firestore history document, the ad requests
 * logged to analytics, and the intent started for a neighbouring episode. setUp starts the test
 * server before every test. tearDown signs out, so each signIn starts from a signed-out
 * FirebaseAuth.
 */
package com.talterio.encore.Activity;

import static android.os.Looper.getMainLooper;
import static com.talterio.encore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BaseVideoView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talterio.encore.R;
import com.talterio.encore.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import models.Episode;

@RunWith(RobolectricTestRunner.class)
public class BCOVPlayerActivityTest {
    /**
     * One FirebaseAuth instance is shared by the helpers and the tests; history() reads its
     * current user, so it only works while someone is signed in.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        auth.signOut();
    }

    /**
     * Episode i gets image "img" + i and video id "v100" + i, so index 0 is video v1001. time is
     * the start position in seconds; 650.5 later shows as a 650000 ms playhead. isUpdating is
     * passed on, and the tests check it again on the intents for neighbouring episodes. setup()
     * runs create, start and resume before returning.
     */
    private static BCOVPlayerActivity launch(int index, double time, boolean isUpdating) {
        ArrayList<Episode> episodes = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            episodes.add(new Episode("第" + i + "集", "", "img" + i, "v100" + i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCOVPlayerActivity.class)
                .putExtra("index", index).putExtra("time", time).putExtra("isUpdating", isUpdating)
                .putExtra("parent", "星河歲月").putExtra("secondaryTitle", "第 1 集")
                .putExtra("episodes", episodes).putExtra("pid", "1001");
        return Robolectric.buildActivity(BCOVPlayerActivity.class, intent).setup().get();
    }

    private static BCOVPlayerActivity play(int index, double time, boolean isUpdating) {
        BCOVPlayerActivity activity = launch(index, time, isUpdating);
        // Unlike launch, play only returns after waitFor has been given the view's isPlaying
        // check.
        waitFor(view(activity)::isPlaying);
        return activity;
    }

    private static BaseVideoView view(BCOVPlayerActivity activity) {
        return activity.findViewById(R.id.brightcove_video_view);
    }

    /**
     * Advances the main looper's fake clock, so timed work such as the 180-second history writes
     * and the midroll ad requests runs without real waiting.
     */
    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The document id is the "1001" pid sent by launch. getCurrentUser() must be non-null here,
     * which is why tests take this reference before any sign-out.
     */
    private DocumentReference history() {
        return FirebaseFirestore.getInstance().collection("user").document(auth.getCurrentUser().getUid())
                .collection("history").document("1001");
    }

    private void signIn() {
        // A random address keeps accounts from different tests apart; callers read
        // getCurrentUser() straight after this call.
        auth.createUserWithEmailAndPassword("wd-" + UUID.randomUUID() + "@example.com", "secret1");
    }

    /**
     * Each ad request shows up as one FirebaseAnalytics log line starting "logEvent AdRequest ",
     * so the count is the number of requests made since the logs began.
     */
    private static long adRequests() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(l -> l.msg.startsWith("logEvent AdRequest ")).count();
    }

    @Test
    public void playsEpisodeWritesHistoryAndOpensNextEpisode() {
        signIn();
        // Listens on the video view as soon as it exists, before the catalog answers.
        List<Object> tracks = new ArrayList<>();
        // onActivityCreated runs inside setup(), before the catalog answer arrives, so listeners
        // added here see the track events sent during launch. The callback is unregistered right
        // after launch so later activities do not pick it up.
        Application.ActivityLifecycleCallbacks listen = new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                EventEmitter emitter = view((BCOVPlayerActivity) a).getEventEmitter();
                emitter.on("audioTracks", e -> tracks.add(e.properties.get("tracks")));
                emitter.on("selectAudioTrack", e -> tracks.add(e.properties.get("track")));
            }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        };
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(listen);
        BCOVPlayerActivity activity = launch(0, 0.0, false);
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(listen);
        BaseVideoView view = view(activity);
        waitFor(view::isPlaying);
        // "vi" is offered but isPlayVietAudio is false: no selectAudioTrack follows.
        assertEquals(Arrays.asList(Arrays.asList("yue", "vi")), tracks);
        assertEquals(0, view.getCurrentPosition());
        DocumentReference history = history();
        // Nothing is written at 179 s, and the first write comes at 180 s. d is the 2700 s
        // duration, t is the position in whole seconds, and uri joins the pid with the secondary
        // title "第 1 集" after its spaces become underscores.
        idle(179);
        assertFalse(history.get().getResult().exists());
        idle(1);
        DocumentSnapshot doc = history.get().getResult();
        assertEquals(2700L, (long) doc.getLong("d"));
        assertEquals(180L, (long) doc.getLong("t"));
        assertTrue(Math.abs(doc.getLong("date") - System.currentTimeMillis() / 1000) < 60);
        assertEquals("第1集", doc.getString("n"));
        assertEquals("img1", doc.getString("img"));
        assertEquals("星河歲月", doc.getString("p"));
        assertEquals("1001", doc.getString("pid"));
        assertEquals("v1001", doc.getString("vid"));
        assertEquals("1001-第_1_集", doc.getString("uri"));
        // Another 180 s rewrites the same document with t = 360, so a write follows every
        // 180-second mark.
        idle(180);
        assertEquals(360L, (long) history.get().getResult().getLong("t"));

        // 360 + 2340 = 2700 s reaches the end of the video. The screen finishes and starts index 1
        // at time 0 with the same pid and the full three-episode list.
        idle(2700 - 360);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BCOVPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", -1));
        assertEquals(0.0, next.getDoubleExtra("time", -1), 0);
        assertEquals("1001", next.getStringExtra("pid"));
        assertEquals(3, ((List<?>) next.getSerializableExtra("episodes")).size());
    }

    @Test
    public void historyOnlyForSignedInUserAtThreeMinuteMarksOfLongVideos() {
        signIn();
        // Drives playback with hand-made progress events, in milliseconds, instead of fake time.
        BaseVideoView view = view(play(0, 0.0, false));
        DocumentReference history = history();
        // A 600000 ms video at 180000 ms writes nothing, so length decides too. On the 2700000 ms
        // video, 0 ms and 181000 ms write nothing, but 180999 ms writes t = 180.
        progress(view, 180000, 600000);
        progress(view, 0, 2700000);
        progress(view, 181000, 2700000);
        assertFalse(history.get().getResult().exists());
        progress(view, 180999, 2700000);
        assertEquals(180L, (long) history.get().getResult().getLong("t"));
        // After sign-out, a 360000 ms event leaves the stored t at 180. The reference taken
        // earlier still reads it, while calling history() now would fail on the null user.
        auth.signOut();
        progress(view, 360000, 2700000);
        assertEquals(180L, (long) history.get().getResult().getLong("t"));
    }

    /**
     * Sends position and duration in milliseconds, then idles the main looper so the listeners and
     * any Firestore write finish before the caller asserts.
     */
    private static void progress(BaseVideoView view, int position, int duration) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("playheadPosition", position);
        properties.put("duration", duration);
        view.getEventEmitter().emit("progress", properties);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void adRequestsFollowSavedCountsAndResumeSeeksOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // A saved pre-roll count of 1 gives one request at start. The saved ad count of 2 adds two
        // more by 600 s, for a total of 3.
        context.getSharedPreferences("generalPrefs", Context.MODE_PRIVATE).edit()
                .putInt(context.getString(R.string.savedNumOfPreRoll), 1)
                .putInt(context.getString(R.string.savedNumOfAds), 2).commit();
        BaseVideoView view = view(play(0, 0.0, false));
        assertEquals(1, adRequests());
        idle(600);
        assertEquals(3, adRequests());

        // With the preferences cleared, the defaults apply to the second launch. Starting at 650.5
        // s puts the playhead at 650000 ms.
        context.getSharedPreferences("generalPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        view = view(play(1, 650.5, false));
        assertEquals(650000, view.getCurrentPosition());
        assertEquals(3 + 3, adRequests()); // past 10 s: the default 3 midroll requests
        idle(1);
        // After one more second a second didSetVideo leaves the playhead at 651000 rather than
        // 650000, so the start seek is applied only once.
        view.getEventEmitter().emit("didSetVideo", new HashMap<>());
        assertEquals(651000, view.getCurrentPosition());
    }

    @Test
    public void completedGoesBackWhenUpdatingAndFinishesAtEitherEnd() {
        // Index 1 with isUpdating true goes back to index 0, keeps isUpdating, and finishes.
        BCOVPlayerActivity activity = play(1, 0.0, true);
        view(activity).getEventEmitter().emit("completed");
        Intent previous = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, previous.getIntExtra("index", -1));
        assertTrue(previous.getBooleanExtra("isUpdating", false));
        assertTrue(activity.isFinishing());

        // The first episode while updating and the last of three while not updating both finish
        // without starting another player.
        for (BCOVPlayerActivity end : new BCOVPlayerActivity[] {play(0, 0.0, true), play(2, 0.0, false)}) {
            view(end).getEventEmitter().emit("completed");
            assertTrue(end.isFinishing());
            assertNull(shadowOf(end).getNextStartedActivity());
        }
    }
}
