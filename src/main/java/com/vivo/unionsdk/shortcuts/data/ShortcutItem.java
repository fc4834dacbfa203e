/*
 * Holds one shortcut read from a JSON object and orders shortcuts by position, so a sorted list
 * runs from the lowest value. Every field except icon comes from fromJson. The icon bitmap is set
 * later with setIcon and stays null until then. Times and version limits are kept as raw strings
 * and are not parsed here.
 */
package com.vivo.unionsdk.shortcuts.data;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * One shortcut from the shortcut service; items sort by their "position" value, lowest first.
 */
public class ShortcutItem implements Comparable<ShortcutItem> {
    private String shortcutId;
    private int type;
    private String title;
    private String linkAddr;
    private String iconUrl;
    private String versionRange;
    private String excludeVersion;
    private String effectiveAfter;
    private String effectiveBefore;
    private int position;
    private Bitmap icon;

    /**
     * Missing keys give empty strings, type 0 and position 0.
     */
    static ShortcutItem fromJson(JSONObject json) {
        // The opt* calls never throw: a string such as "3" under position is read as 3, a
        // non-number gives 0, and a numeric title comes back in its string form.
        ShortcutItem item = new ShortcutItem();
        item.shortcutId = json.optString("id");
        item.type = json.optInt("type");
        item.title = json.optString("title");
        item.linkAddr = json.optString("linkAddr");
        item.iconUrl = json.optString("iconUrl");
        item.versionRange = json.optString("versionRange");
        item.excludeVersion = json.optString("excludeVersion");
        item.effectiveAfter = json.optString("effectiveAfter");
        item.effectiveBefore = json.optString("effectiveBefore");
        item.position = json.optInt("position");
        return item;
    }

    @Override
    public int compareTo(ShortcutItem other) {
        // Integer.compare avoids the overflow a subtraction could hit with extreme positions.
        // Example: positions 2, -1 and 5 sort as -1, 2, 5. Equal positions compare as 0.
        return Integer.compare(position, other.position);
    }

    public String getShortcutId() {
        return shortcutId;
    }

    /**
     * Type 1 links into the game center app and is shown only when ShortcutStore.isAvailable.
     */
    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkAddr() {
        return linkAddr;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getVersionRange() {
        return versionRange;
    }

    public String getExcludeVersion() {
        return excludeVersion;
    }

    public String getEffectiveAfter() {
        return effectiveAfter;
    }

    public String getEffectiveBefore() {
        return effectiveBefore;
    }

    /**
     * Null until setIcon is called.
     */
    public Bitmap getIconBitmap() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
