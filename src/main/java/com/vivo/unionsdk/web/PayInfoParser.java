package com.vivo.unionsdk.web;

import android.text.TextUtils;

import com.vivo.unionsdk.pay.PayUserInfo;
import com.vivo.unionsdk.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the pay fields of the login page's account data (a JSON object with "openid", "extuid" and
 * "vivotoken", the keys of LoginResult).
 */
public class PayInfoParser {

    /**
     * Null for empty or malformed data.
     */
    public static PayUserInfo parseUserInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            return new PayUserInfo(json.optString("openid", null), json.optString("extuid", null),
                    json.optString("vivotoken", null));
        } catch (JSONException e) {
            LOG.e("PayInfoParser", "parseUserInfo error", e);
            return null;
        }
    }
}
