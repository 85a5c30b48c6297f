/*
 * Immutable live-stream record of four strings: title, image, video id and ad config id. Each
 * getter returns its field unchanged.
 */
package models;

public class LiveVideo {
    private final String title, image, videoId, adConfigId;

    public LiveVideo(String title, String image, String videoId, String adConfigId) {
        this.title = title;
        this.image = image;
        this.videoId = videoId;
        this.adConfigId = adConfigId;
    }

    public String getTitle() { return title; }
    public String getImage() { return image; }
    public String getVideoId() { return videoId; }
    public String getAdConfigId() { return adConfigId; }
}
