/*
 * Connects the host app to a separate plugin service through a bound AIDL interface and passes its
 * results on to UnionManager and CommandClient. start() binds after a 100 ms delay, sometimes
 * launching a pull activity first. A failed bind goes through reconnectToServer(), which retries
 * up to a limit and then reports code 3 to the Callback. Once connected, onServiceConnected
 * registers either compat account and pay callbacks (service version below 600) or a command
 * callback, and after a reconnection it replays login state and any pending command. The compat
 * callbacks post their work to the main looper; the command callback forwards directly.
 */
package com.vivo.unionsdk.invoker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.vivo.plugin.aidl.IRemoteService;
import com.vivo.plugin.aidl.IAccountCallback;
import com.vivo.plugin.aidl.ICommandCallback;
import com.vivo.plugin.aidl.IPayCallback;
import com.vivo.plugin.aidl.ISinglePayCallback;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.cmd.BaseCommand;
import com.vivo.unionsdk.cmd.ClientReconnectRemoteCommand;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.RestoreLoginStateCommand;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

public class SdkToApkInvoker extends BaseInvoker {

    private static final String TAG = "SdkToApkInvoker";

    /**
     * Null until the first connection and again after a disconnect, so callers of
     * getRemoteService() must handle null.
     */
    private IRemoteService remoteService;

    /**
     * Bind attempts in the current reconnect cycle; reset to 0 on a successful bind or after
     * giving up at 3.
     */
    private int retryCount;
    /**
     * Keeps reconnectToServer() from launching the pull activity again on each recursive retry; it
     * is set only when startActivity did not throw.
     */
    private boolean showingPullActivity = false;

    /**
     * Version code of the service package, fixed at construction; it picks the registration path
     * in onServiceConnected and backs isApkBefore600/620.
     */
    private int apkVersion = 0;
    /**
     * True from a disconnect until the next successful registration, so that connection restores
     * state instead of reporting 0 to the callback.
     */
    private boolean reconnecting = false;

