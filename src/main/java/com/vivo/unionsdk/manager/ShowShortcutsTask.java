/*
 * Runs on the UI thread with the saved, sorted and trimmed shortcut list and hands it, with the
 * listener's context and callback, to the manager's addDynamicShortcuts.
 */
package com.vivo.unionsdk.manager;

import com.vivo.unionsdk.utils.SafetyTask;

import java.util.List;

class ShowShortcutsTask extends SafetyTask {
    final ShortcutsLoadListener listener;
    final List list;
    ShowShortcutsTask(ShortcutsLoadListener listener, List list) {
        this.listener = listener;
        this.list = list;
    }

    @Override
    public void doTask() {
        listener.manager.addDynamicShortcuts(listener.context, list, listener.callback);
    }
}
