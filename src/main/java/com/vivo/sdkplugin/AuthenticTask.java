package com.vivo.sdkplugin;

import android.app.Activity;

import com.vivo.sdkplugin.callback.AuthenticCallback;
import com.vivo.sdkplugin.interceptor.GamePayInterceptor;
import com.vivo.sdkplugin.interceptor.Interceptor;
import com.vivo.sdkplugin.interceptor.ParamsInterceptor;
import com.vivo.sdkplugin.interceptor.VersionInterceptor;
import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.manager.UnionManager;

/**
 * One pay plug-in authentication: the params check, the host version check and the host's own
 * check run in turn, each handing on by calling {@link #proceed()}. The first proceed() starts the
 * chain; after the last step the callback gets 0.
 */
public class AuthenticTask implements Interceptor.InterceptorChain {
    /**
     * Runs in this order; a step that does not call proceed() ends the chain here without a
     * callback.
     */
    private final Interceptor[] interceptors = {
            new ParamsInterceptor(), new VersionInterceptor(), new GamePayInterceptor()
    };
    private final Activity activity;
    private final String key;
    private final String appId;
    private final String openId;
    private final String token;
    private final AuthenticCallback callback;
    /**
     * Counts the steps started; it is never reset, so a task runs once and each further proceed()
     * past the end repeats the release and the 0 result.
     */
    private int index;

    public AuthenticTask(Activity activity, String key, String appId, String openId, String token,
                         AuthenticCallback callback) {
        this.activity = activity;
        this.key = key;
        this.appId = appId;
        this.openId = openId;
        this.token = token;
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getKey() {
        return key;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public AuthenticCallback getCallback() {
        return callback;
    }

    /**
     * Runs the next step; the first makes this task's callback the one a failed step is told
     * through AuthenticManager. Past the last one the host's reply listener is released and the
     * callback gets 0.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void proceed() {
        if (index == 0) {
            // Set before any step runs, so a failure in the first step already reaches this
            // callback.
            AuthenticManager.getInstance().setCallback(callback);
        }
        if (index < interceptors.length) {
            // index is increased before the step runs, so a step that calls proceed() at once
            // reaches the next step, not itself.
            interceptors[index++].intercept(this);
        } else {
            UnionManager.getInstance().clearPayPluginClient();
            callback.onAuthenticResult(0);
        }
    }
}
