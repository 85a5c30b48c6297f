/*
 * Immutable pair of key and value strings, both set once in the constructor.
 */
package models;

public class AccountItem {
    private final String key, value;

    public AccountItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public String getValue() { return value; }
}
