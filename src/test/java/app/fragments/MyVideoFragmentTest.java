/*
 * Robolectric tests for the My videos page in MainActivity, plus shared helpers that
 * AccountFragmentTest imports. Tests seed Firestore documents, open a fresh MainActivity, swipe to
 * page 4 and read the grid through cells, which joins one text view per row with "|". The tab
 * buttons swap the grid's adapter. While signed out, the personal tabs start LoginActivity
 * instead, and after signUp the same taps open DramaActivity with extras taken from the tapped
 * document. started and tap take the next launched activity and check its class.
 */
package app.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.*;
import com.talterio.encore.Activity.*;
import com.talterio.encore.R;
import com.talterio.encore.TestSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.HashMap;
import java.util.Map;

import adapters.*;

@RunWith(RobolectricTestRunner.class)
public class MyVideoFragmentTest {
    /**
     * Shared Firestore instance; the tests write under exclusive and under user/<uid>.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private MainActivity activity;
    private View page;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.finishBackgroundWork();
        FirebaseAuth.getInstance().signOut();
        // exclusive is a single collection for all users, so its documents are deleted after each
        // test; per-user data lives under a fresh uid and needs no cleanup.
        for (String id : new String[]{"x1", "x2", "x3"}) db.collection("exclusive").document(id).delete();
    }

    /**
     * Builds a map from alternating key and value arguments; for example, doc("n", "A", "s", 1)
     * gives {n=A, s=1}. A repeated key keeps its last value, an odd argument count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    static Map<String, Object> doc(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Creates a user with a unique email built from System.nanoTime. The uid is read straight
     * after the call, not from the returned task, so this relies on the new user already being
     * current. That user stays signed in until signOut.
     */
    static String signUp() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("u" + System.nanoTime() + "@test.example", "secret1");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    // Swipes to My videos (page 4) as a user would.
    static View showMyVideo(MainActivity activity) {
        // Idling first lets MainActivity finish creating its pager fragments before the page
        // changes.
        shadowOf(getMainLooper()).idle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4);
        shadowOf(getMainLooper()).idle();
        // Every page is kept alive, so MyVideoFragment should already be in the manager; an
        // AssertionError means it is not.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof MyVideoFragment) return f.getView();
        throw new AssertionError();
    }

    static <T extends View> T laidOut(T v) {
        return TestSupport.layOut(v, 1080, 5000);
    }

    /**
     * Each call builds a new MainActivity and replaces the activity and page that the helpers
     * below use.
     */
    private GridView show() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = showMyVideo(activity);
        return page.findViewById(R.id.gridView);
    }

    /**
     * Lays the list out first so its rows exist as children, then joins the text of view id in
     * each row with "|". For example, rows A, B, C give "A|B|C", and an empty list gives "". A row
     * with no TextView under that id fails with a cast or null error.
     */
    static String cells(android.view.ViewGroup list, int id) {
        laidOut(list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(i == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
        return s.toString();
    }

    private Intent started(Class<?> screen) {
        // Consumes the next started intent; if nothing was started, it is null and the class check
        // throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private Intent tap(GridView grid, int row, Class<?> screen) {
        // Passes the row's view as the clicked view with id 0; the launch that results must be of
        // the given screen.
        grid.performItemClick(grid.getChildAt(row), row, 0);
        return started(screen);
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        // Idling after the click lets work posted by it, such as an adapter change, run before the
        // assertions.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void visibleListsExclusiveNewestFirstAndSignedOutTabsAskForSignIn() {
        // The s values 1, 3 and 2 produce the order B, C, A, so the exclusive list is sorted by s,
        // highest first.
        db.collection("exclusive").document("x1").set(doc("n", "A", "i", "1.jpg", "s", 1));
        db.collection("exclusive").document("x2").set(doc("n", "B", "i", "2.jpg", "s", 3));
        db.collection("exclusive").document("x3").set(doc("n", "C", "i", "3.jpg", "s", 2));
        GridView grid = show();
        // The exclusive list is the page's starting tab.
        assertTrue(grid.getAdapter() instanceof FeatureHistoryAdapter);
        assertEquals("B|C|A", cells(grid, R.id.dramaName));
        // A second tap before the first answer still lists each drama once.
        page.findViewById(R.id.exclusive_button).performClick();
        // The first click is not idled, so both requests are pending together.
        click(R.id.exclusive_button);
        assertEquals("B|C|A", cells(grid, R.id.dramaName));

        // While signed out, tapping an exclusive drama opens LoginActivity.
        tap(grid, 0, LoginActivity.class);
        ListAdapter exclusive = grid.getAdapter();
        for (int id : new int[]{R.id.fav_button, R.id.history_button, R.id.account_button}) {
            click(id);
            started(LoginActivity.class);
        }
        // The personal tabs start LoginActivity without changing the grid's adapter or revealing
        // the account page.
        assertSame(exclusive, grid.getAdapter());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.accountView).getVisibility());

        signUp();
        // After sign-up the same row opens the drama: title comes from n, playlistID is the
        // document id x2, and thumb comes from i.
        Intent open = tap(grid, 0, DramaActivity.class);
        assertEquals("B", open.getStringExtra("title"));
        assertEquals("x2", open.getStringExtra("playlistID"));
        assertEquals("2.jpg", open.getStringExtra("thumb"));
    }

    @Test
    public void signedInTabsShowTheUsersData() {
        DocumentReference user = db.collection("user").document(signUp());
        // Favourites with d values 100 and 200 are listed as Winds, Starry, so they are sorted by
        // d, highest first; the playlist id is the document id.
        user.collection("favorite").document("1001").set(doc("n", "Starry", "i", "a.jpg", "d", 100));
        user.collection("favorite").document("1002").set(doc("n", "Winds", "i", "b.jpg", "d", 200));
        CollectionReference history = user.collection("history");
        // History dates 10 and 20 put Ep2 first, so history is sorted by date, newest first; the
        // description column shows p.
        history.document("h1").set(doc("n", "Ep1", "p", "Starry", "pid", "1001", "t", 300, "d", 1200, "date", 10));
        history.document("h2").set(doc("n", "Ep2", "p", "Winds", "pid", "1002", "d", 2400, "date", 20));
        GridView grid = show();

        click(R.id.fav_button);
        assertTrue(grid.getAdapter() instanceof VideoFeatureAdapter);
        assertEquals("Winds|Starry", cells(grid, R.id.dramaName));
        assertEquals("1002", tap(grid, 0, DramaActivity.class).getStringExtra("playlistID"));

        click(R.id.history_button);
        assertTrue(grid.getAdapter() instanceof HistoryAdapter);
        assertEquals("Ep2|Ep1", cells(grid, R.id.episode_name));
        assertEquals("Winds|Starry", cells(grid, R.id.episode_description));
        assertEquals(0f, weight(grid, 0), 1e-6);    // no "t"
        assertEquals(0.25f, weight(grid, 1), 1e-6); // 300 of 1200 s
        // Row 1 is Ep1: title comes from p and playlistID from pid, not from the document id, and
        // fromHistory is set.
        Intent hist = tap(grid, 1, DramaActivity.class);
        assertEquals("Starry", hist.getStringExtra("title"));
        assertEquals("1001", hist.getStringExtra("playlistID"));
        assertTrue(hist.getBooleanExtra("fromHistory", false));
    }

    private float weight(GridView grid, int row) {
        // The width of the progress bar is a LinearLayout weight equal to the watched fraction
        // t/d; the cast needs the bar's parent to be a LinearLayout.
        return ((LinearLayout.LayoutParams) grid.getChildAt(row).findViewById(R.id.episode_progress).getLayoutParams()).weight;
    }

    @Test
    public void eventButtonOpensTheEventWithTheUid() {
        // Stored before the activity opens, so the page reads these values when it is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("generalPrefs", 0).edit()
                .putString("savedEventName", "Event").putString("savedEventURL", "https://ev.example/e?l=zh").commit();
        String uid = signUp();
        show();
        TextView button = page.findViewById(R.id.event_btn);
        assertEquals("Event", button.getText().toString());
        button.performClick();
        Intent web = started(WebActivity.class);
        // The uid is appended with & because the saved URL already carries a query string.
        assertEquals("https://ev.example/e?l=zh&uid=" + uid, web.getStringExtra("url"));
    }
}