    /**
     * Command stored by reconnect() and sent once, after the next reconnection completes.
     */
    private BaseCommand pendingCommand = null;
    /**
     * Created in the constructor on the main looper; the compat callbacks post to it.
     */
    private android.os.Handler mainHandler;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registration must succeed before anything else. On failure a reconnect cycle starts
            // and the method returns early, leaving reconnecting unchanged and the callback
            // uncalled.
            remoteService = IRemoteService.Stub.asInterface(service);
            try {
                // Older service versions take the compat callbacks plus the current screen
                // orientation; 600 and above take the command callback and a fresh Binder token
                // tied to this package.
                if (apkVersion < 600) {
                    remoteService.registerCompatCallbacks(context.getPackageName(), accountCallback, payCallback, context.getResources().getConfiguration().orientation,
                                singlePayCallback);
                } else {
                    remoteService.registerCommandCallback(commandCallback, context.getPackageName(), appKey, action, 4920);
                    remoteService.registerClient(new Binder(), context.getPackageName());
                }
            } catch (Exception e) {
                LOG.e(TAG, "onServiceConnected, RemoteException reconnectToServer mIsShowPullActivity = " +  showingPullActivity
                        + ", mRetryCount = " + retryCount);
                reconnectToServer();
                e.printStackTrace();
                return;
            }
            LOG.i(TAG, "onServiceConnected, mIsReconnect = " + reconnecting);
            // First connection: report success code 0 to whoever started the invoker.
            if (!reconnecting) {
                callback.onResult(0);
            } else { // 断开后恢复

                //登录状态通知到支付主体，恢复登录状态
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                        new ClientReconnectRemoteCommand());
                // The login saved for this package is sent back to the service; a sub-account also
                // carries its parent's login when one is stored.
                LoginResult login = AccountManager.getInstance().getLoginResult(context.getPackageName());
                if (login != null) {
                    LOG.d(TAG, "onServiceConnected, login opid=" + login.getExtUid());
                    // for 登录状态恢复通知
                    RestoreLoginStateCommand cmd = new RestoreLoginStateCommand();
                    cmd.setCommandPrams(login);
                    if (login.isSubAccount()) {
                        LoginResult parentLogin = AccountManager.getInstance().getLoginById(login.getParentId());
                        if (parentLogin != null) {
                            LOG.d(TAG, "onServiceConnected, prt opid=" + parentLogin.getExtUid());
                            cmd.addParentParam(parentLogin);
                        }
                    }
                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(), cmd);
                }

                // Sent once: a later reconnect does not repeat it.
                if (pendingCommand != null) {
                    BaseCommand pending = pendingCommand;
                    pendingCommand = null;
                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(), pending);
                }
            }
            // Reached only after registration succeeded; the failure path returned earlier, so a
            // retried connection still replays state.
            reconnecting = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LOG.i(TAG, "onServiceDisconnected, name = " + name);
            // Dropping the interface makes getRemoteService() return null until the service
            // returns, and the reconnecting flag makes the next onServiceConnected replay login
            // state.
            remoteService = null;
            reconnecting = true;
            UnionManager.getInstance().onRemoteServiceDisconnect();
        }

    };

    /**
     * Command results skip mainHandler and go straight to CommandClient on whichever thread the
     * binder call arrives on.
     */
    private ICommandCallback commandCallback = new ICommandCallback.Stub() {

        @Override
        public void doCommandCallback(int code, String data) {
            CommandClient.getInstance().onReceiveServerCommand(code, data, true);
        }

    };

    /**
     * Compat account callbacks, registered only for service versions below 600; each one posts to
     * mainHandler before touching the managers.
     */
    private IAccountCallback accountCallback = new IAccountCallback.Stub() {

        @Override
        public void loginCancel() {
            LOG.i(TAG, "Compat Account Callback: loginCancel-------------");
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    UnionManager.getInstance().onUserLoginCancel("0");
                }

            });
        }

        @Override
        public void loginResult(String openId, final String authtoken, final String phone) {
            LOG.i(TAG, "Compat Account Callback: loginResult-------------");
            // Built on the binder thread, then on the main thread saved for this package before
            // onAccountLogin is called.
            final LoginResult loginResult = new LoginResult();
            loginResult.setOpenId(openId);
            loginResult.setAuthToken(authtoken);
            loginResult.setPhone(phone);

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    AccountManager.getInstance().saveLoginResult(context.getPackageName(), loginResult, null);
                    UnionManager.getInstance().onAccountLogin(loginResult);
                }

            });
        }

        @Override
        public void updateCancel() {
            // An update cancel is reported the same way as a login cancel, with "0".
            LOG.i(TAG, "Compat Account Callback: updateCancel-------------");
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    UnionManager.getInstance().onUserLoginCancel("0");
                }

            });
        }

    };

    /**
     * Result mapping shared by all compat pay paths: success goes to onPaySuccess, result code
     * "6001" goes to onPayCancel, and any other failure goes to onPayFailed with that code. Only
     * transNo is carried into OrderResultInfo.
     */
    private IPayCallback payCallback = new IPayCallback.Stub() {
        @Override
        public void payResult(final String transNo, final boolean paySuccess, 
                    final String result_code, final String paytime, final String payType) {
            LOG.i(TAG, "Compat Pay Callback: payResult, t = " + transNo + ", result_code = " + result_code);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OrderResultInfo orderResult = new OrderResultInfo.Builder().transNo(transNo).build();
                    if (paySuccess) {
                        UnionManager.getInstance().onPaySuccess(orderResult, false);
                    } else {
                        // Comparing on the constant side means a null result_code does not throw;
                        // it falls through to onPayFailed.
                        if ("6001".equals(result_code)) {
                            UnionManager.getInstance().onPayCancel(orderResult, false, false);
                        } else {
                            UnionManager.getInstance().onPayFailed(orderResult, result_code, false);
                        } 
                    }
                }
            });
        }

        // Recharge results name no order: the result carries the transNo the recharge was given.
        @Override
        public void rechargeResult(String transNo, final boolean rechargeSuccess, final String result_code,
                String recharge, String payType) {
            LOG.i(TAG, "Compat Recharge Callback: rechargeResult, result_code = " + result_code);
            // Unlike payResult, the OrderResultInfo is built on the binder thread before posting;
            // the outcome mapping is the same.
            final OrderResultInfo orderResult = new OrderResultInfo.Builder().transNo(transNo).build();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (rechargeSuccess) {
                        UnionManager.getInstance().onPaySuccess(orderResult, false);
                    } else {
                        if ("6001".equals(result_code)) {
                            UnionManager.getInstance().onPayCancel(orderResult, false, false);
                        } else {
                            UnionManager.getInstance().onPayFailed(orderResult, result_code, false);
                        }
                    }
                }
            });
        }
    };

    /**
     * Same mapping as IPayCallback.payResult, registered as the single-pay callback on the compat
     * path.
     */
    private ISinglePayCallback singlePayCallback = new ISinglePayCallback.Stub() {
        @Override
        public void payResult(final String transNo, final boolean paySuccess, final String resultCode, String paytime,
                String payType) {
            LOG.i(TAG, "Compat Signle Pay Callback: payResult, t = " + transNo + ", result_code = " + resultCode);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OrderResultInfo orderResult = new OrderResultInfo.Builder().transNo(transNo).build();
                    if (paySuccess) {
                        UnionManager.getInstance().onPaySuccess(orderResult, false);
                    } else {
                        if ("6001".equals(resultCode)) {
                            UnionManager.getInstance().onPayCancel(orderResult, false, false);
                        } else {
                            UnionManager.getInstance().onPayFailed(orderResult, resultCode, false);
                        } 
                    }
                }
            });
        }
    };

    public SdkToApkInvoker(Context context, String appkey,  int action,
                           int apkVersionCode, Callback callback) {
        super(context, appkey, action, callback);
        this.apkVersion = apkVersionCode;
        // Uses the given context's main looper, so posted callback work runs on the UI thread.
        mainHandler = new android.os.Handler(context.getMainLooper());
    }

    private boolean bindLoginService() {
        // The explicit component and package pin the bind to one service, and BIND_AUTO_CREATE
        // starts it if needed. A true result only means the request was accepted; the interface
        // arrives later in onServiceConnected.
        Intent serviceIntent = new Intent("com.vivo.plugin.aidl.service");
        serviceIntent.setPackage("com.vivo.sdkplugin");
        serviceIntent.setComponent(new ComponentName("com.vivo.sdkplugin", "com.vivo.plugin.aidl.LoginAccInfoService"));
        return context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts the plugin's pull activity in a new task, which is needed because the stored context
     * is the application context. A failure is logged and leaves showingPullActivity false.
     */
    private void startPullActivity() {
        try {
            Intent loginIntent = new Intent();
            loginIntent.setComponent(new ComponentName("com.vivo.sdkplugin",
                            "com.vivo.sdkplugin.core.compunctions.activity.PullActivity"));
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginIntent);
            showingPullActivity = true;
        } catch (Exception e) {
            LOG.e(TAG, "antiPullUp is failed");
        }
    }

    /**
     * Recursive retry. Starting with retryCount at 0, a failed bind makes it 1 and recurses, a
     * second failure makes it 2 and recurses, and a third makes it 3 and gives up with callback
     * code 3: three bind attempts in all. The pull activity is launched at most once per cycle.
     */
    private void reconnectToServer() {
        if (!showingPullActivity) {
            startPullActivity();
        }
        retryCount++;
        if (bindLoginService()) {
            showingPullActivity = false;
            retryCount = 0;
        } else {
            if (retryCount < 3) {
                reconnectToServer();
            } else {
                // try max times still cannot conn to server
                showingPullActivity = false;
                retryCount = 0;
                if (callback != null) {
                    callback.onResult(3);
                }
            }
        }
    }

    public boolean isApkBefore620() {
        return apkVersion < 620;
    }

    @Override
    public void start() {
        // Sets the log prefix before this invoker writes anything.
        LOG.init(LOG.LogPrefix.SDKTOAPK);
        // When the Helpers device check is false, the pull activity is launched before binding.
        if (!Helpers.isVivoMobile()) {
            startPullActivity();
        }
        // Binding runs 100 ms later on the main thread. A failed first bind enters
        // reconnectToServer(), so a fresh start makes up to four bind attempts in total.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean success = bindLoginService();

                LOG.i(TAG, "initInvoker, mApkVersion = " + apkVersion + ", result=" + success);

                if (!success && retryCount < 3) {
                    reconnectToServer();
                }
            }
        }, 100);
    }

    public int getApkVersion() {
        return apkVersion;
    }

    public IRemoteService getRemoteService() {
        return remoteService;
    }

    public boolean isApkBefore600() {
        return apkVersion < 600;
    }

    /**
     * The command is stored before retrying so onServiceConnected can send it once the link is
     * back; a second call before reconnection replaces the first.
     */
    public void reconnect(BaseCommand pending) {
        LOG.i(TAG, "reconnect remote server.. command = " + pending);
        pendingCommand = pending;
        reconnectToServer();
    }

    /**
     * The new action is kept even when re-registration fails. Any exception from the remote call,
     * including when no service is connected, is caught and logged.
     */
    public void setAction(int action) {
        try {
            this.action = action;
            remoteService.registerCommandCallback(commandCallback, context.getPackageName(), appKey, action, 4920);
        } catch (Exception e) {
            LOG.e(TAG, "Exception, e = " + e);
        }
    }
}
