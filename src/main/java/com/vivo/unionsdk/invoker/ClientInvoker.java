package com.vivo.unionsdk.invoker;

import android.content.Context;

import com.vivo.plugin.aidl.IRemoteService;
import com.vivo.unionsdk.cmd.BaseCommand;
import com.vivo.unionsdk.utils.LOG;

/**
 * The link to the host service app, over SdkToApkInvoker.
 */
public class ClientInvoker implements Invoker {

    private static final String TAG = "ClientInvoker";

    private final SdkToApkInvoker apkInvoker;
    /**
     * Set by send when the host is gone and cleared by isResuming once the link is back.
     */
    private boolean resuming;

    public ClientInvoker(Context context, String appKey, int action, int apkVersion, BaseInvoker.Callback callback) {
        apkInvoker = new SdkToApkInvoker(context, appKey, action, apkVersion, callback);
    }

    void start() {
        apkInvoker.start();
    }

    @Override
    public boolean isConnected() {
        return apkInvoker.getRemoteService() != null;
    }

    /**
     * True from a command that found the host gone until the rebind it started succeeds.
     */
    public boolean isResuming() {
        // Cleared when it is read, because the success of the rebind is not reported to this
        // class.
        if (resuming && isConnected()) {
            resuming = false;
        }
        return resuming;
    }

    /**
     * Hosts from 600 on confirm the exit on their own page; older ones have none, so the game
     * confirms the exit itself.
     */
    public boolean needsExitConfirm() {
        return !apkInvoker.isApkBefore600();
    }

    /**
     * The pay type older hosts read from the registration's action: registers again with it.
     */
    public void setPayType(int payType) {
        apkInvoker.setAction(payType);
    }

    /**
     * Hands the command to the host; while the host is gone the command is kept and sent once the
     * rebind succeeds.
     */
    public void send(String pkgName, BaseCommand command) {
        IRemoteService service = apkInvoker.getRemoteService();
        if (service != null) {
            try {
                // Returns only when the command was delivered; a null service or a failing call
                // falls through to the rebind.
                service.doCommand(pkgName, command.getCode(), command.getData());
                return;
            } catch (Exception e) {
                LOG.e(TAG, "send " + command + " failed, " + e);
            }
        }
        // Set before reconnect, so isResuming is true as long as the kept command waits.
        resuming = true;
        apkInvoker.reconnect(command);
    }
}
