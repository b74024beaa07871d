package models;

/**
 * One row of the custom lists: an installed app (Ac) or a custom contact name (Bu). The key is the
 * package name or the contact name, under which the lighting settings are stored.
 */
public class CustomUser {
    public String name;
    public String key;
    public boolean enabled;

    public CustomUser(String name, String key, boolean enabled) {
        this.name = name;
        this.key = key;
        this.enabled = enabled;
    }
}
