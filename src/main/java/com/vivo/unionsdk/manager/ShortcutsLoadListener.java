/*
 * Receives the result of the dynamic shortcuts request and turns it into exactly one UI-thread
 * task: empty data, invalid data, request error, or showing the shortcuts. On success it stamps
 * the last load time, lets the manager filter earlier shortcuts, saves and sorts the list, trims
 * it to limit, and builds each item's icon before posting ShowShortcutsTask. The context, callback
 * and limit held here are read back by those tasks.
 */
package com.vivo.unionsdk.manager;

import android.content.Context;

import com.vivo.unionsdk.AppStateStore;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.data.ShortcutBuilder;
import com.vivo.unionsdk.shortcuts.data.ShortcutItem;
import com.vivo.unionsdk.shortcuts.data.ShortcutStore;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class ShortcutsLoadListener implements DataLoadListener {
    final Context context;
    final DynamicShortcutsCallback callback;
    final int limit;
    final UnionManager manager;
    ShortcutsLoadListener(UnionManager manager, Context context,
                          DynamicShortcutsCallback callback, int limit) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
        this.limit = limit;
    }

    @Override
    public void onDataLoadSucceeded(DataResult result) {
        // The load time is stored through the manager's context and is recorded before the empty
        // check, so an empty result still updates it.
        AppStateStore.getInstance(this.manager.context).setLastLoadTime(System.currentTimeMillis());
        this.manager.filterLastDynamicShortcuts(this.context);
        List list = (List) result.getData();

        if (list == null || list.isEmpty()) {
            ThreadUtils.runOnUiThread(new EmptyDataTask(this));
            return;
        }

        // The list is saved before sorting, so the store receives it in the order the result
        // supplied.
        ShortcutStore.save(this.context, list);

        Collections.sort(list);
        if (list.isEmpty()) {
            ThreadUtils.runOnUiThread(new InvalidDataTask(this));
            return;
        }

        // For example, with limit 4 and 6 items, the first 4 sorted items are kept as a subList
        // view; with 3 items, all are kept.
        if (list.size() >= limit) {
            list = list.subList(0, limit);
        }

        for (Iterator it = list.iterator(); it.hasNext(); ) {
            ShortcutItem item = (ShortcutItem) it.next();
            // Icons are built here from each item's URL before the task is posted to the UI
            // thread.
            item.setIcon(new ShortcutBuilder().buildIcon(item.getIconUrl()));
        }

        if (list.isEmpty()) {
           return;
        }

        ThreadUtils.runOnUiThread(new ShowShortcutsTask(this, list));
    }

    @Override
    public void onDataLoadFailed(DataLoadError error) {
        ThreadUtils.runOnUiThread(new RequestErrorTask(this, error));
    }
}
