package com.vivo.unionsdk.manager;

/**
 * Told by LoginHelper when the login can go on to the login page.
 */
public interface LoginCallback {
    /**
     * Called on the thread that ran LoginHelper.login, not on the UI thread.
     */
    void onLoginSuccess();
}
