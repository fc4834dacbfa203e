package com.vivo.unionsdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.dynamic.client.internal.HostContextHolder;
import com.vivo.unionsdk.report.ReportHelper;
import com.vivo.unionsdk.utils.LOG;

/**
 * Reports a login (event 2013 with the account type and open id) once. UnionManager calls it for
 * every registered account callback, so a repeat of the last reported login is skipped.
 */
public class LoginReporter {
    private static final String TAG = "LoginReporter";
    private static LoginReporter instance;
    private String lastReported;

    public static synchronized LoginReporter getInstance() {
        if (instance == null) {
            instance = new LoginReporter();
        }
        return instance;
    }

    public synchronized void report(LoginResult loginResult) {
        // A login without an open id is never reported.
        if (loginResult == null || TextUtils.isEmpty(loginResult.getOpenId())) {
            return;
        }
        // A new token for the same open id counts as a new login and is reported again.
        String loginKey = loginResult.getOpenId() + "|" + loginResult.getAuthToken();
        if (TextUtils.equals(loginKey, lastReported)) {
            LOG.d(TAG, "report, login already reported");
            return;
        }
        Context context = HostContextHolder.getContext();
        // lastReported stays unchanged, so the next call with this login tries again.
        if (context == null) {
            return;
        }
        // Recorded only right before the report; the lock keeps two callbacks with one login from
        // both reporting.
        lastReported = loginKey;
        ReportHelper.reportEvent(context, "2013", loginResult.getAccountType(), loginResult.getOpenId());
    }
}
