/*
 * Immutable social entry of three strings with paired getters: getTitle and getName return title,
 * getImage and getImageUrl return image, and getKey and getUrl return key.
 */
package models;

public class SocialItem {
    private final String title, image, key;

    public SocialItem(String title, String image, String key) {
        this.title = title;
        this.image = image;
        this.key = key;
    }

    public String getTitle() { return title; }
    public String getName() { return title; }
    public String getImage() { return image; }
    public String getImageUrl() { return image; }
    public String getKey() { return key; }
    public String getUrl() { return key; }
}
