/*
 * Polls a server for whether a logged-in account is frozen and, if it is, opens a freeze page over
 * the top activity. onLogin reads the frozenFlag and frozenInterval config values and starts
 * UnionAccountMonitor, whose ticks call requestState. requestState posts the package's login token
 * and ids, and the parsed response flows into handleFreezeState. The querying flag allows one
 * request in flight and is cleared in both listener callbacks, while reset clears it and the
 * enable flag.
 */
package com.vivo.sdkplugin.monitor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.JumpPageManager;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.cmd.HookUtil;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.ResponseParser;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountStateManager {

    /**
     * Set only by onLogin and cleared by reset; UnionAccountMonitor reads it before each request.
     */
    private boolean queryEnabled = false;
    /**
     * Cleared from the listener callbacks outside the synchronized requestState, hence volatile.
     */
    private volatile boolean querying = false;
    /**
     * Milliseconds; stays -1 until a config value parses, and UnionAccountMonitor.startMonitor
     * ignores values that are not positive.
     */
    private long queryInterval = -1;

    public static AccountStateManager getInstance() {
        return AccountStateManager.AccountStateHolder.INSTANCE;
    }

    public synchronized void requestState(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // A call made while a request is in flight returns without queuing, so overlapping ticks
        // and foreground events collapse into one request.
        if (querying) {
            LOG.d("AccountStateManager", "requestState, pkg=" + pkgName + ", is now querying!");
            return;
        }
        LOG.d("AccountStateManager", "requestState, PKG " + pkgName);

        HashMap<String, String> requestParams = new HashMap<>();

        LoginResult loginInfo = AccountManager.getInstance().getLoginResult(pkgName);
        if (loginInfo == null) {
            LOG.d("AccountStateManager", "requestState, user info is null, pkg =" + pkgName);
            return;
        }
        this.querying = true;
        requestParams.put("pkgName", pkgName);

        requestParams.put("vivotoken", loginInfo.getToken());
        requestParams.put("openid", loginInfo.getOpenId());
        requestParams.put("subopenid", loginInfo.getSubOpenId());
        UrlHelpers.appendDeviceParams(context, requestParams);
        HttpRequest.request(SdkConstants.URL_ACCOUNT_FROZEN_STATE, requestParams, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataResult data) {
                AccountStateManager.this.querying = false;
                LOG.d("AccountStateManager", "requestState, success, pkg =" + pkgName);
                // The parser below sets 1 for frozen and 0 otherwise; any code other than 1 counts
                // as not frozen.
                int frozenState = data.getCode();
                boolean needFreeze = frozenState == 1;
                handleFreezeState(pkgName, needFreeze);
            }

            @Override
            public void onDataLoadFailed(DataLoadError error) {
                AccountStateManager.this.querying = false;
            }
        }, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject json) {
                DataResult dataResult = new DataResult();

                if (json == null) {
                    return dataResult;
                }

                JSONObject data = JsonParser.getJSONObject(json, "data");
                if (data != null) {
                    boolean isFreeze = JsonParser.getBoolean(data, "frozen");
                    dataResult.setCode(isFreeze ? 1 : 0);
                }
                return dataResult;
            }
        });

    }

    private void handleFreezeState(String pkgName, boolean needFreeze) {
        if (!needFreeze) {
            LOG.d("AccountStateManager", "onGetAccountFreezeState, no need to freeze");
        } else {
            LOG.d("AccountStateManager", "onAccountFreeze, need show dialog!");
            // No second freeze page is opened while JumpPageManager already holds page 1005 for
            // this package.
            if (JumpPageManager.getInstance().hasPage(pkgName, 1005)) {
                LOG.d("AccountStateManager", "onAccountFreeze, has freeze page");
                return;
            }
            // A hidden client skips the page; a later tick or foreground event requests the state
            // again.
            boolean isForeground = WebManager.getInstance().hasVisibleActivity();
            if (!isForeground) {
                LOG.i("AccountStateManager", "onAccountFreeze, is backGround");
                return;
            }
            // The jump runs on the UI thread and fetches the top activity there, skipping it if it
            // is gone or finishing by then.
            ThreadUtils.runOnUiThread(new SafetyTask() {
                @Override
                public void doTask() {
                    Activity activity = UnionManager.getInstance().getTopActivity();
                    if (activity != null && !activity.isFinishing()) {
                        JumpUtils.jumpToForceClient(new HookUtil().hookActivity(activity, pkgName), 1005, pkgName, null);
                    }
                }
            });

        }
    }

    public void onLogin(String pkgName) {
        // Only the exact string "true" enables polling; a missing key falls back to "false".
        this.queryEnabled = TextUtils.equals(ConfigManager.getInstance().getValue("frozenFlag", "false"), "true");
        if (!this.queryEnabled) {
            LOG.d("AccountStateManager", "onLogin, do not need query");
        } else {
            String interval = ConfigManager.getInstance().getValue("frozenInterval", "120");
            if (!TextUtils.isEmpty(interval)) {
                try {
                    // The config value is in seconds, so the default "120" becomes 120000 ms; a
                    // non-numeric value is swallowed and the previous interval kept.
                    this.queryInterval = Long.parseLong(interval) * 1000L;
                } catch (Exception e) {
                }
            }

            LOG.d("AccountStateManager", "onLogin, interval=" + this.queryInterval);
            UnionAccountMonitor.getInstance().startMonitor(this.queryInterval);
        }
    }


    /**
     * queryInterval is kept, but onGameForeground does nothing until onLogin enables querying
     * again.
     */
    public void reset() {
        this.queryEnabled = false;
        this.querying = false;
    }

    public long getQueryInterval() {
        return this.queryInterval;
    }

    public boolean isQueryEnabled() {
        return this.queryEnabled;
    }

    private static class AccountStateHolder {
        private static final AccountStateManager INSTANCE = new AccountStateManager();
    }
}
