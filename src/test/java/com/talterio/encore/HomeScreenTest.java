/*
 * Checks MainActivity's home page, a RecyclerView of rows built from the content server's layout
 * document: a carousel, a live channel row, then category rows. loadRows and tiles wait for
 * adapters and lay views out so child views exist, and assertDrama checks the intent a drama tile
 * starts. serve points the server at a temporary directory, and the After method drains background
 * work and clears that property, so each test starts from the plain document. Tests also cover
 * recreating the activity or the page's view, the tile limit per row, and failed requests that
 * leave the row list without an adapter.
 */
package com.talterio.encore;

import static android.os.Looper.getMainLooper;
import static com.talterio.encore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talterio.encore.Activity.BCOVLivePlayerActivity;
import com.talterio.encore.Activity.CategoryActivity;
import com.talterio.encore.Activity.DramaActivity;
import com.talterio.encore.Activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.fragments.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @BeforeClass
    public static void server() throws IOException {
        TestSupport.startServer();
    }

    @After
    public void servePlainData() throws Exception {
        // Drained before the property is cleared, so a request still running from this test reads
        // this test's documents and not the plain ones.
        TestSupport.finishBackgroundWork();
        // The stand-in reads its documents from this directory on every request.
        System.clearProperty("contentserver.dir");
    }

    @Test
    public void homeShowsCarouselLiveRowAndCategoryRowsThatOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = loadRows(activity);
        // Four rows: the carousel, the live row and the two category rows checked below.
        assertEquals(4, rows.getChildCount());

        // The carousel view's first child holds its pages; clicking the first page is expected to
        // open the first banner's drama with the banner image as thumb.
        ViewGroup carouselPages = (ViewGroup) ((ViewGroup) rows.getChildAt(0).findViewById(R.id.carouselView)).getChildAt(0);
        carouselPages.getChildAt(0).performClick();
        assertDrama(shadowOf(activity).getNextStartedActivity(), "星河歲月", "1001", "banner/1001.jpg");

        View live = rows.getChildAt(1);
        assertEquals("直播頻道", ((TextView) live.findViewById(R.id.Movie_category)).getText().toString());
        RecyclerView liveTiles = tiles(live);
        assertEquals(2, liveTiles.getChildCount());
        // Clicks the second tile rather than the first, so the extras show that each tile carries
        // its own channel.
        liveTiles.getChildAt(1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(BCOVLivePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("劇集台", player.getStringExtra("title"));
        assertEquals("live02", player.getStringExtra("videoId"));
        assertEquals("adcfg-drama", player.getStringExtra("adConfigId"));

        View hot = rows.getChildAt(2);
        assertEquals("熱播劇集", ((TextView) hot.findViewById(R.id.Movie_category)).getText().toString());
        RecyclerView hotTiles = tiles(hot);
        assertEquals(3, hotTiles.getChildCount());
        assertEquals("江湖風雲", ((TextView) hotTiles.getChildAt(1).findViewById(R.id.movie_name)).getText().toString());
        hotTiles.getChildAt(1).performClick();
        assertDrama(shadowOf(activity).getNextStartedActivity(), "江湖風雲", "1002", "poster/1002.jpg");

        View fresh = rows.getChildAt(3);
        assertEquals("最新上架", ((TextView) fresh.findViewById(R.id.Movie_category)).getText().toString());
        assertEquals(3, tiles(fresh).getChildCount());
        // The more button opens the whole category with source FromHome, which CategoryScreenTest
        // shows picks the home document.
        fresh.findViewById(R.id.more_btn).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("最新上架", more.getStringExtra("title"));
        assertEquals("new", more.getStringExtra("key"));
        assertEquals("FromHome", more.getStringExtra("source"));

        // The ad stand-in never loads an ad.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_ad).getVisibility());
    }

    @Test
    public void rowsShowAgainWhenThePageIsMadeAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Rotation: the activity and its pages are made again from their saved state.
        controller.recreate();
        // The rows must show again after recreate, where the page fragment is restored from saved
        // state and not freshly added.
        assertEquals(4, loadRows(controller.get()).getChildCount());

        // The page keeps its instance while its view is made again.
        FragmentManager pages = controller.get().getSupportFragmentManager();
        Fragment home = pages.getFragments().stream().filter(f -> f instanceof HomeFragment).findFirst().get();
        // Detaching and attaching destroys and recreates only the fragment's view while the
        // instance survives; the rows are expected to be filled again.
        pages.beginTransaction().detach(home).commitNow();
        pages.beginTransaction().attach(home).commitNow();
        assertEquals(4, loadRows(controller.get()).getChildCount());
    }

    @Test
    public void aRowShowsAtMostElevenTiles() throws Exception {
        JSONObject layout = plainLayout();
        JSONArray many = new JSONArray();
        // Thirteen hot entries; the hot row is expected to stop at eleven while the next row keeps
        // its three, so the limit is per row.
        for (int i = 0; i < 13; i++) {
            many.put(new JSONObject().put("n", "劇" + i).put("e", "Show " + i).put("p", "poster/" + i + ".jpg").put("pid", "9" + i));
        }
        layout.put("hot", many);
        serve(layout.toString());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = loadRows(activity);
        // Counts adapter items rather than child views, because only tiles that fit in the
        // laid-out width become children.
        assertEquals(11, tiles(rows.getChildAt(2)).getAdapter().getItemCount());
        assertEquals(3, tiles(rows.getChildAt(3)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedRequestLeavesNoRows() throws Exception {
        // Server error: the stand-in answers 500 when it has no layout document.
        serve(null);
        // The empty directory has no layout.json, so the server answers with an error, and the row
        // list must end up with no adapter at all.
        assertNull(homeAfterRequests().getAdapter());
        System.clearProperty("contentserver.dir");

        // No connection: the stand-in is down.
        TestSupport.stopServer();
        try {
            // A refused connection must leave the adapter unset just like an error answer.
            assertNull(homeAfterRequests().getAdapter());
        } finally {
            TestSupport.startServer();
        }
    }

    /** Starts MainActivity with the pages' background fetches run in place, so their results are in. */
    private static RecyclerView homeAfterRequests() {
        // Runs AsyncTasks on the calling thread so each request ends inside setup; idling the main
        // looper then delivers whatever was posted, so a null adapter means none was set rather
        // than one still pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.categoryRow);
    }

    private static JSONObject plainLayout() throws Exception {
        // Starts from the document the server normally serves, so a test can replace one key and
        // keep the rest as it is.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/contentserver/layout.json")), StandardCharsets.UTF_8));
    }

    /** Makes the stand-in serve this layout document (none: an error answer) until the test ends. */
    private static void serve(String layout) throws IOException {
        Path dir = Files.createTempDirectory("layout");
        // With null no file is written and the directory stays empty, which gives the error
        // answer.
        if (layout != null) Files.write(dir.resolve("layout.json"), layout.getBytes(StandardCharsets.UTF_8));
        // Stays set for the rest of the test until the After method clears it.
        System.setProperty("contentserver.dir", dir.toString());
    }

    private static RecyclerView loadRows(MainActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.categoryRow);
        // The rows can only be laid out once the adapter exists and has items; laying out earlier
        // would produce no rows.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The 20000-pixel height makes every row a child view; a screen-sized height would leave
        // the lower rows unmade and getChildAt(3) null.
        TestSupport.layOut(rows, 1080, 20000);
        return rows;
    }

    private static RecyclerView tiles(View row) {
        RecyclerView tiles = row.findViewById(R.id.Child_RV);
        // The 20000-pixel width does the same for a horizontal row, so all of its tiles become
        // children.
        TestSupport.layOut(tiles, 20000, 1000);
        return tiles;
    }

    private static void assertDrama(Intent intent, String title, String playlistId, String thumb) {
        assertEquals(DramaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(playlistId, intent.getStringExtra("playlistID"));
        assertEquals(thumb, intent.getStringExtra("thumb"));
    }
}
