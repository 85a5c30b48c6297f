/*
 * Immutable episode of four strings. It implements Serializable so a list of episodes can be
 * passed as an intent extra, as the player launch does; getName and getTitle both return title.
 */
package models;

import java.io.Serializable;

public class Episode implements Serializable {
    private final String title, description, image, videoId;

    public Episode(String title, String description, String image, String videoId) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.videoId = videoId;
    }

    public String getName() { return title; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getImage() { return image; }
    public String getVideoId() { return videoId; }
}
