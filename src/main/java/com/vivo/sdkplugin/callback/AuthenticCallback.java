package com.vivo.sdkplugin.callback;

/**
 * Receives the outcome of a pay plug-in authentication: 0 when every step passed, else the code of
 * the step that failed.
 */
public abstract class AuthenticCallback {

    /**
     * Takes 0 when every step passed, else the failing step's code; verifyFailed also ends here.
     */
    public abstract void onAuthenticResult(int result);

    /**
     * A failed step; handed on as the result unless a subclass treats it apart.
     */
    public void verifyFailed(int code) {
        onAuthenticResult(code);
    }
}
