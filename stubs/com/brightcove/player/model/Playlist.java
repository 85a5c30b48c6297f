// Stand-in for the Brightcove SDK's Playlist, built from the playback API's playlist JSON.
package com.brightcove.player.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Playlist {
    private final List<Video> videos;

    private Playlist(List<Video> videos) {
        this.videos = videos;
    }

    public static Playlist fromJson(JSONObject json) throws JSONException {
        List<Video> videos = new ArrayList<>();
        JSONArray array = json.optJSONArray("videos");
        for (int i = 0; array != null && i < array.length(); i++) {
            videos.add(Video.fromJson(array.getJSONObject(i)));
        }
        return new Playlist(videos);
    }

    public int getCount() {
        return videos.size();
    }

    public List<Video> getVideos() {
        return videos;
    }
}
