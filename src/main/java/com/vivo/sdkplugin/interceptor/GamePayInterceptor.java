/*
 * Interceptor step that sends an authentication command with the task's key, appId, openId and
 * token, then decides from the asynchronous result how the chain continues. A result of 0 advances
 * the AuthenticTask chain. A result of -500 opens a client page through a jump link instead, and
 * any other value goes to the task callback's verifyFailed. The chain must be an AuthenticTask,
 * since it is cast without a check.
 */
package com.vivo.sdkplugin.interceptor;

import android.app.Activity;

import com.vivo.sdkplugin.AuthenticTask;
import com.vivo.sdkplugin.callback.AuthenticCallback;
import com.vivo.sdkplugin.command.AuthenticCommand;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

public class GamePayInterceptor implements Interceptor {


    @Override
    public void intercept(InterceptorChain chain) {
        LOG.d("Authentic.GamePayInterceptor", "GamePayInterceptor start !");
        AuthenticTask task = (AuthenticTask) chain;
        String fromPackage = task.getActivity().getPackageName();

        AuthenticCommand authenticCommand = new AuthenticCommand();
        HashMap<String, String> map = new HashMap<>();
        map.put("key", task.getKey());
        map.put("appId", task.getAppId());
        map.put("openId", task.getOpenId());
        map.put("token", task.getToken());
        authenticCommand.setParams(map);
        // The command, this listener and the calling package go to UnionManager together; only the
        // listener continues the chain, so intercept itself never calls proceed.
        UnionManager.getInstance().registerPayPlugin(authenticCommand, new AuthenticCallback() {
            @Override
            public void onAuthenticResult(int result) {
                if (result == 0) {
                    task.proceed();
                } else if (result == -500) {
                    //发起跳转activity
                    Activity activity = task.getActivity();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("j_type",
                            String.valueOf(1002));
                    // Type "2" here, where VersionInterceptor's upgrade jump uses "1"; both use
                    // j_type 1002.
                    map.put("type", "2");
                    String path = UrlHelpers.appendParams("unionapp://union.example/openjump", map);
                    JumpUtils.jumpToClientActivity(activity,
                            path, activity.getPackageName(), map);
                } else {
                    task.getCallback().verifyFailed(result);
                }
            }
        }, fromPackage);
    }
}
