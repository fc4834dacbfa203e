package com.vivo.unionsdk.manager;

import android.app.Activity;

import com.vivo.unionsdk.utils.LOG;

import java.lang.ref.WeakReference;

/**
 * First step of a local login, run on a worker thread: the login goes on only while the activity
 * that asked for it is still alive, since the login page opens from it.
 */
public class LoginHelper {
    private static LoginHelper instance;
    /**
     * Weak, so the singleton does not keep a closed activity alive.
     */
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

    /**
     * The one helper, now bound to the given activity.
     */
    public static synchronized LoginHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new LoginHelper();
        }
        // Each call rebinds, so login checks the activity of the latest caller.
        instance.activityRef = new WeakReference<Activity>(activity);
        return instance;
    }

    public void login(LoginCallback callback) {
        Activity activity = activityRef.get();
        // A finishing activity counts as gone, and the callback is then not called.
        if (activity == null || activity.isFinishing()) {
            LOG.e("LoginHelper", "login, activity is gone");
            return;
        }
        callback.onLoginSuccess();
    }
}
