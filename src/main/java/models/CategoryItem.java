/*
 * Immutable category entry holding a title, a thumbnail string and a playlist id. All three are
 * fixed at construction and returned unchanged.
 */
package models;

public class CategoryItem {
    private final String title, thumb, playlistId;

    public CategoryItem(String title, String thumb, String playlistId) {
        this.title = title;
        this.thumb = thumb;
        this.playlistId = playlistId;
    }

    public String getTitle() { return title; }
    public String getThumb() { return thumb; }
    public String getPlaylistId() { return playlistId; }
}
