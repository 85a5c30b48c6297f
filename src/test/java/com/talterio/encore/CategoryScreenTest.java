/*
 * Follows the category path through the app. MainActivity's second pager page lists categories, a
 * category opens CategoryActivity with title, key and source extras, and a drama there opens
 * DramaActivity. A second test builds CategoryActivity directly for several combinations of
 * region, source and key. It shows that the source picks which server document is read, that the
 * region drops blocked dramas, and that a stopped server gives an empty list. The server starts
 * once for the class, and the After method drains background work so no late result lands in the
 * next test.
 */
package com.talterio.encore;

import static com.talterio.encore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talterio.encore.Activity.CategoryActivity;
import com.talterio.encore.Activity.DramaActivity;
import com.talterio.encore.Activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {
    @After
    public void finishBackgroundWork() throws Exception {
        TestSupport.finishBackgroundWork();
    }

    @BeforeClass
    public static void server() throws IOException {
        TestSupport.startServer();
    }

    @Test
    public void categoryPageOpensACategoryWhoseDramasOpenTheirPage() {
        TestSupport.setRegion("CA");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView categories = main.findViewById(R.id.category_grid);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // The adapter is only set once the category fetch ends, so it is checked for null before
        // the count; the served document is expected to hold three categories.
        waitFor(() -> categories.getAdapter() != null && categories.getCount() == 3);
        // A GridView makes no child views without a measure and layout pass, so getChildAt would
        // return null without this call.
        TestSupport.layOut(categories, 1080, 4000);
        View action = categories.getChildAt(1);
        assertEquals("動作劇", ((TextView) action.findViewById(R.id.categoryTitle)).getText().toString());
        // Passes the view together with position 1, so the click resolves to the second category,
        // the one checked above.
        categories.performItemClick(action, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("動作劇", open.getStringExtra("title"));
        assertEquals("action", open.getStringExtra("key"));
        assertEquals("FromCategory", open.getStringExtra("source"));

        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
        GridView dramas = category.findViewById(R.id.dramaGrid);
        waitFor(() -> dramas.getCount() > 0);
        // Laid out again because this is a new grid in another activity; the tall height leaves
        // room for every drama.
        TestSupport.layOut(dramas, 1080, 4000);
        // 港城密探 (1003) is blocked in Canada.
        assertEquals(1, dramas.getCount());
        View show = dramas.getChildAt(0);
        assertEquals("Winds of the Jianghu", ((TextView) show.findViewById(R.id.dramaName)).getText().toString());
        dramas.performItemClick(show, 0, 0);
        Intent drama = shadowOf(category).getNextStartedActivity();
        assertEquals(DramaActivity.class.getName(), drama.getComponent().getClassName());
        assertEquals("Winds of the Jianghu", drama.getStringExtra("title"));
        assertEquals("1002", drama.getStringExtra("playlistID"));
        assertEquals("poster/1002.jpg", drama.getStringExtra("thumb"));
    }

    @Test
    public void sourcePicksTheDocumentAndTheRegionFiltersShows() throws IOException {
        // Background fetches run in place, so each screen has its answer once set up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // US lists all three hot dramas and CA only two, because one of them is blocked in Canada.
        assertEquals(3, listed("US", "FromHome", "hot"));
        assertEquals(2, listed("CA", "FromHome", "hot"));
        assertEquals(3, listed("US", "FromCategory", "modern"));
        // Each key is only in its own document.
        assertEquals(0, listed("US", "FromHome", "modern"));
        assertEquals(0, listed("US", "FromCategory", "hot"));
        // With the stand-in down, neither source lists anything.
        TestSupport.stopServer();
        try {
            // With the executor running in place, the failed request is already over when setup
            // returns, so this zero is final and not pending.
            assertEquals(0, listed("US", "FromHome", "hot"));
            assertEquals(0, listed("US", "FromCategory", "modern"));
        } finally {
            TestSupport.startServer();
        }
    }

    /**
     * Builds the screen with a placeholder title and reads the grid count as soon as setup
     * returns. This relies on the in-place executor set by the caller; otherwise the count could
     * be read before the fetch ends.
     */
    private static int listed(String region, String source, String key) {
        TestSupport.setRegion(region);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("title", "t").putExtra("key", key).putExtra("source", source);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        return ((GridView) activity.findViewById(R.id.dramaGrid)).getCount();
    }
}
