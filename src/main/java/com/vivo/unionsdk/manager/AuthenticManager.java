package com.vivo.unionsdk.manager;

import com.vivo.sdkplugin.callback.AuthenticCallback;
import com.vivo.unionsdk.dynamic.client.internal.HostContextHolder;
import com.vivo.unionsdk.utils.LOG;

/**
 * Entry of the pay plug-in authentication steps: answers whether the host supports a feature and
 * hands a step's result to the callback of the authentication started last.
 */
public class AuthenticManager {
    private static AuthenticManager instance;
    /**
     * Only the last callback set is kept, so a result reaches whoever started the latest
     * authentication.
     */
    private AuthenticCallback callback;

    public static synchronized AuthenticManager getInstance() {
        if (instance == null) {
            instance = new AuthenticManager();
        }
        return instance;
    }

    /**
     * Replaces any earlier callback; results of an earlier authentication then go to the new one.
     */
    public void setCallback(AuthenticCallback callback) {
        this.callback = callback;
    }

    /**
     * With no callback set, the result is only logged and then dropped.
     */
    public void notifyResult(int code) {
        LOG.d("AuthenticManager", "notifyResult, code = " + code);
        if (callback != null) {
            callback.onAuthenticResult(code);
        }
    }

    /**
     * True when the installed host's version reaches the feature's minimum (see AssistHelper).
     */
    public boolean isSupported(String feature) {
        return AssistHelper.isHostSupported(HostContextHolder.getContext(), feature);
    }
}
