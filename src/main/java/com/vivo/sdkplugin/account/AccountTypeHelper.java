package com.vivo.sdkplugin.account;

import android.text.TextUtils;

import com.vivo.unionsdk.SdkConstants;

/**
 * Gives the account type the game sees for a login.
 */
public class AccountTypeHelper {

    /**
     * A login with no type (the host's own login answer carries none) is the SDK's own account
     * type; a type the game registered is kept as it is.
     */
    public static String convert(String accountType) {
        // Both null and empty count as no type; any other value is returned unchanged.
        return TextUtils.isEmpty(accountType) ? SdkConstants.ACCOUNT_TYPE : accountType;
    }
}
