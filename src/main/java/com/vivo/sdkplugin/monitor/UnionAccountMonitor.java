/*
 * Drives periodic account-freeze checks for one game package. setup records the context and
 * package and resets AccountStateManager, and startMonitor registers this object with
 * MonitorManager under the MONITOR_ACCOUNT task. Each tick, like onGameForeground, calls
 * requestState only when the package has a login, the client is visible and querying is enabled.
 * onGameBackground stops the task when no activity is visible, and onGameForeground restarts it
 * with the stored interval.
 */
package com.vivo.sdkplugin.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.JumpPageManager;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.utils.LOG;

public class UnionAccountMonitor implements MonitorListener {

    /**
     * Both are set only by setup; until then, ticks and startMonitor do nothing because pkgName is
     * empty.
     */
    private Context context;
    private String pkgName;

    @Override
    public void onMonitorTick(String taskName) {
        // Each failed check returns without a request, but the task keeps ticking because its max
        // count is 0.
        if (TextUtils.isEmpty(this.pkgName)) {
            LOG.d("UnionAccountMonitor", "onMonitorEvent, pkg error!");
        } else {
            LoginResult loginInfo = AccountManager.getInstance().getLoginResult(this.pkgName);
            if (loginInfo == null) {
                LOG.d("UnionAccountMonitor", "onMonitorEvent, pkgName=$pkgName not login!");
            } else {
                boolean isVisible = WebManager.getInstance().hasVisibleActivity();
                if (!isVisible) {
                    LOG.d("UnionAccountMonitor", "onMonitorEvent, pkgName=$pkgName is background, return");
                } else if (!AccountStateManager.getInstance().isQueryEnabled()) {
                    LOG.d("UnionAccountMonitor", "onMonitorEvent, PKG=$pkgName no need to query!");
                } else {
                    LOG.i("UnionAccountMonitor", "onMonitorEvent, pkg=$pkgName start request account safe net api!");
                    AccountStateManager.getInstance().requestState(this.context,this.pkgName);
                }
            }
        }
    }

    public void setup(Context context, String packageName) {
        this.context = context;
        this.pkgName = packageName;
        AccountStateManager.getInstance().reset();
    }

    public void startMonitor(Long interval) {
        boolean isEmpty = TextUtils.isEmpty(this.pkgName);
        // Intervals of zero or below, such as the -1 AccountStateManager keeps before a config
        // value parses, start nothing.
        if (!isEmpty && interval > 0L) {
            boolean isVisible = WebManager.getInstance().hasVisibleActivity();
            if (!isVisible) {
                LOG.d("UnionAccountMonitor", "startMonitor, current client is background!");
            } else {
                LOG.d("UnionAccountMonitor", "startMonitor, pkg=" + this.pkgName);
                // A max count of 0 means no tick limit, and MonitorManager ignores this call if
                // the task is already running.
                MonitorManager.getInstance().startTask("MONITOR_ACCOUNT", interval, 0, this);
            }
        }
    }

    public void stopMonitor() {
        LOG.d("UnionAccountMonitor", "stopMonitor");
        MonitorManager.getInstance().stopTask("MONITOR_ACCOUNT");
    }

    public void onGameBackground(String pkgName) {
        // A visible activity means the game only appears backgrounded, so the monitor keeps
        // running.
        if (WebManager.getInstance().hasVisibleActivity()) {
            LOG.i("UnionAccountMonitor", "onGameBackground, not real backGround");
        } else {
            if (!TextUtils.isEmpty(pkgName)) {
                this.stopMonitor();
            }

        }
    }

    public void onGameForeground(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            LOG.d("UnionAccountMonitor", "onGameForeground, pkg error!");
        } else {
            LoginResult loginInfo = AccountManager.getInstance().getLoginResult(pkgName);
            if (loginInfo == null) {
                LOG.d("UnionAccountMonitor", "onGameForeground, no login user");
            } else {
                // An open freeze page suppresses both the immediate request and the restart.
                boolean hasFreezePage = JumpPageManager.getInstance().hasPage(pkgName, 1005);
                if (hasFreezePage) {
                    LOG.d("UnionAccountMonitor", "onGameForeground, has freeze page");
                } else {
                    boolean isEnable = AccountStateManager.getInstance().isQueryEnabled();
                    if (!isEnable) {
                        LOG.d("UnionAccountMonitor", "onGameForeground,no need to query, return!");
                    } else {
                        // The immediate request covers the wait before the first tick, which comes
                        // one interval later, e.g. 120 s with the default config.
                        AccountStateManager.getInstance().requestState(this.context, pkgName);
                        this.startMonitor(AccountStateManager.getInstance().getQueryInterval());
                    }
                }
            }
        }
    }


    public static UnionAccountMonitor getInstance() {
        return UnionAccountMonitorHolder.INSTANCE;
    }

    private static class UnionAccountMonitorHolder {
        private static final UnionAccountMonitor INSTANCE = new UnionAccountMonitor();
    }
}
