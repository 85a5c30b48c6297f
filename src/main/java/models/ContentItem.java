/*
 * Immutable content entry of four strings. Two pairs of getters share one field each: getName and
 * getTitle both return name, and getThumb and getPoster both return thumb, so callers may use
 * either getter of a pair.
 */
package models;

public class ContentItem {
    private final String name, videoId, playlistId, thumb;

    public ContentItem(String name, String videoId, String playlistId, String thumb) {
        this.name = name;
        this.videoId = videoId;
        this.playlistId = playlistId;
        this.thumb = thumb;
    }

    public String getName() { return name; }
    public String getTitle() { return name; }
    public String getVideoId() { return videoId; }
    public String getPlaylistId() { return playlistId; }
    public String getThumb() { return thumb; }
    public String getPoster() { return thumb; }
}
