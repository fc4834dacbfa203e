package com.vivo.unionsdk.manager;

import android.text.TextUtils;

import com.vivo.unionsdk.cmd.BaseCommand;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.utils.LOG;

/**
 * Sends the pay plug-in's commands (authentication 50201, game order 50203) to the host on behalf
 * of the package that asked; the replies come back through CommandClient's callbacks.
 */
class PayPluginRouter {
    private static PayPluginRouter instance;

    static synchronized PayPluginRouter getInstance() {
        if (instance == null) {
            instance = new PayPluginRouter();
        }
        return instance;
    }

    void dispatch(String remoteAppPkg, BaseCommand command) {
        // An empty package or a null command is only logged, so no reply ever comes back.
        if (TextUtils.isEmpty(remoteAppPkg) || command == null) {
            LOG.e("PayPluginRouter", "dispatch, no package or command");
            return;
        }
        LOG.d("PayPluginRouter", "dispatch " + command + " for " + remoteAppPkg);
        // Returns before any reply; the result comes later through CommandClient's callbacks.
        CommandClient.getInstance().sendCommandToServer(remoteAppPkg, command);
    }
}
