package com.vivo.unionsdk.open;

import android.content.Context;

/**
 * Resource lookups for the SDK's own UI.
 */
public class ResourceUtils {

    /**
     * The icon for a shortcut whose server icon did not load: the app's own icon, whatever the
     * title, or the system default when the app has none.
     */
    public static int getIconDefaultResId(Context context, String title) {
        int resId = context.getApplicationInfo().icon;
        // An icon of 0 means the app declares none, so the platform's default app icon is used.
        return resId != 0 ? resId : android.R.drawable.sym_def_app_icon;
    }
}
