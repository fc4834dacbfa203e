package com.vivo.unionsdk.shortcuts.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ids of the last loaded shortcut list and when it was loaded (SharedPreferences
 * "union_shortcuts"); a load counts for a day.
 */
public class ShortcutStore {
    /** Id prefix of the shortcuts the SDK adds (see UnionManager.addDynamicShortcuts). */
    private static final String ID_PREFIX = "vivo_union_shortcut_";
    /** The game center app that type 1 shortcuts open. */
    public static final String GAME_CENTER_PKG = "com.vivo.game";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final long LOAD_VALID_TIME = 24 * 60 * 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("union_shortcuts", Context.MODE_PRIVATE);
    }

    /**
     * Every element must be a ShortcutItem or the cast throws. Ids are stored without ID_PREFIX.
     */
    public static void save(Context context, List items) {
        JSONArray ids = new JSONArray();
        for (Object item : items) {
            ids.put(((ShortcutItem) item).getShortcutId());
        }
        // Both keys go in one edit; apply writes them in the background.
        prefs(context).edit().putString("ids", ids.toString())
                .putLong("loadTime", System.currentTimeMillis()).apply();
    }

    /**
     * True while the last saved list is less than a day old.
     */
    public static boolean isLoaded(Context context) {
        long loadTime = prefs(context).getLong("loadTime", 0L);
        long now = System.currentTimeMillis();
        // 0 means never saved. A load time in the future, as after the clock is set back, counts
        // as not loaded. Saved at t, the list counts as loaded until t + 86,399,999 ms.
        return loadTime > 0 && now >= loadTime && now - loadTime < LOAD_VALID_TIME;
    }

    /**
     * The game center app is installed.
     */
    public static boolean isAvailable(Context context) {
        try {
            // Any installed version counts; a missing package throws, and that gives false.
            context.getPackageManager().getPackageInfo(GAME_CENTER_PKG, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ids of the given dynamic shortcuts that the SDK added from the last saved list.
     */
    public static List<String> filterDynamicShortcuts(Context context, List<ShortcutInfo> shortcuts) {
        List<String> result = new ArrayList<String>();
        if (shortcuts == null) {
            return result;
        }
        List<String> saved = new ArrayList<String>();
        JSONArray ids;
        try {
            // A missing key reads as "[]"; unreadable JSON gives an empty result.
            ids = new JSONArray(prefs(context).getString("ids", "[]"));
        } catch (Exception e) {
            return result;
        }
        for (int i = 0; i < ids.length(); i++) {
            // Stored ids lack the prefix, so a stored "12" is matched as "vivo_union_shortcut_12".
            saved.add(ID_PREFIX + ids.optString(i));
        }
        for (ShortcutInfo info : shortcuts) {
            // Shortcuts the SDK did not add never match and are left out.
            if (saved.contains(info.getId())) {
                result.add(info.getId());
            }
        }
        return result;
    }
}
