package com.vivo.unionsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Account values kept in the SharedPreferences file "union_account": the last signed-in user,
 * the account id, the login mode and the assist view's position.
 */
public class AccountStore {
    @SuppressLint("StaticFieldLeak")
    private static AccountStore instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AccountStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("union_account", Context.MODE_PRIVATE);
    }

    /**
     * A new application context replaces the kept instance.
     */
    public static synchronized AccountStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity: a different application context gets a fresh instance over the
        // same preference file.
        if (instance == null || instance.context != app) {
            instance = new AccountStore(app);
        }
        return instance;
    }

    /**
     * The user id saveUid recorded at the last login, or null before any login.
     */
    public String getLastLoginOpenId() {
        return prefs.getString("lastLoginId", null);
    }

    /**
     * The saved {x, y}, {0, 0} when none is saved.
     */
    public int[] getAssistPosition() {
        // The values are used as pixel margins from the top left of the activity's content.
        return new int[] {prefs.getInt("assistX", 0), prefs.getInt("assistY", 0)};
    }

    public void setAssistPosition(int x, int y) {
        prefs.edit().putInt("assistX", x).putInt("assistY", y).apply();
    }

    /**
     * The stored login mode, 0 by default.
     */
    public int getLoginMode() {
        return prefs.getInt("loginMode", 0);
    }

    public void saveUid(String uid) {
        // apply writes in the background, but a read right after already sees the new value.
        prefs.edit().putString("lastLoginId", uid).apply();
    }

    public void saveAccountId(String accountId) {
        prefs.edit().putString("accountId", accountId).apply();
    }
}
