/*
 * Validates an AuthenticTask on first failure, checking key, activity, callback, appId, openId and
 * token in that order. The chain continues only when all of them are present.
 */
package com.vivo.sdkplugin.interceptor;

import android.text.TextUtils;

import com.vivo.sdkplugin.AuthenticTask;
import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.utils.LOG;

public class ParamsInterceptor implements Interceptor {
    @Override
    public void intercept(InterceptorChain chain) {
        LOG.d("Authentic.ParamsInterceptor", "params interceptor start !");
        AuthenticTask task = (AuthenticTask) chain;
        // An empty errorMsg means every check passed; each branch sets a message, so only the
        // first missing field is named.
        String errorMsg = "";
        if (TextUtils.isEmpty(task.getKey())) {
            errorMsg = "key is null";
        } else if (task.getActivity() == null) {
            errorMsg = "context is null";
        } else if (task.getCallback() == null) {
            errorMsg = "callback is null";
        } else if (TextUtils.isEmpty(task.getAppId())) {
            errorMsg = "appId is null";
        } else if (TextUtils.isEmpty(task.getOpenId())) {
            errorMsg = "openId is null";
        } else if (TextUtils.isEmpty(task.getToken())) {
            errorMsg = "token is null";
        }
        if (TextUtils.isEmpty(errorMsg)) {
            LOG.i("Authentic.ParamsInterceptor", "params verify is ok !");
            chain.proceed();
        } else {
            LOG.i("Authentic.ParamsInterceptor", "params verify is fail !" + errorMsg);
            // On failure the chain stops here, and AuthenticManager receives code 100 rather than
            // the task's own callback.
            AuthenticManager.getInstance().notifyResult(100);
        }
    }
}
