/*
 * Runs on the UI thread when the shortcut request fails. It logs the error, which must be non-null
 * because toString is called on it. It then has the manager remove the app's dynamic shortcuts and
 * reports status -6 to the callback if present.
 */
package com.vivo.unionsdk.manager;

import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

class RequestErrorTask extends SafetyTask {
    final ShortcutsLoadListener listener;
    final DataLoadError error;
    @Override
    public void doTask() {
        LOG.e("UnionManager", "getDynamicShortcutsData requestDatas error :" + error.toString());
        listener.manager.removeDynamicShortcuts(listener.context);
        DynamicShortcutsCallback callback = listener.callback;
        if (callback != null) {
            callback.onDynamicShortcutsStatus(-6);
        }
    }

    RequestErrorTask(ShortcutsLoadListener listener, DataLoadError error) {
        this.listener = listener;
        this.error = error;
    }
}
