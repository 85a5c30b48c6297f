/*
 * Immutable titled row with a key and a raw List of items. The list is stored as passed, without a
 * copy, and returned as is, so its element types are unchecked.
 */
package models;

import java.util.List;

public class CategoryRow {
    private final String title, key;
    private final List items;

    public CategoryRow(String title, String key, List items) {
        this.title = title;
        this.key = key;
        this.items = items;
    }

    public String getTitle() { return title; }
    public String getKey() { return key; }
    public List getItems() { return items; }
}
