package com.vivo.unionsdk.ui;

import android.app.Activity;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

/**
 * A page shown inside a host Activity (dynamic.client.hook.PluginActivity), which hands it its
 * lifecycle, back key and permission results through the perform* methods. params are the
 * string params of the jump that opened the page.
 */
public class BaseActivity {
    protected Activity activity;
    protected Map<String, String> params;
    protected String packageName;

    public BaseActivity(Activity activity, Map<String, String> params) {
        this.activity = activity;
        // A null map becomes an empty one, so pages can read params without a null check.
        this.params = params != null ? params : new HashMap<String, String>();
        this.packageName = activity.getPackageName();
    }

    public Window getWindow() {
        return activity.getWindow();
    }

    /**
     * @return true when the page took the back key; false lets the host Activity close.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Final, so the host's call always reaches onCreate. Pages that override onCreate call super
     * to keep the orientation lock first.
     */
    public final void performCreate() {
        onCreate();
    }

    public final void performDestroy() {
        onDestroy();
    }

    public final void performRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Locks the screen orientation before the page builds its views.
     */
    protected void onCreate() {
        lockScreenOrientation();
    }

    protected void onDestroy() {
    }

    /**
     * Pages that need a fixed orientation set it here; by default the host's stays.
     */
    protected void lockScreenOrientation() {
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void closePage() {
        // Skips finish when the Activity is already finishing, so a second closePage does nothing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
