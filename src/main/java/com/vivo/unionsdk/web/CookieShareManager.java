package com.vivo.unionsdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Shares the signed-in account with the SDK's web pages as cookies, and reads the login page's
 * account data (a JSON object with the keys of LoginResult, plus "token", the page's login token).
 * Secret params a page adds are kept in SharedPreferences "com.vivo.unionsdk.cookie" and go out
 * with every later sync, until the cookies are cleared.
 */
class CookieShareManager {
    private static final String TAG = "CookieShareManager";
    private static final String PREFS_NAME = "com.vivo.unionsdk.cookie";
    private static final String KEY_SECRET = "secret_params";
    private static SharedPreferences prefs;

    /**
     * Sets the cookies for the url's site: openid and token of the package's signed-in account,
     * then the kept secret params.
     */
    static void syncCookies(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        LoginResult account = AccountManager.getInstance().getLoginResult(activity.getPackageName());
        if (account != null) {
            setCookie(cookieManager, url, "openid", account.getOpenId());
            setCookie(cookieManager, url, "token", account.getAuthToken());
        }
        JSONObject secret = readSecret(activity);
        Iterator<String> keys = secret.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            setCookie(cookieManager, url, key, secret.optString(key));
        }
        cookieManager.flush();
    }

    static String extractToken(String data) {
        try {
            return new JSONObject(data).optString("token", null);
        } catch (JSONException e) {
            LOG.e(TAG, "extractToken error", e);
            return null;
        }
    }

    /**
     * An empty result for malformed data.
     */
    static LoginResult parseLoginResult(String data) {
        try {
            return LoginResult.fromJson(new JSONObject(data));
        } catch (JSONException e) {
            LOG.e(TAG, "parseLoginResult error", e);
            return LoginResult.fromJson(null);
        }
    }

    /**
     * Removes every cookie of the app's web views and the kept secret params.
     */
    static void clearAllCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        if (prefs != null) {
            prefs.edit().remove(KEY_SECRET).apply();
        }
    }

    /**
     * value: a JSON object of name and value pairs, merged into the kept secret params.
     */
    static void addSecretParam(Activity activity, String value) {
        try {
            JSONObject added = new JSONObject(value);
            JSONObject secret = readSecret(activity);
            Iterator<String> keys = added.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                secret.put(key, added.optString(key));
            }
            prefs.edit().putString(KEY_SECRET, secret.toString()).apply();
        } catch (JSONException e) {
            LOG.e(TAG, "addSecretParam error", e);
        }
    }

    private static JSONObject readSecret(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        try {
            return new JSONObject(prefs.getString(KEY_SECRET, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void setCookie(CookieManager cookieManager, String url, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            cookieManager.setCookie(url, name + "=" + value);
        }
    }
}
