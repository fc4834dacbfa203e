package com.vivo.sdkplugin.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.unionsdk.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the signed-in account of each package and every account seen (by open id), saved in
 * SharedPreferences "com.vivo.sdkplugin.account" and restored by init.
 */
public class AccountManager {
    private static final String TAG = "AccountManager";
    private static final String PREFS_NAME = "com.vivo.sdkplugin.account";
    private static final String LOGIN_PREFIX = "login_";
    private static final String ACCOUNT_PREFIX = "account_";

    private SharedPreferences prefs;
    /** Signed-in account by package name. */
    private final Map<String, LoginResult> logins = new HashMap<String, LoginResult>();
    /** Every saved account by open id, so a sub-account's parent can be found. */
    private final Map<String, LoginResult> accounts = new HashMap<String, LoginResult>();

    public static AccountManager getInstance() {
        return AccountManagerHolder.INSTANCE;
    }

    /**
     * Drops what is in memory and restores the saved accounts of this context's app. Saves made
     * before the first init stay in memory only and are dropped here.
     */
    public synchronized void init(Context context) {
        // The application context is used, so the preferences are not tied to the Activity that
        // called init.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        logins.clear();
        accounts.clear();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            boolean login = key.startsWith(LOGIN_PREFIX);
            // Other keys, such as cached_uid, are not restored into memory.
            if (!login && !key.startsWith(ACCOUNT_PREFIX)) {
                continue;
            }
            try {
                // Values were saved as JSON strings by saveLoginResult; anything else fails to
                // parse here.
                LoginResult result = LoginResult.fromJson(new JSONObject(String.valueOf(entry.getValue())));
                if (login) {
                    // The prefix is stripped: "login_com.x" gives package "com.x".
                    logins.put(key.substring(LOGIN_PREFIX.length()), result);
                } else {
                    accounts.put(key.substring(ACCOUNT_PREFIX.length()), result);
                }
            } catch (JSONException e) {
                // A bad entry is logged and skipped, and the remaining entries still load.
                LOG.e(TAG, "init, bad saved account " + key, e);
            }
        }
    }

    /**
     * Every access to the maps is synchronized on this instance, since init clears and refills
     * them.
     */
    public synchronized LoginResult getLoginResult(String pkgName) {
        return logins.get(pkgName);
    }

    /**
     * The signed-in account of the package, as the local login page compares it.
     */
    public LoginResult getAccount(String pkgName) {
        return getLoginResult(pkgName);
    }

    /**
     * A saved account whose uid is the given id.
     */
    public synchronized LoginResult getLoginById(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        // A linear scan; if several accounts share a uid, whichever HashMap order gives first is
        // returned.
        for (LoginResult result : accounts.values()) {
            if (uid.equals(result.getUid())) {
                return result;
            }
        }
        return null;
    }

    public synchronized LoginResult getParentLogin(String parentOpenId) {
        return TextUtils.isEmpty(parentOpenId) ? null : accounts.get(parentOpenId);
    }

    /**
     * Makes the account the package's signed-in one and saves it.
     *
     * @param extra not used; callers pass null
     */
    public synchronized void saveLoginResult(String pkgName, LoginResult result, Object extra) {
        if (TextUtils.isEmpty(pkgName) || result == null) {
            return;
        }
        logins.put(pkgName, result);
        String json = result.toJson().toString();
        // Before init prefs is null, so the account is kept in memory only and nothing is written.
        SharedPreferences.Editor editor = prefs != null ? prefs.edit().putString(LOGIN_PREFIX + pkgName, json) : null;
        // An account without an open id becomes the package's login only and cannot be found by
        // getLoginById or getParentLogin.
        if (!TextUtils.isEmpty(result.getOpenId())) {
            accounts.put(result.getOpenId(), result);
            if (editor != null) {
                editor.putString(ACCOUNT_PREFIX + result.getOpenId(), json);
            }
        }
        if (editor != null) {
            // One apply() writes both keys together, asynchronously.
            editor.apply();
        }
    }

    /**
     * A login the game registered itself; saved like the host's.
     */
    public void saveLogin(String pkgName, LoginResult result, Object extra) {
        saveLoginResult(pkgName, result, extra);
    }

    /**
     * A login from the local login page; saved like the host's.
     */
    public void saveAccount(String pkgName, LoginResult result, Object extra) {
        saveLoginResult(pkgName, result, extra);
    }

    /**
     * Keeps the uid the game paid with (app type 2, where the game has its own accounts).
     */
    public synchronized void cacheUid(String uid) {
        if (prefs != null) {
            // Before init the uid is dropped, and it is never kept in memory.
            prefs.edit().putString("cached_uid", uid).apply();
        }
    }

    private static class AccountManagerHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }
}
