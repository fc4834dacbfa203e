// Stand-in for the Cocos engine's helper: the engine is not here, so the game thread is the main
// thread.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        // Posts to the main thread, unlike Cocos, which queues onto its game thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
