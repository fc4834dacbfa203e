package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.login.LoginReporter;
import com.vivo.unionsdk.utils.LOG;

/**
 * Finishes a login made on the local login page, on a worker thread: the token the page sent
 * apart from the account becomes the saved account's auth token, and the login is reported.
 */
public class LoginManager {
    private static LoginManager instance;
    private Context context;

    public static synchronized LoginManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new LoginManager();
        }
        // The application context is kept, so the singleton holds no activity.
        instance.context = activity.getApplicationContext();
        return instance;
    }

    public void handleLogin(LoginResult accountInfo, String token) {
        if (accountInfo == null) {
            return;
        }
        LOG.d("LoginManager", "handleLogin, has token = " + !TextUtils.isEmpty(token));
        LoginResult saved = accountInfo;
        // Without a token, nothing is copied or saved, and the page's result is reported as it
        // came.
        if (!TextUtils.isEmpty(token)) {
            // A copy, so the page's result read by the callbacks on the UI thread is not changed.
            saved = LoginResult.fromJson(accountInfo.toJson());
            saved.setAuthToken(token);
            AccountManager.getInstance().saveAccount(context.getPackageName(), saved, null);
        }
        // Reported with or without a token; when there is a token, the copy that carries it is
        // reported.
        LoginReporter.getInstance().report(saved);
    }
}
