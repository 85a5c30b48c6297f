/*
 * Robolectric tests for the drama detail page. open() launches it with title, playlistID and thumb
 * extras, and clickFor performs a click and returns the intent it started. The tests cover
 * rendering, the search buttons, region blocking, resuming from history, favourites and the
 * favourite limit, and a failing catalog. setUp starts the server and sets region CA before every
 * test; tearDown signs out. userDoc addresses user/<uid>/<collection>/<pid> in Firestore.
 */
package com.talterio.encore.Activity;

import static com.talterio.encore.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DramaActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.setRegion("CA");
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Returns the application's private SharedPreferences file of the given name; the
     * favourite-limit test writes its limit through it.
     */
    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Opens the drama page for pid and, if asked, waits for its episodes. */
    public static DramaActivity open(String pid, String title, boolean fromHistory, boolean waitEpisodes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DramaActivity.class)
                .putExtra("title", title).putExtra("playlistID", pid).putExtra("thumb", "poster/" + pid + ".jpg");
        // The extra is only added when true, so the other launches carry no fromHistory at all.
        if (fromHistory) intent.putExtra("fromHistory", true);
        DramaActivity activity = Robolectric.buildActivity(DramaActivity.class, intent).setup().get();
        // The play button turning visible is the sign that the episodes have loaded. Blocked pages
        // never show it, so they must pass waitEpisodes = false.
        if (waitEpisodes) waitFor(() -> activity.findViewById(R.id.playBtn).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Idles the main looper so work posted by the click handler runs. getNextStartedActivity then
     * consumes the started intent and gives null if nothing was started.
     */
    public static Intent clickFor(DramaActivity activity, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static DocumentReference userDoc(String uid, String collection, String pid) {
        return FirebaseFirestore.getInstance().collection("user").document(uid).collection(collection).document(pid);
    }

    /**
     * nanoTime keeps addresses unique. The idle lets the sign-up callback finish, so
     * getCurrentUser() is non-null when the uid is read.
     */
    private static String signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("wb" + System.nanoTime() + "@test.example", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void showsDramaAndPlaysFromFirstEpisode() {
        DramaActivity activity = open("1001", "星河歲月", false, true);
        assertEquals("星河歲月", ((TextView) activity.findViewById(R.id.dramaTitle)).getText().toString());
        // The second title reads "全20集" while the adapter holds only the three episodes the test
        // catalog serves.
        assertEquals("全20集", ((TextView) activity.findViewById(R.id.dramaSecondTitle)).getText().toString());
        ImageView banner = activity.findViewById(R.id.dramaBanner);
        assertEquals(R.drawable.placeholder_episode, shadowOf(banner.getDrawable()).getCreatedFromResId());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.episodeView)).getAdapter().getItemCount());

        // Play starts the player at index 0, time 0, with the pid and all three episodes.
        Intent play = clickFor(activity, activity.findViewById(R.id.playBtn));
        assertEquals(BCOVPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("index", -1));
        assertEquals(0.0, play.getDoubleExtra("time", -1), 0);
        assertEquals("1001", play.getStringExtra("pid"));
        assertEquals(3, ((List) play.getSerializableExtra("episodes")).size());
    }

    @Test
    public void yearCastAndGenreButtonsOpenSearchResults() {
        DramaActivity activity = open("1001", "星河歲月", false, true);
        LinearLayout cast = activity.findViewById(R.id.castView);
        LinearLayout genres = activity.findViewById(R.id.yearView);
        assertEquals("家庭", ((Button) genres.getChildAt(1)).getText().toString());
        // Each row holds the view to click, the search type the resulting intent must carry (0 for
        // the year button, 1 for cast, 2 for genre) and the value to search for.
        Object[][] cases = {
                {activity.findViewById(R.id.yearBtn), 0, "2019"},
                {cast.getChildAt(1), 1, "李美玲"},
                {genres.getChildAt(1), 2, "家庭"}};
        for (Object[] c : cases) {
            Intent intent = clickFor(activity, (View) c[0]);
            assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(c[1], intent.getIntExtra("type", -1));
            assertEquals(c[2], intent.getStringExtra("value"));
        }
    }

    @Test
    public void blockedDramaShowsDialogAndLoadsNoEpisodes() throws Exception {
        // Waiting for episodes would never end here, since the blocked page keeps its play button
        // hidden.
        DramaActivity activity = open("1003", "港城密探", false, false);
        String geo = activity.getString(R.string.geo_block_msg);
        waitFor(() -> geo.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The geo-block dialog cannot be cancelled, so its positive button is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        // The real sleep and three seconds of looper time give any episode fetch a chance to land.
        // The adapter stays null and the play button invisible.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(((RecyclerView) activity.findViewById(R.id.episodeView)).getAdapter());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.playBtn).getVisibility());
        clickFor(activity, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());

        // Only Canada blocks it: in the US its episodes load.
        TestSupport.setRegion("US");
        // With waitEpisodes true this open only returns once the play button shows, which proves
        // the episodes loaded.
        open("1003", "港城密探", false, true);
    }

    @Test
    public void historyShowsContinueButtonOrOpensPlayerAtOnce() {
        // Stored history points at the second episode (vid v1002, name 第2集) at 125.5 s; the player
        // is expected to get index 1 and that exact time.
        Map<String, Object> history = new HashMap<>();
        history.put("n", "第2集");
        history.put("vid", "v1002");
        history.put("t", 125.5);
        history.put("pid", "1001");
        userDoc(signIn(), "history", "1001").set(history);

        DramaActivity activity = open("1001", "星河歲月", false, true);
        Button resume = activity.findViewById(R.id.continueBtn);
        assertEquals(View.VISIBLE, resume.getVisibility());
        assertEquals("繼續觀看 第2集", resume.getText().toString());
        Intent intent = clickFor(activity, resume);
        assertEquals(1, intent.getIntExtra("index", -1));
        assertEquals(125.5, intent.getDoubleExtra("time", -1), 0);
        assertEquals("1001", intent.getStringExtra("pid"));

        // Opened from history, the page starts the player itself and keeps the continue button
        // gone.
        DramaActivity fromHistory = open("1001", "星河歲月", true, true);
        Intent started = shadowOf(fromHistory).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("index", -1));
        assertEquals(125.5, started.getDoubleExtra("time", -1), 0);
        assertEquals(View.GONE, fromHistory.findViewById(R.id.continueBtn).getVisibility());
    }

    @Test
    public void heartAddsAndRemovesFavourite() {
        String uid = signIn();
        DramaActivity activity = open("1001", "星河歲月", false, true);
        clickFor(activity, activity.findViewById(R.id.favBtn));
        // The stored uri joins the pid with a name that differs from the title extra, and a
        // success toast follows.
        assertEquals("1001-Starry_Years", userDoc(uid, "favorite", "1001").get().getResult().get("uri"));
        assertEquals(activity.getString(R.string.msg_success_fav), ShadowToast.getTextOfLatestToast());

        // A new page reads the stored favourite, so its heart removes it.
        DramaActivity again = open("1001", "星河歲月", false, true);
        ImageView heart = again.findViewById(R.id.favBtn);
        assertEquals(R.drawable.icon_heart_full, shadowOf(heart.getDrawable()).getCreatedFromResId());
        clickFor(again, heart);
        assertFalse(userDoc(uid, "favorite", "1001").get().getResult().exists());
        assertEquals(activity.getString(R.string.msg_remove_fav), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heartOpensLoginWhenSignedOutAndRefusesOverLimit() {
        DramaActivity signedOut = open("1001", "星河歲月", false, true);
        Intent login = clickFor(signedOut, signedOut.findViewById(R.id.favBtn));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        String uid = signIn();
        // The limit is 2 and one favourite (1004) is already stored. Adding 1001 makes two, and
        // the later 1002 add is refused with a toast saying the list is full. The signed-out page
        // is only used to look up the preference key.
        prefs("generalPrefs").edit().putInt(signedOut.getString(R.string.savedFavLimit), 2).commit();
        userDoc(uid, "favorite", "1004").set(new HashMap<>());
        // One stored (under the limit of two) allows adding; two stored (the limit) refuse.
        for (String pid : new String[] {"1001", "1002"}) {
            DramaActivity activity = open(pid, "x", false, true);
            clickFor(activity, activity.findViewById(R.id.favBtn));
            assertEquals(pid.equals("1001"), userDoc(uid, "favorite", pid).get().getResult().exists());
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("收藏列表已滿"));
    }

    @Test
    public void failedInfoLeavesThePageAndItsHeartWorking() throws Exception {
        String uid = signIn();
        // The server is down while the page fetches its info, and finishBackgroundWork lets that
        // failure settle. The finally block restarts it, so the favourite write afterwards runs
        // with the server back up.
        TestSupport.stopServer();
        DramaActivity activity;
        try {
            activity = open("1001", "星河歲月", false, false);
            TestSupport.finishBackgroundWork();
        } finally {
            TestSupport.startServer();
        }
        clickFor(activity, activity.findViewById(R.id.favBtn));
        assertTrue(userDoc(uid, "favorite", "1001").get().getResult().exists());
    }

    @Test
    public void failedPlaylistIsAskedForAgainOnlyWhileThePageLives() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // A local server on a free port answers every request with 503 and no body. The
        // catalog.baseUrl property sends the page's catalog requests to it, and asked counts them.
        HttpServer catalog = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        catalog.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        catalog.start();
        System.setProperty("catalog.baseUrl", "http://localhost:" + catalog.getAddress().getPort() + "/");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DramaActivity.class).putExtra("playlistID", "1001");
            ActivityController<DramaActivity> page = Robolectric.buildActivity(DramaActivity.class, intent).setup();
            // Asked again after 2.5 s while the page is open.
            waitFor(() -> {
                // Each poll advances half a second of looper time until the second request
                // arrives.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return asked.get() == 2;
            });
            // After destroy, three rounds of real sleep plus 3 s of looper time leave room for
            // more retries, yet the count stays at 2.
            page.destroy();
            for (int i = 0; i < 3; i++) {
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
            assertEquals(2, asked.get());
        } finally {
            System.clearProperty("catalog.baseUrl");
            catalog.stop(0);
        }
    }
}
