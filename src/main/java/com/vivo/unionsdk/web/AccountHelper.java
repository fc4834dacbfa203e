package com.vivo.unionsdk.web;

import android.content.Context;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.dynamic.client.internal.HostContextHolder;
import com.vivo.unionsdk.utils.LOG;

/**
 * Reads the account signed in through the local login page.
 */
public class AccountHelper {

    /**
     * The signed-in account of the app's package, or an empty result (no open id) when there is
     * none; never null. Every local login is of the given account type, which is only logged.
     */
    public static LoginResult getLoginResult(String accountType) {
        LOG.d("AccountHelper", "getLoginResult, accountType = " + accountType);
        Context context = HostContextHolder.getContext();
        LoginResult result = context == null ? null
                : AccountManager.getInstance().getLoginResult(context.getPackageName());
        return result != null ? result : LoginResult.fromJson(null);
    }
}
