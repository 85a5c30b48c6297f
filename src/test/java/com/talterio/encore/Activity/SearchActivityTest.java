/*
 * Drives SearchActivity under Robolectric against the content server, with the user's region saved
 * before each activity is built. start waits until the grid holds the loaded catalogue. Each test
 * then enters a query, submits it with the search button or the Enter key, and reads the grid's
 * titles back through titles. The tests cover region filtering, a tile that opens DramaActivity
 * and finishes the search screen, a playlist listed under two keys showing once, the empty-result
 * text, and matching that ignores case.
 */
package com.talterio.encore.Activity;

import static com.talterio.encore.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talterio.encore.R;
import com.talterio.encore.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.DramaItem;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Before
    public void setUp() throws Exception {
        // startServer only starts a server when none is recorded, so calling it before every test
        // is cheap, and it brings back a server that an earlier test stopped.
        TestSupport.startServer();
    }

    private SearchActivity start(String region) {
        // Saved before the activity is built so its first catalogue load already sees the region;
        // the CA and US tests differ only in this value.
        TestSupport.setRegion(region);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.searchResultGrid);
        // Blocks until the catalogue answer has reached the adapter, for up to waitFor's 15
        // seconds, so later searches filter a loaded catalogue rather than an empty one.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * Reads titles straight from the adapter rather than from child views, so no layout pass is
     * needed; the cast assumes every item is a DramaItem.
     */
    private static List<String> titles(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((DramaItem) grid.getAdapter().getItem(i)).getTitle());
        }
        return names;
    }

    @Test
    public void catalogueFillsGridAndSearchOpensDrama() {
        SearchActivity activity = start("CA");
        GridView grid = activity.findViewById(R.id.searchResultGrid);
        // 港城密探 is blocked in Canada.
        assertEquals(Arrays.asList("星河歲月", "錦繡年華", "江湖風雲", "天涯故人"), titles(grid));

        ((EditText) activity.findViewById(R.id.inputSearch)).setText("星河");
        activity.findViewById(R.id.searchBtn).performClick();
        assertEquals(Arrays.asList("星河歲月"), titles(grid));

        // A null view and id 0 are enough here: the assertions expect position 0 alone to decide
        // which drama is opened and which extras it carries.
        grid.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DramaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("星河歲月", started.getStringExtra("title"));
        assertEquals("1001", started.getStringExtra("playlistID"));
        assertEquals("poster/1001.jpg", started.getStringExtra("thumb"));
        // After handing off to DramaActivity, the search screen is expected to finish itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enterListsEachPlaylistOnceAndNoMatchShowsEmptyText() {
        // In the US 港城密探 is allowed; the catalogue lists it under two keys.
        SearchActivity activity = start("US");
        GridView grid = activity.findViewById(R.id.searchResultGrid);
        EditText input = activity.findViewById(R.id.inputSearch);
        TextView empty = activity.findViewById(R.id.emptyText);

        input.setText("港城");
        // Only an ACTION_DOWN Enter event is sent, and it is expected to submit the query the same
        // way the search button does.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // One entry although the catalogue lists this drama under two keys, so the results are
        // expected to be kept unique per playlist.
        assertEquals(Arrays.asList("港城密探"), titles(grid));
        // While results are shown, the empty text holds a single space rather than being blank or
        // showing the empty-search message.
        assertEquals(" ", empty.getText().toString());

        input.setText("no such drama");
        activity.findViewById(R.id.searchBtn).performClick();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.empty_search), empty.getText().toString());
    }

    @Test
    public void searchIgnoresCase() throws Exception {
        // A catalogue of the test's own, served by the stand-in, with titles in Latin letters; the
        // first drama's id "19" holds the second one's id "9".
        Path dir = Files.createTempDirectory("catalogue");
        // Both items share key "k" and differ only in title and pid, so the assertion below shows
        // that neither is dropped as a duplicate.
        Files.write(dir.resolve("search.json"), ("{\"k\":[{\"n\":\"Love In Paris\",\"e\":\"\",\"p\":\"q.jpg\","
                + "\"pid\":\"19\",\"k\":\"k\",\"bc\":0,\"bu\":0},{\"n\":\"Love In HK\",\"e\":\"\",\"p\":\"p.jpg\","
                + "\"pid\":\"9\",\"k\":\"k\",\"bc\":0,\"bu\":0}]}").getBytes(StandardCharsets.UTF_8));
        // Set before the activity starts so that its first catalogue request already reads this
        // document.
        System.setProperty("contentserver.dir", dir.toString());
        try {
            SearchActivity activity = start("US");
            ((EditText) activity.findViewById(R.id.inputSearch)).setText("lOVE iN");
            // "lOVE iN" has the opposite case of the titles in every letter, so both stay listed
            // only if matching ignores case.
            activity.findViewById(R.id.searchBtn).performClick();
            assertEquals(Arrays.asList("Love In Paris", "Love In HK"), titles(activity.findViewById(R.id.searchResultGrid)));
        } finally {
            // Cleared even when the assertion fails, so later tests get the normal catalogue
            // again.
            System.clearProperty("contentserver.dir");
        }
    }
}
