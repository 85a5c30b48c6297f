/*
 * Robolectric tests for tapping rows of the episode list. Every tap goes through tapRow, which
 * tells a dialog apart from a launch: if no new dialog appears, the tap should start the player,
 * and a dialog's message shows which check stopped it. Two tests open a DramaActivity through the
 * DramaActivityTest helpers, with preferences set beforehand. The last test builds an
 * EpisodeAdapter by hand inside a bare activity.
 */
package adapters;

import static com.talterio.encore.Activity.DramaActivityTest.clickFor;
import static com.talterio.encore.Activity.DramaActivityTest.open;
import static com.talterio.encore.Activity.DramaActivityTest.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talterio.encore.Activity.BCOVPlayerActivity;
import com.talterio.encore.Activity.DramaActivity;
import com.talterio.encore.R;
import com.talterio.encore.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import models.Episode;

@RunWith(RobolectricTestRunner.class)
public class EpisodeAdapterTest {
    @Before
    public void setUp() throws Exception {
        // The region is set to "CA" before each test, so every screen opens with the same region.
        TestSupport.startServer();
        TestSupport.setRegion("CA");
    }

    /** Lays out the list, taps row i and returns the message of the dialog it shows, or null. */
    private static String tapRow(RecyclerView list, int i) {
        // The 5000-pixel height lets every row be laid out as a child, so index i reaches row i;
        // rows outside the laid-out area would not exist as children.
        TestSupport.layOut(list, 1080, 5000);
        // Dialogs are compared by identity. Only a dialog created by this tap differs from the one
        // recorded here, so a dialog left over from an earlier tap still gives null.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.getChildAt(i).performClick();
        // Idling the main looper runs the work the click posted, such as showing a dialog or
        // starting an activity.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == before ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void tapStartsPlayerAtThatEpisode() {
        DramaActivity activity = open("1001", "星河歲月", false, true);
        assertNull(tapRow(activity.findViewById(R.id.episodeView), 2));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BCOVPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Index 2 together with a three-entry episodes extra shows that the player receives the
        // whole list and a position in it, not only the tapped episode.
        assertEquals(2, intent.getIntExtra("index", -1));
        assertEquals("1001", intent.getStringExtra("pid"));
        // The title extra is the drama name followed by the pid in parentheses.
        assertEquals("星河歲月(1001)", intent.getStringExtra("title"));
        assertEquals(3, ((List) intent.getSerializableExtra("episodes")).size());
    }

    @Test
    public void updateAndGeoFlagsShowDialogsInsteadOfPlaying() {
        // updateRequired is stored as a string, not a boolean. Both flags are set before the
        // screen opens.
        prefs("updateInfo").edit().putString("updateRequired", "true").commit();
        prefs("geoInfo").edit().putBoolean("geoCheckFailed", true).commit();
        DramaActivity activity = open("1001", "星河歲月", false, true);
        // The update check comes first.
        assertEquals(activity.getString(R.string.update_msg), tapRow(activity.findViewById(R.id.episodeView), 0));

        prefs("updateInfo").edit().putString("updateRequired", "false").commit();
        DramaActivity geo = open("1001", "星河歲月", false, true);
        assertEquals(geo.getString(R.string.geo_block_msg), tapRow(geo.findViewById(R.id.episodeView), 0));
        // A blocked tap starts no activity.
        assertNull(shadowOf(geo).getNextStartedActivity());
        // Confirming the geo dialog closes the drama screen.
        clickFor(geo, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(geo.isFinishing());
    }

    @Test
    public void notValidDramaShowsNotValidDialog() {
        // A plain Activity hosts the list, so no DramaActivity state is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<Episode> episodes = Collections.singletonList(new Episode("第1集", " ", "", "v1001"));
        // With these constructor arguments, tapping the only row gives the not-valid dialog
        // instead of a launch.
        list.setAdapter(new EpisodeAdapter(episodes, activity, "星河歲月", "Starry Years", "1001", false, false, "false", false));
        // The layout params match the size tapRow lays the list out at.
        activity.setContentView(list, new ViewGroup.LayoutParams(1080, 5000));
        assertEquals(activity.getString(R.string.msg_notvalid), tapRow(list, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
