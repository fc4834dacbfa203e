// Stand-in for the ad network SDK's servers and its user: a load fills unless a test's own call set
// the next load of that kind to fail; a shown video plays to its end unless a test's own call says
// the user closes it early; banner and native views stay until a test's own call clicks or closes them.
package com.vivo.mobilead.unified.base;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AdStandIn {
    public static final String REWARD = "reward";
    public static final String INTERSTITIAL = "interstitial";
    public static final String BANNER = "banner";
    public static final String NATIVE = "native";

    private static final Map<String, VivoAdError> sNextFailure = new HashMap<>();
    private static final Set<String> sCloseEarly = new HashSet<>();
    private static final Map<String, Runnable[]> sShown = new HashMap<>();

    private AdStandIn() {
    }

    /** The next load of this kind fails with this code. */
    public static synchronized void failNextLoad(String kind, int code, String msg) {
        sNextFailure.put(kind, new VivoAdError(code, msg));
    }

    /** The user closes the next shown ad of this kind before it ends. */
    public static synchronized void closeNextEarly(String kind) {
        sCloseEarly.add(kind);
    }

    /** The user clicks the banner or native ad on screen; false when none is on screen. */
    public static boolean click(String kind) {
        return run(kind, 0);
    }

    /** The user closes the banner or native ad on screen; false when none is on screen. */
    public static boolean close(String kind) {
        return run(kind, 1);
    }

    public static synchronized void reset() {
        sNextFailure.clear();
        sCloseEarly.clear();
        sShown.clear();
    }

    /** Loads answer later on the main thread, as the network would. */
    public static void load(String kind, Runnable onFill, java.util.function.Consumer<VivoAdError> onFail) {
        VivoAdError failure;
        synchronized (AdStandIn.class) {
            failure = sNextFailure.remove(kind);
        }
        post(failure == null ? onFill : () -> onFail.accept(failure));
    }

    public static synchronized boolean endsEarly(String kind) {
        return sCloseEarly.remove(kind);
    }

    /** Records the click and close actions of the view of this kind now on screen. */
    public static synchronized void onScreen(String kind, Runnable click, Runnable close) {
        if (click == null) {
            sShown.remove(kind);
        } else {
            sShown.put(kind, new Runnable[] {click, close});
        }
    }

    private static boolean run(String kind, int index) {
        Runnable[] actions;
        synchronized (AdStandIn.class) {
            actions = sShown.get(kind);
        }
        if (actions == null) {
            return false;
        }
        actions[index].run();
        return true;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
