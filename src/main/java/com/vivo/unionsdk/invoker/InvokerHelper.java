package com.vivo.unionsdk.invoker;

import android.content.Context;

import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.CommandServer;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

/**
 * Sets up the link to the host service app and keeps its init state: 0 ready, 1 no host app
 * installed, 2 waiting for the first connection, 3 the binds failed. The state reaches
 * UnionManager.onSdkInitFinished when the first connection succeeds or the binds fail.
 */
public class InvokerHelper implements BaseInvoker.Callback {

    private static final String TAG = "InvokerHelper";

    private final Context context;
    private final String appKey;
    private final int appType;
    private ClientInvoker invoker;
    /**
     * Starts at 2, so a check made before init reads as waiting.
     */
    private int initState = 2;

    public InvokerHelper(Context context, String appKey, int appType) {
        this.context = context;
        this.appKey = appKey;
        this.appType = appType;
        // The app type is registered before any link to the host exists.
        CommandServer.getInstance(context).setAppType(context.getPackageName(), appType);
    }

    public Invoker getInvoker() {
        return invoker;
    }

    public int getInitState() {
        // A bind retried after a failure connects through SdkToApkInvoker's restore path, which
        // reports nothing.
        if (initState != 0 && invoker != null && invoker.isConnected()) {
            initState = 0;
        }
        return initState;
    }

    public void init() {
        int apkVersion = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin");
        LOG.i(TAG, "init, apkVersion = " + apkVersion);
        // A version code of 0 or less means no host app is installed: state 1, and no bind is
        // tried.
        if (apkVersion <= 0) {
            initState = 1;
            return;
        }
        // Back to waiting on every init, also after a failed one (3).
        initState = 2;
        // The invoker is made only once; later inits restart its bind.
        if (invoker == null) {
            invoker = new ClientInvoker(context, appKey, appType, apkVersion, this);
            // The restore path after a reconnect sends its commands before any init succeeded.
            CommandClient.getInstance().init(context);
            CommandClient.getInstance().onInvokerChanged(invoker);
        }
        invoker.start();
    }

    @Override
    public void onResult(int code) {
        LOG.i(TAG, "onResult, code = " + code);
        // The callback's code is stored as the init state as it is, so codes follow the states in
        // the class comment.
        initState = code;
        UnionManager.getInstance().onSdkInitFinished(code);
    }
}
