package com.vivo.unionsdk.manager.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.vivo.unionsdk.ActivityFilter;
import com.vivo.unionsdk.dynamic.client.internal.HostContextHolder;
import com.vivo.unionsdk.utils.LOG;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the game's activities through Application.ActivityLifecycleCallbacks, registered on the
 * host application when the tracker is first used. The state is that of the current activity (the
 * last accepted one resumed): events of other activities do not change it, so switching between
 * two game activities never looks like leaving the game. After the current activity stops, the
 * state becomes STATE_BACKGROUND once no activity of the process is started any more. Listeners
 * are called on the main thread, in the lifecycle callbacks.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker";
    public static final int STATE_NONE = 0;
    public static final int STATE_CREATE = 1;
    public static final int STATE_START = 2;
    public static final int STATE_RESUME = 4;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_BACKGROUND = 6;
    public static final int STATE_STOP = 7;
    public static final int STATE_DESTROY = 8;

    private static ActivityTracker instance;
    private Application application;
    /**
     * Copy-on-write, so a listener may register from inside onStateChanged without breaking the
     * loop in setState.
     */
    private final List<ActivityListener> listeners = new CopyOnWriteArrayList<ActivityListener>();
    private WeakReference<Activity> current = new WeakReference<Activity>(null);
    /**
     * Counts started activities of every class, filtered or not, so any visible activity keeps the
     * process out of the background.
     */
    private int startedCount;
    private int state = STATE_NONE;

    /**
     * The tracker, registered on the current host application (again if the application changed,
     * which only happens when a test harness replaces it).
     */
    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        Context context = HostContextHolder.getContext();
        // Only an Application context registers; with any other context, the state stays
        // STATE_NONE.
        if (context instanceof Application && context != instance.application) {
            instance.register((Application) context);
        }
        return instance;
    }

    /**
     * Resets all tracking, since activities of the new application have no link to the old ones.
     */
    private void register(Application app) {
        application = app;
        current = new WeakReference<Activity>(null);
        startedCount = 0;
        state = STATE_NONE;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (isCurrentOrNew(activity)) {
                    setState(STATE_CREATE);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counted before the filter, so activities the filter refuses still count as
                // started.
                startedCount++;
                if (isCurrentOrNew(activity)) {
                    setState(STATE_START);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (accept(activity)) {
                    // Only a resume changes the current activity; an accepted activity resumed
                    // over another takes over.
                    current = new WeakReference<Activity>(activity);
                    setState(STATE_RESUME);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (isCurrent(activity)) {
                    setState(STATE_PAUSE);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at 0, because activities started before registration were never counted
                // but their stops still arrive.
                startedCount = Math.max(0, startedCount - 1);
                if (isCurrent(activity)) {
                    setState(STATE_STOP);
                    // Example: game activity A stops while B of any class is started; the count is
                    // 1 and the state stays STATE_STOP.
                    if (startedCount == 0) {
                        setState(STATE_BACKGROUND);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (isCurrent(activity)) {
                    // Cleared, so the state stops being STATE_RESUME and new accepted activities
                    // can take it through isCurrentOrNew.
                    current = new WeakReference<Activity>(null);
                    setState(STATE_DESTROY);
                }
            }
        });
    }

    private boolean accept(Activity activity) {
        return ActivityFilter.accept(activity.getClass().getCanonicalName());
    }

    private boolean isCurrent(Activity activity) {
        return current.get() == activity;
    }

    /**
     * A newly created or started accepted activity takes the state only while none is resumed.
     */
    private boolean isCurrentOrNew(Activity activity) {
        // While one activity is resumed, an activity created or started on top does not change the
        // state until it resumes.
        return isCurrent(activity) || (state != STATE_RESUME && accept(activity));
    }

    private void setState(int newState) {
        // Set before the listeners run, so getState inside a listener already returns newState.
        state = newState;
        LOG.d(TAG, "state = " + newState);
        for (ActivityListener listener : listeners) {
            listener.onStateChanged(newState);
        }
    }

    /**
     * The current activity while it is resumed, otherwise null.
     */
    public Activity getTopActivity() {
        // Also null once the activity has been collected, because the reference is weak.
        return state == STATE_RESUME ? current.get() : null;
    }

    public int getState() {
        return state;
    }

    public void registerListener(ActivityListener listener) {
        // Null and duplicate listeners are ignored, so each listener is told once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
