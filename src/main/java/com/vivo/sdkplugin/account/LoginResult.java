package com.vivo.sdkplugin.account;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One signed-in account. The values are kept by key, so the JSON form (used to save the account and
 * to read a login answer) carries every value under the same key: openid, subopenid, authtoken,
 * opentoken, vivotoken, uid, extuid, accountid, accounttoken, accesstoken, username, phone,
 * accounttype, sign, parentid, parentopenid.
 */
public class LoginResult {
    /**
     * A HashMap, so the key order of the JSON form is not fixed.
     */
    private final Map<String, String> values = new HashMap<String, String>();

    /**
     * Reads every string value of the object; null gives an empty result.
     */
    public static LoginResult fromJson(JSONObject json) {
        LoginResult result = new LoginResult();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // JSON nulls are skipped, so they are not stored as text.
                if (!json.isNull(key)) {
                    // Non-string values are kept as their text: a uid of 123 becomes "123", and a
                    // nested object becomes its JSON text.
                    result.values.put(key, json.optString(key));
                }
            }
        }
        return result;
    }

    public JSONObject toJson() {
        return new JSONObject(values);
    }

    public String getOpenId() {
        return values.get("openid");
    }

    public void setOpenId(String openId) {
        values.put("openid", openId);
    }

    public String getSubOpenId() {
        return values.get("subopenid");
    }

    public String getAuthToken() {
        return values.get("authtoken");
    }

    public void setAuthToken(String authToken) {
        values.put("authtoken", authToken);
    }

    public String getOpenToken() {
        return values.get("opentoken");
    }

    /**
     * The account's service token, sent as "vivotoken"; the same value as {@link #getVivoToken()}.
     */
    public String getToken() {
        // Absent and null read the same, so a missing token is null.
        return values.get("vivotoken");
    }

    public String getVivoToken() {
        return getToken();
    }

    public String getUid() {
        return values.get("uid");
    }

    public String getExtUid() {
        return values.get("extuid");
    }

    public String getAccountId() {
        return values.get("accountid");
    }

    public String getAccountToken() {
        return values.get("accounttoken");
    }

    public String getAccessToken() {
        return values.get("accesstoken");
    }

    public String getUserName() {
        return values.get("username");
    }

    public void setPhone(String phone) {
        values.put("phone", phone);
    }

    public String getAccountType() {
        return values.get("accounttype");
    }

    public void setAccountType(String accountType) {
        values.put("accounttype", accountType);
    }

    public String getSign() {
        return values.get("sign");
    }

    public void setSign(String sign) {
        values.put("sign", sign);
    }

    /**
     * The uid of the main account a sub-account belongs to.
     */
    public String getParentId() {
        return values.get("parentid");
    }

    public String getParentOpenId() {
        return values.get("parentopenid");
    }

    public boolean isSubAccount() {
        // Decided by parentid, while hasParent() checks parentopenid; an account can have one
        // without the other.
        return !TextUtils.isEmpty(getParentId());
    }

    public boolean hasParent() {
        return !TextUtils.isEmpty(getParentOpenId());
    }
}
