// Stand-in for the Brightcove SDK's Video, built from the playback API's video JSON.
package com.brightcove.player.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Properties: "id", "name" (when given), "duration" (Integer ms, 0 when missing), "thumbnail"
 * (when given), "customFields" (Map), "cuePoints" (List<Integer> of ms), "captionLanguages"
 * (List<String> from text_tracks' srclang) and "audioTracks" (List<String>); the lists may be
 * empty.
 */
public class Video {
    private final Map<String, Object> properties;
    private final SourceCollection hlsSources;

    private Video(Map<String, Object> properties, SourceCollection hlsSources) {
        this.properties = properties;
        this.hlsSources = hlsSources;
    }

    public static Video fromJson(JSONObject json) throws JSONException {
        Map<String, Object> properties = new HashMap<>();
        properties.put("id", json.getString("id"));
        if (!json.isNull("name")) {
            properties.put("name", json.getString("name"));
        }
        properties.put("duration", json.optInt("duration", 0));
        if (!json.isNull("thumbnail")) {
            properties.put("thumbnail", json.getString("thumbnail"));
        }

        Map<String, Object> customFields = new HashMap<>();
        JSONObject fields = json.optJSONObject("custom_fields");
        if (fields != null) {
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                customFields.put(key, fields.get(key));
            }
        }
        properties.put("customFields", customFields);

        List<Integer> cuePoints = new ArrayList<>();
        JSONArray cues = json.optJSONArray("cue_points");
        for (int i = 0; cues != null && i < cues.length(); i++) {
            cuePoints.add((int) Math.round(cues.getJSONObject(i).getDouble("time") * 1000));
        }
        properties.put("cuePoints", cuePoints);

        List<String> captionLanguages = new ArrayList<>();
        JSONArray textTracks = json.optJSONArray("text_tracks");
        for (int i = 0; textTracks != null && i < textTracks.length(); i++) {
            captionLanguages.add(textTracks.getJSONObject(i).getString("srclang"));
        }
        properties.put("captionLanguages", captionLanguages);

        List<String> audioTracks = new ArrayList<>();
        JSONArray audio = json.optJSONArray("audio_tracks");
        for (int i = 0; audio != null && i < audio.length(); i++) {
            audioTracks.add(audio.getString(i));
        }
        properties.put("audioTracks", audioTracks);

        Set<Source> hls = new LinkedHashSet<>();
        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            String src = source.getString("src");
            if ("application/x-mpegURL".equals(source.optString("type")) || src.endsWith(".m3u8")) {
                hls.add(new Source(src));
            }
        }
        return new Video(properties, new SourceCollection(hls));
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /** The thumbnail URL, or null when the JSON has none. */
    public String getThumbnail() {
        return (String) properties.get("thumbnail");
    }

    /** Only HLS exists here; the collection is empty when the video has no HLS source. */
    public SourceCollection getSourceCollectionByDeliveryType(DeliveryType type) {
        // The delivery type is ignored here, so every type gets the same HLS collection, whereas
        // the Brightcove SDK returns the sources of the delivery type asked for.
        return hlsSources;
    }
}
