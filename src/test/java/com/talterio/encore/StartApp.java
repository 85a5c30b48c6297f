/*
 * Builds MainActivity against a content server that is already running, since nothing here starts
 * one. It waits for the home rows, lays them out and prints each row's title, tile count and tile
 * names to standard output. If no server answers, waitFor times out after 15 seconds with an
 * AssertionError.
 */
package com.talterio.encore;

import static com.talterio.encore.TestSupport.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talterio.encore.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: launches MainActivity in Robolectric against the running content server
 * (see README) and prints the home rows and their tiles. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.categoryRow);
        // Like the home screen tests, the rows can only be laid out once the adapter has items.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        TestSupport.layOut(rows, 1080, 20000);
        System.out.println("Home screen:");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView title = row.findViewById(R.id.Movie_category);
            RecyclerView tiles = row.findViewById(R.id.Child_RV);
            // A row with no Movie_category title is printed as the carousel and its tiles are
            // skipped; without this check title.getText below would throw.
            if (title == null) {
                System.out.println("  [carousel]");
                continue;
            }
            // Laid out wide so that every tile becomes a child view and the printed count covers
            // the whole row.
            TestSupport.layOut(tiles, 20000, 1000);
            StringBuilder names = new StringBuilder();
            for (int t = 0; t < tiles.getChildCount(); t++) {
                TextView name = tiles.getChildAt(t).findViewById(R.id.movie_name);
                names.append(t == 0 ? "" : " | ").append(name.getText());
            }
            System.out.println("  " + title.getText() + " (" + tiles.getChildCount() + " tiles): " + names);
        }
    }
}
