/*
 * Immutable channel record built from five strings. getImageUrl returns the value passed as
 * banner, and name, video id and ad config id come back under matching getters.
 */
package models;

public class Channel {
    private final String name, feed, banner, videoId, adConfigId;

    public Channel(String name, String feed, String banner, String videoId, String adConfigId) {
        this.name = name;
        this.feed = feed;
        this.banner = banner;
        this.videoId = videoId;
        this.adConfigId = adConfigId;
    }

    public String getName() { return name; }
    public String getImageUrl() { return banner; }
    public String getVideoId() { return videoId; }
    public String getAdConfigId() { return adConfigId; }
}
