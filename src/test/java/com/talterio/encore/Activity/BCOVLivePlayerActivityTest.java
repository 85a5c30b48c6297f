/*
 * Robolectric tests for the live player screen, launched with videoId and adConfigId extras. The
 * first test follows a stream to playback, then through an error to an automatic retry. The second
 * points the catalog.baseUrl system property at a local HttpServer. It records the catalog
 * request, checks which source is prepared, and checks that a failed lookup is only logged.
 * prepared reads the ExoPlayer's current media item, which is null when nothing was prepared.
 */
package com.talterio.encore.Activity;

import static android.os.Looper.getMainLooper;
import static com.talterio.encore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.view.BaseVideoView;
import com.google.android.exoplayer2.MediaItem;
import com.sun.net.httpserver.HttpServer;
import com.talterio.encore.R;
import com.talterio.encore.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BCOVLivePlayerActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static BaseVideoView launch(String videoId, String adConfigId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCOVLivePlayerActivity.class)
                .putExtra("videoId", videoId).putExtra("adConfigId", adConfigId);
        return Robolectric.buildActivity(BCOVLivePlayerActivity.class, intent).setup().get()
                .findViewById(R.id.brightcove_video_view);
    }

    private static MediaItem prepared(BaseVideoView view) {
        // Reaches the ExoPlayer behind the view's display; the cast needs the display to be an
        // ExoPlayerVideoDisplayComponent.
        return ((ExoPlayerVideoDisplayComponent) view.getVideoDisplay()).getExoPlayer().getCurrentMediaItem();
    }

    @Test
    public void playsChannelStreamTaggedWithUuidAndRetriesAfterError() {
        BaseVideoView view = launch("live01", "adcfg-news");
        // Playback starts asynchronously, so the test waits until the view reports that it is
        // playing.
        waitFor(view::isPlaying);
        // No Google Play services here: the advertising id is null.
        assertEquals("http://localhost:18080/hls/live01.m3u8?uuid=null",
                prepared(view).playbackProperties.uri.toString());

        // An error event stops playback at once.
        view.getEventEmitter().emit("error");
        assertFalse(view.isPlaying());
        // Still stopped at 1499 ms and playing again at 1500 ms, so the retry fires exactly 1500
        // ms after the error.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertFalse(view.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(view.isPlaying());
    }

    @Test
    public void asksCatalogWithAdConfigIdAndUsesFirstHlsSource() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            // The handler runs on server threads, so additions to asked are synchronized.
            synchronized (asked) {
                asked.add(uri);
            }
            // Every request gets this body: an MP4 source followed by two HLS sources, in that
            // order.
            byte[] body = ("{\"id\":\"live02\",\"duration\":0,\"sources\":["
                    + "{\"src\":\"http://cdn.example/live02.mp4\",\"type\":\"video/mp4\"},"
                    + "{\"src\":\"http://cdn.example/first.m3u8\",\"type\":\"application/x-mpegURL\"},"
                    + "{\"src\":\"http://cdn.example/second.m3u8\",\"type\":\"application/x-mpegURL\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            // Any URI containing "missing" gets a 404 with the same body, which drives the error
            // path.
            exchange.sendResponseHeaders(uri.contains("missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The previous value is kept so the finally block can restore it, or clear the property if
        // there was none, leaving other tests unaffected.
        String baseUrl = System.getProperty("catalog.baseUrl");
        System.setProperty("catalog.baseUrl", "http://localhost:" + server.getAddress().getPort() + "/playback/v1/");
        try {
            BaseVideoView view = launch("live02", "adcfg-drama");
            waitFor(view::isPlaying);
            // The first request names the video id in its path and passes the adConfigId extra as
            // ad_config_id.
            assertEquals("/playback/v1/accounts/1000002/videos/live02?ad_config_id=adcfg-drama", asked.get(0));
            // The MP4 entry is skipped and the first HLS source is used, with the uuid parameter
            // appended.
            assertEquals("http://cdn.example/first.m3u8?uuid=null", prepared(view).playbackProperties.uri.toString());

            // A catalog error is only logged: nothing is added or prepared.
            BaseVideoView failed = launch("missing", "adcfg-drama");
            // The failure shows up only as a log line under this tag that begins with "Error - ".
            waitFor(() -> ShadowLog.getLogsForTag("BCOVLivee").stream().anyMatch(l -> l.msg.startsWith("Error - ")));
            assertFalse(failed.isPlaying());
            assertNull(prepared(failed));
        } finally {
            server.stop(0);
            if (baseUrl == null) {
                System.clearProperty("catalog.baseUrl");
            } else {
                System.setProperty("catalog.baseUrl", baseUrl);
            }
        }
    }
}
