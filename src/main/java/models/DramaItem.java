/*
 * Immutable drama record built from five strings. getName and getTitle both return name, and
 * getPoster and getImageKey both return the value passed as thumb, so the two getters in each pair
 * can be used interchangeably.
 */
package models;

public class DramaItem {
    private final String name, english, playlistId, thumb, key;

    public DramaItem(String name, String english, String playlistId, String thumb, String key) {
        this.name = name;
        this.english = english;
        this.playlistId = playlistId;
        this.thumb = thumb;
        this.key = key;
    }

    public String getName() { return name; }
    public String getTitle() { return name; }
    public String getPlaylistId() { return playlistId; }
    public String getPoster() { return thumb; }
    public String getImageKey() { return thumb; }
}
