/*
 * Opens SearchResultActivity with a search type and value in the intent, against the content
 * server, with the region set to CA in setUp. search builds the screen and waits until the grid
 * holds the expected count. It then returns the toolbar title followed by the listed titles, so
 * one assertion checks both. Types 0, 1 and 2 are expected to give year, cast and genre titles
 * with region-blocked dramas dropped, and a stopped server must leave the grid empty.
 */
package com.talterio.encore.Activity;

import static com.talterio.encore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.talterio.encore.R;
import com.talterio.encore.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.ContentItem;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.setRegion("CA");
    }

    /** Starts a search and returns the toolbar title followed by the listed titles. */
    private List<String> search(int type, String value, int expected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("type", type).putExtra("value", value);
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.dramaGrid);
        // Waits for at least expected items, not exactly that many; any extra item still ends up
        // in the returned list and fails the comparison.
        waitFor(() -> grid.getAdapter().getCount() >= expected);
        List<String> shown = new ArrayList<>();
        shown.add(((Toolbar) activity.findViewById(R.id.categoryToolbar)).getTitle().toString());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((ContentItem) grid.getAdapter().getItem(i)).getTitle());
        }
        return shown;
    }

    @Test
    public void yearSearchListsDramasUnderItsTitle() {
        assertEquals(Arrays.asList("搜尋 年份 - 2019", "星河歲月", "江湖風雲"), search(0, "2019", 2));
    }

    @Test
    public void aFailedSearchListsNothing() throws Exception {
        // Stopped before the activity is built so its request fails; finally restarts the server
        // because it is shared by every test in the JVM.
        TestSupport.stopServer();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                    .putExtra("type", 0).putExtra("value", "2019");
            SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
            // Lets the failed request finish and its result reach the main looper, so the zero
            // count below reflects a finished failure rather than a pending request.
            TestSupport.finishBackgroundWork();
            assertEquals(0, ((GridView) activity.findViewById(R.id.dramaGrid)).getCount());
        } finally {
            TestSupport.startServer();
        }
    }

    @Test
    public void castAndGenreUseTheirUrlsAndDropRegionBlocked() {
        // 港城密探 (blocked in Canada) matches both searches.
        assertEquals(Arrays.asList("搜尋 演員 - 李美玲", "星河歲月"), search(1, "李美玲", 1));
        assertEquals(Arrays.asList("搜尋 類型 - 動作", "江湖風雲"), search(2, "動作", 1));
    }
}
