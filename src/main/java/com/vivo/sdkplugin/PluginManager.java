package com.vivo.sdkplugin;

import android.content.Context;

import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.utils.LOG;

/**
 * Takes the answers the SDK's pages give for the plug-in's own work.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    public static PluginManager getInstance() {
        return PluginManagerHolder.INSTANCE;
    }

    /**
     * The anti-addiction page's answer: whether the user filled in the real-name info is handed to
     * the game's fill-real-name callback.
     */
    public void doAntiAddiction(Context context, String result, boolean isFilled) {
        LOG.i(TAG, "doAntiAddiction, result = " + result + ", isFilled = " + isFilled);
        // The filled flag goes to the game as the text "true" or "false", keyed by the calling
        // app's package.
        UnionManager.getInstance().onFillRealNameInfo(context.getPackageName(), String.valueOf(isFilled));
    }

    /**
     * The holder class creates the instance on first use, and class loading makes that
     * thread-safe.
     */
    private static class PluginManagerHolder {
        private static final PluginManager INSTANCE = new PluginManager();
    }
}
