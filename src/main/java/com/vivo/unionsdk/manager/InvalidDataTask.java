/*
 * Runs on the UI thread when the shortcut list is empty after being saved and sorted; it logs the
 * case and reports status -8 to the listener's callback when one exists.
 */
package com.vivo.unionsdk.manager;

import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

class InvalidDataTask extends SafetyTask {
    final ShortcutsLoadListener listener;
    @Override
    public void doTask() {
        LOG.e("UnionManager", "getDynamicShortcutsData requestDatas empty: invalid");
        DynamicShortcutsCallback callback = listener.callback;
        if (callback != null) {
            callback.onDynamicShortcutsStatus(-8);
        }
    }

    InvalidDataTask(ShortcutsLoadListener listener) {
        this.listener = listener;
    }
}
