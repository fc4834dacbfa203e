/*
 * Runs on the UI thread when a shortcut data load returns a null or empty list; it logs the case
 * and reports status -7 to the listener's callback when one was given.
 */
package com.vivo.unionsdk.manager;

import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

class EmptyDataTask extends SafetyTask {
    final ShortcutsLoadListener listener;
    @Override
    public void doTask() {
        LOG.e("UnionManager", "getDynamicShortcutsData requestDatas empty");
        DynamicShortcutsCallback callback = listener.callback;
        if (callback != null) {
            callback.onDynamicShortcutsStatus(-7);
        }
    }

    EmptyDataTask(ShortcutsLoadListener listener) {
        this.listener = listener;
    }
}
