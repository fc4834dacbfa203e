/*
 * Continues the chain only when AuthenticManager reports support for "authentic". Otherwise it
 * opens a client page through a jump link built from j_type and type parameters, and the chain is
 * not advanced.
 */
package com.vivo.sdkplugin.interceptor;

import android.app.Activity;

import com.vivo.sdkplugin.AuthenticTask;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

public class VersionInterceptor implements Interceptor {
    @Override
    public void intercept(InterceptorChain chain) {
        LOG.d("Authentic.VersionInterceptor", "VersionInterceptor start !");
        AuthenticManager manager = AuthenticManager.getInstance();
        boolean isSupport = manager.isSupported("authentic");
        if (isSupport) {
            LOG.d("Authentic.VersionInterceptor", "VersionInterceptor OK !");
            chain.proceed();
        } else {
            LOG.d("Authentic.VersionInterceptor", "VersionInterceptor failed And Go Dialog !");
            // The chain stops here; nothing calls proceed or reports a result after the jump.
            showUpgradeDialog(chain);
        }
    }

    private void showUpgradeDialog(InterceptorChain chain) {
        AuthenticTask task = (AuthenticTask) chain;
        Activity activity = task.getActivity();
        HashMap<String, String> map = new HashMap<>();
        map.put("j_type",
                String.valueOf(1002));
        map.put("type", "1");
        // appendParams puts j_type=1002 and type=1 into the link, and the same map is passed again
        // as the jump's extra parameters.
        String path = UrlHelpers.appendParams("unionapp://union.example/openjump", map);
        JumpUtils.jumpToClientActivity(activity,
                path, activity.getPackageName(), map);
    }
}
