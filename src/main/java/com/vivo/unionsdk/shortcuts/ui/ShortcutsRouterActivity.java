/*
 * In onCreate it chooses between the shortcut's link and the game's own launch intent, starts the
 * chosen one in a new task and closes itself. Time and version limits are read from string extras
 * of the intent, and a missing or unparsable limit counts as open.
 */
package com.vivo.unionsdk.shortcuts.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.unionsdk.shortcuts.data.ShortcutStore;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

/**
 * Target of the SDK's dynamic shortcuts: opens the shortcut's link when it is in effect
 * (effectiveAfter/effectiveBefore, ms timestamps) and the installed game center version is in
 * gameCenterVersionRange ("min-max", either end may be empty) and not in
 * gameCenterVersionExclude (comma separated); otherwise it opens the game itself. It always
 * finishes at once.
 */
public class ShortcutsRouterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String link = intent.getStringExtra("linkAddr");
        Intent target;
        // The checks run only for a non-empty link and stop at the first that fails. Any failure,
        // or an empty link, falls back to the launch intent.
        if (!TextUtils.isEmpty(link) && isEffective(intent) && isVersionAllowed(intent)) {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            // This can be null when the package has no launcher entry; then nothing is started,
            // but the activity still finishes.
            target = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        if (target != null) {
            // Starts the target in its own task, apart from this router, which finishes right
            // after.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(target);
            } catch (Exception e) {
                LOG.e("ShortcutsRouterActivity", "open shortcut failed: " + link, e);
            }
        }
        finish();
    }

    private static boolean isEffective(Intent intent) {
        long now = System.currentTimeMillis();
        // Missing bounds become the widest longs, so with only effectiveBefore given, any time up
        // to it passes. Both ends are inclusive.
        long after = parseLong(intent.getStringExtra("effectiveAfter"), Long.MIN_VALUE);
        long before = parseLong(intent.getStringExtra("effectiveBefore"), Long.MAX_VALUE);
        return now >= after && now <= before;
    }

    private boolean isVersionAllowed(Intent intent) {
        // A negative result is raised to 0, so version is never below 0.
        long version = Math.max(0, Helpers.getAppVersionCode(this, ShortcutStore.GAME_CENTER_PKG));
        String range = intent.getStringExtra("gameCenterVersionRange");
        if (!TextUtils.isEmpty(range)) {
            // Example: "100-200" gives min 100 and max 200; "100" without a dash gives min 100 and
            // no max; "-200" gives no min.
            int dash = range.indexOf('-');
            String min = dash < 0 ? range : range.substring(0, dash);
            String max = dash < 0 ? "" : range.substring(dash + 1);
            // A non-numeric end counts as open, so "abc-200" checks only the max.
            if (version < parseLong(min.trim(), Long.MIN_VALUE)
                    || version > parseLong(max.trim(), Long.MAX_VALUE)) {
                return false;
            }
        }
        String exclude = intent.getStringExtra("gameCenterVersionExclude");
        if (!TextUtils.isEmpty(exclude)) {
            // Example: exclude "150, 160" rejects versions 150 and 160. An unparsable item becomes
            // -1, which never matches because version is at least 0.
            for (String item : exclude.split(",")) {
                if (parseLong(item.trim(), -1L) == version) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Empty, null or non-numeric input gives defValue. Surrounding spaces also fail
     * Long.parseLong, which is why callers trim first.
     */
    private static long parseLong(String value, long defValue) {
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
