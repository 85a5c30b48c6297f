/*
 * Checks the live channel page. MainActivity's third pager page fills a grid from the content
 * server, and clicking a channel starts BCOVLivePlayerActivity with the channel's title, video id
 * and ad configuration id. The server is started once for the class, and background work is
 * drained after each test.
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

import com.talterio.encore.Activity.BCOVLivePlayerActivity;
import com.talterio.encore.Activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ChannelScreenTest {
    @After
    public void finishBackgroundWork() throws Exception {
        TestSupport.finishBackgroundWork();
    }

    @BeforeClass
    public static void server() throws IOException {
        TestSupport.startServer();
    }

    @Test
    public void channelPageListsChannelsThatOpenTheLivePlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView channels = main.findViewById(R.id.channel_grid);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Checks for the adapter first because it stays null until the fetch ends; the served
        // document is expected to hold exactly two channels.
        waitFor(() -> channels.getAdapter() != null && channels.getCount() == 2);
        // Without this measure and layout pass the grid makes no child views, so getChildAt(0)
        // would be null.
        TestSupport.layOut(channels, 1080, 4000);
        View news = channels.getChildAt(0);
        assertEquals("新聞台", ((TextView) news.findViewById(R.id.channel_name)).getText().toString());
        channels.performItemClick(news, 0, 0);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(BCOVLivePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("新聞台", player.getStringExtra("title"));
        assertEquals("live01", player.getStringExtra("videoId"));
        assertEquals("adcfg-news", player.getStringExtra("adConfigId"));
    }
}
