/*
 * Immutable watch-history record. getDescription and getTitle both return programName, while
 * getName returns name. progress is a boxed Double that may be null, so a caller that unboxes it
 * must check for null first.
 */
package models;

public class HistoryEntry {
    private final String name, image, videoId, playlistId, programName;
    private final Double progress;

    public HistoryEntry(String name, String image, String videoId, String playlistId, String programName, Double progress) {
        this.name = name;
        this.image = image;
        this.videoId = videoId;
        this.playlistId = playlistId;
        this.programName = programName;
        this.progress = progress;
    }

    public String getName() { return name; }
    public String getDescription() { return programName; }
    public String getTitle() { return programName; }
    public String getImage() { return image; }
    public String getPlaylistId() { return playlistId; }
    public Double getProgress() { return progress; }
}
