/*
 * Follows a social link from MainActivity's fourth pager page to WebActivity. The link list is
 * filled from the content server, and the test clicks one item. It then builds WebActivity from
 * the started intent and checks that the web screen's title and the WebView's last loaded URL
 * match the intent's extras. The server starts once for the class, and background work is drained
 * after each test.
 */
package com.talterio.encore;

import static com.talterio.encore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talterio.encore.Activity.MainActivity;
import com.talterio.encore.Activity.WebActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SocialScreenTest {
    @After
    public void finishBackgroundWork() throws Exception {
        TestSupport.finishBackgroundWork();
    }

    @BeforeClass
    public static void server() throws IOException {
        TestSupport.startServer();
    }

    @Test
    public void socialPageOpensALinkInTheWebScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView links = main.findViewById(R.id.socialListView);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // No null check on the adapter is needed: ListView.getCount returns 0 while there is no
        // adapter, so the wait simply goes on.
        waitFor(() -> links.getCount() == 3);
        // Laid out so the list makes child views for getChildAt(1); the tall height leaves room
        // for all three links.
        TestSupport.layOut(links, 1080, 4000);
        View instagram = links.getChildAt(1);
        assertEquals("Instagram", ((TextView) instagram.findViewById(R.id.social_name)).getText().toString());
        // The position passed with the view selects the second link, whose name was just checked.
        links.performItemClick(instagram, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://instagram.example.com/encore", open.getStringExtra("url"));
        assertEquals("Instagram", open.getStringExtra("title"));

        // Built from the very intent captured from MainActivity, so the extras reach the web
        // screen the same way they would in the app.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertEquals("Instagram", ((TextView) web.findViewById(R.id.webTitle)).getText().toString());
        WebView page = web.findViewById(R.id.webView);
        assertEquals("https://instagram.example.com/encore", shadowOf(page).getLastLoadedUrl());
    }
}
