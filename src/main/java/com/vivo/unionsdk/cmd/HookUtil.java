package com.vivo.unionsdk.cmd;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.unionsdk.manager.lifecycle.ActivityTracker;

/**
 * Picks the activity that a forced page for a game package starts from.
 */
public class HookUtil {

    /**
     * The given activity when it is alive and belongs to pkgName, else the top tracked activity.
     */
    public Activity hookActivity(Activity activity, String pkgName) {
        // A finishing activity, or one from another package, is not used. TextUtils.equals also
        // counts two null names as equal.
        if (activity != null && !activity.isFinishing() && TextUtils.equals(activity.getPackageName(), pkgName)) {
            return activity;
        }
        // Whatever the tracker holds at the top is returned, even when it is from another package.
        return ActivityTracker.getInstance().getTopActivity();
    }
}
