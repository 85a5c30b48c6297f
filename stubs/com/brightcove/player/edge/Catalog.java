// Stand-in for the Brightcove SDK's Catalog: fetches video and playlist JSON from the local
// playback API on a background thread and calls the listener on the main thread.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Playlist;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base URL is read on every request from the system property "catalog.baseUrl" (ending in
 * "/"), default "http://localhost:18080/playback/v1/". Query parameters with a null value are
 * left out. onError gets the exception's toString when the fetch fails, the status is not 2xx
 * or the JSON does not parse.
 */
public class Catalog {
    /**
     * Requests in this stub go to a local server over plain HTTP, whereas the Brightcove Catalog
     * calls the Playback API over HTTPS.
     */
    private static final String DEFAULT_BASE_URL = "http://localhost:18080/playback/v1/";

    private final String accountId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The emitter and policyId are ignored in this stub. The Brightcove Catalog sends the policy
     * key with every Playback API request, but fetch here adds no header at all.
     */
    public Catalog(EventEmitter emitter, String accountId, String policyId) {
        this.accountId = accountId;
    }

    public void findVideoByID(String id, VideoListener listener) {
        findVideoByID(id, null, listener);
    }

    public void findVideoByID(String id, HttpRequestConfig config, VideoListener listener) {
        new Thread(() -> {
            try {
                Video video = Video.fromJson(fetch("videos/" + id, config, null));
                mainHandler.post(() -> listener.onVideo(video));
            } catch (IOException | JSONException e) {
                mainHandler.post(() -> listener.onError(e.toString()));
            }
        }).start();
    }

    public void findPlaylistByID(String id, HttpRequestConfig config, Map<String, String> params,
            PlaylistListener listener) {
        new Thread(() -> {
            try {
                Playlist playlist = Playlist.fromJson(fetch("playlists/" + id, config, params));
                mainHandler.post(() -> listener.onPlaylist(playlist));
            } catch (IOException | JSONException e) {
                mainHandler.post(() -> listener.onError(e.toString()));
            }
        }).start();
    }

    private JSONObject fetch(String path, HttpRequestConfig config, Map<String, String> params)
            throws IOException, JSONException {
        Map<String, String> query = new LinkedHashMap<>();
        if (config != null) {
            query.putAll(config.getQueryParameters());
        }
        if (params != null) {
            query.putAll(params);
        }
        StringBuilder url = new StringBuilder(System.getProperty("catalog.baseUrl", DEFAULT_BASE_URL))
                .append("accounts/").append(accountId).append('/').append(path);
        char separator = '?';
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            separator = '&';
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
