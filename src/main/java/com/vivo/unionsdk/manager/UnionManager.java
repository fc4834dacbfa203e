/*
 * Central singleton that sits between the game and a separate plugin service. Public calls such as
 * login, payment, recharge, signing, assist view, vibration, real-name and shortcut requests are
 * checked, posted to a main-thread handler and turned into commands sent through CommandClient.
 * The on* methods take the plugin's replies and hand them to callbacks kept in single fields or in
 * maps keyed by order number or command code. initSdk must run first; onSdkInitFinished then
 * restores the saved login and replays the one request parked in pendingAction while init was
 * unfinished. When sdkDisabled is set, most calls return at once or forward to an ISdkClient, and
 * setSdkClient replays registrations made before that client arrived.
 */
package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.AccountTypeHelper;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.sdkplugin.callback.AuthenticCallback;
import com.vivo.sdkplugin.callback.PayInfoCallback;
import com.vivo.sdkplugin.missorder.MissOrderClient;
import com.vivo.unionsdk.AccountStore;
import com.vivo.unionsdk.AppStateStore;
import com.vivo.unionsdk.AssistVisibilityController;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.ServiceRegistry;
import com.vivo.unionsdk.check.SelfTestManager;
import com.vivo.unionsdk.cmd.BaseCommand;
import com.vivo.unionsdk.cmd.CancelVibrateCommand;
import com.vivo.unionsdk.cmd.ClientLaunchCommand;
import com.vivo.unionsdk.cmd.ClientLoginCommand;
import com.vivo.unionsdk.cmd.ClientReconnectRemoteCommand;
import com.vivo.unionsdk.cmd.ClientRequestLogoutCommand;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.CommandServer;
import com.vivo.unionsdk.cmd.ConfigurationChangedCommand;
import com.vivo.unionsdk.cmd.GameTaskNotifyCommand;
import com.vivo.unionsdk.cmd.GameVibrateCommand;
import com.vivo.unionsdk.cmd.GetRealNameInfoCommand;
import com.vivo.unionsdk.cmd.HideAssitViewCommand;
import com.vivo.unionsdk.cmd.JumpCommand;
import com.vivo.unionsdk.cmd.JumpIndirectCommand;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.cmd.MissOrderHandlerCommand;
import com.vivo.unionsdk.cmd.QueryFaceVerifyCommand;
import com.vivo.unionsdk.cmd.QueryMsChannelCommand;
import com.vivo.unionsdk.cmd.QueryPhoneNumCommand;
import com.vivo.unionsdk.cmd.QueryVibrateEnableStatusCommand;
import com.vivo.unionsdk.cmd.RegisterLoginCommand;
import com.vivo.unionsdk.cmd.RegisterSecretaryCommand;
import com.vivo.unionsdk.cmd.RequestCommunityCommand;
import com.vivo.unionsdk.cmd.RestoreLoginStateCommand;
import com.vivo.unionsdk.cmd.RoleInfoReportCommand;
import com.vivo.unionsdk.cmd.ShowAssitViewCommand;
import com.vivo.unionsdk.cmd.ShowCoolLightCommand;
import com.vivo.unionsdk.cmd.ShowSecretaryCommand;
import com.vivo.unionsdk.cmd.VivoUnionCommand;
import com.vivo.unionsdk.channel.ChannelInfoManager;
import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.config.ConfigStore;
import com.vivo.unionsdk.log.LogUploadManager;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.open.FaceVerifyCallback;
import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.GameTaskCallback;
import com.vivo.unionsdk.open.GameTaskInfo;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.ResourceUtils;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoCallback;
import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCallback;
import com.vivo.unionsdk.login.LoginReporter;
import com.vivo.unionsdk.invoker.ClientInvoker;
import com.vivo.unionsdk.invoker.Invoker;
import com.vivo.unionsdk.invoker.InvokerHelper;
import com.vivo.unionsdk.manager.lifecycle.ActivityListener;
import com.vivo.unionsdk.manager.lifecycle.ActivityTracker;
import com.vivo.unionsdk.report.ReportHelper;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.shortcuts.ui.ShortcutsRouterActivity;
import com.vivo.unionsdk.shortcuts.data.ShortcutItem;
import com.vivo.unionsdk.shortcuts.data.ShortcutParser;
import com.vivo.unionsdk.shortcuts.data.ShortcutStore;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UIUtils;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * State lives in one process-wide instance. The public entry points mostly post their work through
 * postToHandler, so they read and write the fields on the main looper. The on* reply methods run
 * directly on whatever thread calls them.
 */
public class UnionManager {
    private static final String TAG = "UnionManager";
    private static UnionManager instance;
    /**
     * Counter behind recharge transaction numbers, so successive recharges get keys "0", "1", "2"
     * and so on. It is static and not persisted, so it starts again at 0 in every process.
     */
    private static int transNoSeq;
    /**
     * Account callbacks paired with the activity they were registered from, so setSdkClient can
     * re-register them with a late client. Soft references let those activities be collected;
     * setSdkClient skips any whose referent is gone.
     */
    private final Map<VivoAccountCallback, SoftReference<Activity>> accountActivities =
            new HashMap<VivoAccountCallback, SoftReference<Activity>>();
    /**
     * Application context, set once by initSdk. A non-null value is what initSdk, checkSdkReady
     * and several entry points treat as "initialized", and clearContext resets it to null.
     */
    Context context;
    private AssistHelper assistHelper;
    private AssistVisibilityController assistVisibility;
    private InvokerHelper invokerHelper;
    private ProgressDialog progressDialog;
    private VivoRechargeInfo pendingRechargeInfo;
    private String pendingLoginOpenId;
    private String pendingLoginAuthToken;
    private String pendingLoginSign;
    private String pendingLoginAccountType;
    /**
     * Two-element array holding the assist view's x and y. It is loaded lazily from AccountStore
     * by autoShowAssistView and overwritten by setAssistViewPos, which also persists the new
     * values.
     */
    private int[] assistViewPos;
    private VivoExitCallback exitCallback;
    private VivoCommunityCallback communityCallback;
    private VivoRealNameInfoCallback realNameInfoCallback;
    private VibrateStatusCallback vibrateStatusCallback;
    private AuthenticCallback payPluginClient;
    private PayInfoCallback payPluginListener;
    private GameTaskCallback gameTaskCallback;
    private FaceVerifyCallback faceVerifyCallback;
    private SdkCallback msChannelCallback;
    /**
     * Taken from VivoConfigInfo in initSdk. The values 0, 1 and 2 choose different branches in
     * logout, pay parameter building, assist visibility and lifecycle handling.
     */
    private int appType;
    private String pkgName;
    /**
     * Read only by autoShowAssistView, where false blocks the automatic show for users who are not
     * logged in. initSdk sets it to true.
     */
    private boolean autoShowAssist = true;
    private boolean selfCheck = true;
    /**
     * When true, most public methods return at once or forward to sdkClient, and reply handlers
     * such as onVibrateStatus ignore incoming results.
     */
    private boolean sdkDisabled;
    private ISdkClient sdkClient;
    private SoftReference<Activity> realNameActivity;
    private LoginResult pendingLoginInfo;
    private SoftReference<Activity> pendingLoginActivity;
    private SdkCallback phoneNumCallback;
    private HashSet<VivoAccountCallback> accountCallbacks;
    /**
     * Counts automatic re-shows of the assist view after the remote service disconnects.
     * onRemoteServiceDisconnect stops re-showing once this reaches 5.
     */
    private int assistShowCount;
    private Handler mainHandler;
    /**
     * Created once, on the first successful onSdkInitFinished. It is reused on later calls so the
     * same Thread object is offered to Runtime each time.
     */
    private Thread shutdownHookThread = null;
    /**
     * Pay callbacks waiting for a result. Regular payments are keyed by
     * VivoPayInfo.getCallbackKey() and recharges by their transaction number. Entries are removed
     * when a success, failure or cancel reply arrives, or all at once on disconnect.
     */
    private HashMap<String, VivoPayCallback> payCallbacks = new HashMap<String, VivoPayCallback>();
    /**
     * Sign-pay callbacks keyed by cpAgreementNo. A second signing with the same agreement number
     * replaces the first callback, so only the latest one is told the result.
     */
    private HashMap<String, SignPayResultCallback> signPayCallbacks = new HashMap<String, SignPayResultCallback>();
    /**
     * Callbacks for sendCommand keyed by the command code. Two requests with the same code share
     * one slot, so only the later callback gets the reply.
     */
    private Map<String, VivoCallback> gameCallbacks = new HashMap<String, VivoCallback>();
    private MissOrderClient missOrderClient;
    private MissOrderEventHandler missOrderHandler;
    // 初始化完成后需要补执行的操作，-1 表示无
    private int pendingAction = -1;
    /**
     * Activity for the parked request. Together with pendingAction, the codes 0 to 6 are replayed
     * by resumePendingAction as login, payWithCallback, payNowWithType, recharge,
     * registerLoginInfo, paySign and miss-order registration.
     */
    private Activity pendingActivity;
    private VivoPayInfo pendingPayInfo;
    private VivoPayCallback pendingPayCallback;
    private int pendingPayType;
    private SignPayInfo pendingSignInfo;
    private SignPayResultCallback pendingSignCallback;
    private FillRealNameCallback realNameFillCallback;
    /**
     * Set true only by initMissOrderClient and false when the access check in
     * registerMissOrderHandler fails. Both order-query methods return early while it is false.
     */
    private boolean missOrderAccessible;
    /**
     * Set by sendRegisterSecretary. Until then onSecretaryUnreadChanged drops unread-count
     * updates.
     */
    private boolean secretaryAccessible;
    private SecretaryHandler secretaryHandler;
    /**
     * Null until setDynamicShortcuts first runs its task, then the last flag passed. It is stored
     * before any of that method's checks, so it holds the flag even when the request is refused.
     */
    public Boolean dynamicShortcutsFlagValue = null;

    private UnionManager() {
    }

    /**
     * Lazily creates the single instance. The method is synchronized, so two threads calling it at
     * the same time cannot build two managers.
     */
    public static synchronized UnionManager getInstance() {
        if (instance == null) {
            instance = new UnionManager();
        }
        return instance;
    }

    /**
     * Compares the package recorded by initSdk with the package of the given context. Before
     * initSdk pkgName is empty, so this returns false.
     */
    private static boolean isCurrentPackage(Context context) {
        String pkgName = UnionManager.getInstance().getPkgName();
        if (!TextUtils.isEmpty(pkgName) && pkgName.equals(context.getPackageName())) return true;
        return false;
    }

    /**
     * In the process that ran initSdk, the answer is the configured appType. In any other process
     * it asks CommandServer for the app type registered for pkgName.
     */
    public static int getClientAppType(Context context, String pkgName) {
        if (isCurrentPackage(context)) {
            return UnionManager.getInstance().getAppType();
        } else {
            CommandServer server = CommandServer.getInstance(context);
            return server.getAppType(pkgName);
        }
    }

    /**
     * Drops the waiting pay callback for this key. Removing an absent key does nothing, so reply
     * handlers call this even when no callback was found.
     */
    private void removePayCallback(String transNo) {
        LOG.d(TAG, "onVivoPayFinish, callBackKey = " + transNo);
        payCallbacks.remove(transNo);
    }

    /**
     * Picks the forum route from login state and the plugin's version code. Logged in at 1540 or
     * above sends an indirect jump command; logged in from 600 to 1539 opens the forum link
     * directly; not logged in at 1500 or above opens jump type 2 with loginFromAssist. Every other
     * case, for example logged in at 500 or logged out at 1200, opens the client activity with
     * j_type 26 and forceInstall.
     */
    private void jumpToForum() {
        if (sdkDisabled) {
            return;
        }
        int sdkPluginAppCode = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin");
        boolean isLogin = AccountManager.getInstance().getLoginResult(pkgName) != null;
        if (isLogin && sdkPluginAppCode >= 600) {
            if (sdkPluginAppCode >= 1540) {
                JumpIndirectCommand command = new JumpIndirectCommand();
                command.setParams(VivoConstants.JumpType.FORUM);
                CommandClient.getInstance().sendCommandToServer(pkgName, command);
            } else {
                // 跳转到论坛
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("pageSize", "1");
                params.put("hideNavBar", "1");
                // The defaultPackageName placeholder inside the encoded link is replaced with the
                // game's package, so the forum page receives the real package name.
                String url = "vivounion://union.gamehub.example/openjump?j_type=1&title=%E8%AE%BA%E5%9D%9B&h5_link=https%3A%2F%2Fforum.gamehub.example%2Fmvc%2Fmodulebbs%3Forigin%3D555%26packName%3DdefaultPackageName&forcePortrait=true"
                        .replace("defaultPackageName", pkgName);
                JumpUtils.jumpTo(getTopActivity(), url, pkgName, params);
            }
        } else if (!isLogin && sdkPluginAppCode >= 1500) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("loginFromAssist", String.valueOf(true));
            JumpUtils.jumpTo(getTopActivity(), 2, pkgName, params);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("j_type", String.valueOf(26));
            params.put("forceInstall", String.valueOf(true));
            JumpUtils.jumpToClientActivity(getTopActivity(), "vivounion://union.gamehub.example/openjump",
                    context.getPackageName(), params);
        }
    }

    /**
     * Replays the parked request either through the external client or through this class's own
     * methods, matching the mode the SDK is in when init finishes.
     */
    private void resumePendingAction() {
        if (sdkDisabled) {
            resumePendingWithClient();
        } else {
            resumePendingWithLocal();
        }
    }

    /**
     * Each branch dismisses the init dialog and calls the same public method again. That method
     * posts, checks readiness and resets pendingAction to -1 when ready, or parks itself again if
     * the SDK is still not ready. Code 6 builds the miss-order client directly, without a second
     * readiness check.
     */
    private void resumePendingWithLocal() {
        if (pendingAction == 0) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null) {
                login(pendingActivity);
            }
        } else if (pendingAction == 1) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingPayInfo != null && pendingPayCallback != null) {
                payWithCallback(pendingActivity, pendingPayInfo, pendingPayCallback);
                pendingActivity = null;
                pendingPayInfo = null;
                pendingPayCallback = null;
            }
        } else if (pendingAction == 2) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingPayInfo != null && pendingPayCallback != null) {
                payNowWithType(pendingActivity, pendingPayInfo, pendingPayCallback, pendingPayType);
            }
        } else if (pendingAction == 3) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingRechargeInfo != null && pendingPayCallback != null) {
                recharge(pendingActivity, pendingRechargeInfo, pendingPayCallback);
            }
        } else if (pendingAction == 4) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingLoginOpenId != null) {
                registerLoginInfo(pendingActivity, pendingLoginOpenId, pendingLoginAuthToken, pendingLoginAccountType, pendingLoginSign);
            }
        } else if (pendingAction == 5) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingSignInfo != null && pendingSignCallback != null) {
                paySign(pendingActivity, pendingSignInfo,  pendingSignCallback);
                pendingActivity = null;
                pendingSignInfo = null;
                pendingSignCallback = null;
            }
        } else if (pendingAction == 6) {
            initMissOrderClient();
        }

    }

    /**
     * Same mapping of pendingAction onto the ISdkClient methods. Nothing is replayed until
     * setSdkClient has supplied a client; code 6 registers the stored miss-order handler with it.
     */
    private void resumePendingWithClient() {
        if (sdkClient == null) {
            return;
        }
        if (pendingAction == 0) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null) {
                sdkClient.login(pendingActivity);
            }
        } else if (pendingAction == 1) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingPayInfo != null && pendingPayCallback != null) {
                sdkClient.payV2(pendingActivity, pendingPayInfo, pendingPayCallback);
                pendingActivity = null;
                pendingPayInfo = null;
                pendingPayCallback = null;
            }
        } else if (pendingAction == 2) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingPayInfo != null && pendingPayCallback != null) {
                sdkClient.payNowV2(pendingActivity, pendingPayInfo, pendingPayCallback, pendingPayType);
            }
        } else if (pendingAction == 3) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingRechargeInfo != null && pendingPayCallback != null) {
                sdkClient.recharge(pendingActivity, pendingRechargeInfo, pendingPayCallback);
            }
        } else if (pendingAction == 4) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingLoginOpenId != null && sdkClient != null) {
                sdkClient.registerLoginInfo(pendingActivity, pendingLoginOpenId, pendingLoginAuthToken, pendingLoginAccountType, pendingLoginSign);
            }
        } else if (pendingAction == 5) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingSignInfo != null && pendingSignCallback != null) {
                sdkClient.paySign(pendingActivity, pendingSignInfo,  pendingSignCallback);
                pendingActivity = null;
                pendingSignInfo = null;
                pendingSignCallback = null;
            }
        } else if (pendingAction == 6) {
            sdkClient.registerOrderResultEventHandler(context, missOrderHandler);
        }
    }

    /**
     * A withhold payment needs a cpAgreementNo. It then goes through payWithPush, which also needs
     * a cpOrderNo, so an order missing either one gets result -1 straight away. The -1 info is
     * built from the possibly null payInfo.
     */
    public void payWithHold(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        if (sdkDisabled) {
            return;
        }
        if (payInfo == null || TextUtils.isEmpty(payInfo.getCpAgreementNo())) {
            notifyPayResult(-1, OrderResultInfo.fromOrderResultInfo(payInfo), callback);
            return;
        }
        payInfo.setWithHoldPay(true);
        payWithPush(activity, payInfo, callback);
    }

    /**
     * Called with the invoker's init result. The order matters: the privacy gate comes first;
     * AccountManager and CommandClient are initialized before any command is sent; the saved login
     * is restored before the assist view is shown; the parked request is replayed last, once
     * everything it relies on is ready.
     */
    public void onSdkInitFinished(int initCode) {
        // Reads invokerHelper without a null check, so initSdk must have run before the invoker
        // reports a result.
        String invokerMode = String.valueOf(invokerHelper.getInvoker());
        LOG.i(TAG, "onSdkInitailed, sdk info:\n" + "\tinitCode = " + initCode + "\n" + "\tinvoker = " + invokerMode + "\n"
                + "\tappType = " + getClientAppType(context, context.getPackageName()) + "\n"
                + "\tsdkVersion = 4920\n" + "\tsdkVerName = 4.9.2.0\n"
                + "\tclientPkg = " + context.getPackageName()
        );

        // Until privacy is agreed, the init code is only handed to PrivacyManager and the method
        // returns. Nothing else here runs and any parked request stays parked.
        if (!PrivacyManager.getInstance().isPassed()) {
            LOG.i(TAG, "onSdkInitFinished, not pass privacy return");
            PrivacyManager.getInstance().setStatus(initCode);
            return;
        }
        if (initCode != 0) {
            return;
        }
        if (context == null) {
            return;
        }
        AccountManager.getInstance().init(context);

        // The client is initialized and told the current invoker before the launch and reconnect
        // commands below, because sendCommandToServer sends through that invoker.
        CommandClient.getInstance().init(context);
        CommandClient.getInstance().onInvokerChanged(invokerHelper.getInvoker());
        ClientLaunchCommand command = new ClientLaunchCommand();
        command.setParams(ChannelInfoManager.getInstance().getChannelInfo(), Helpers.formatPackageVersion(context));
        CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
        CommandClient.getInstance().sendCommandToServer(context.getPackageName(), new ClientReconnectRemoteCommand());

        // A login saved from an earlier session is pushed back to the server. If that login has a
        // parent account whose record still exists, the parent's record is attached to the same
        // command.
        LoginResult loginResult = AccountManager.getInstance().getLoginResult(context.getPackageName());
        if (loginResult != null) {
            LOG.d(TAG, "onSdkInitFinished, login opid=" + loginResult.getOpenId());
            RestoreLoginStateCommand cmd = new RestoreLoginStateCommand();
            cmd.setCommandPrams(loginResult);
            if (loginResult.hasParent()) {
                LoginResult prtLoginResult = AccountManager.getInstance().getParentLogin(loginResult.getParentOpenId());
                if (prtLoginResult != null) {
                    LOG.d(TAG, "onSdkInitFinished, prt opid=" + prtLoginResult.getOpenId());
                    cmd.addParentParam(prtLoginResult);
                }
            }
            CommandClient.getInstance().sendCommandToServer(context.getPackageName(), cmd);
        }
        assistHelper.init();
        ReportHelper.init(context);
        // Only app types 0 and 1 start the visibility controller; type 2 skips it.
        if (appType == 0 || appType == 1) {
            assistVisibility.start();
        }
        // The hook hides the assist view when the JVM exits. The thread is built only once, but
        // adding it runs on every successful init. For an already registered hook Runtime throws
        // IllegalArgumentException, which the catch below logs.
        if (shutdownHookThread == null) {
            shutdownHookThread = ThreadUtils.sThreadFactory.newThread(new Runnable() {
                @Override
                public void run() {
                    LOG.i(TAG, "HookThread: system exit!");
                    hideAssistView(pkgName, 0, "[JVM Exit]");
                }
            });
        }

        try {
            Runtime.getRuntime().addShutdownHook(shutdownHookThread);
        } catch (Exception e) {
            LOG.e(TAG, "onSdkInitFinished, addShutdownHook exception: ", e);
        }

        autoShowAssistView("[Show Default]");
        resumePendingAction();
    }

    /**
     * Queries every missed order on the main thread. It needs missOrderAccessible and a client
     * from registerMissOrderHandler and throws if that registration never built one. The report
     * event is sent before the posted query runs.
     */
    public void queryOrderResult(final String cpOrderNumber) {
        if (sdkDisabled) {
            return;
        }

        if (!missOrderAccessible) {
            LOG.e(TAG, "queryOrderResult mIsAccessMissOrder is false");
            return;
        }

        if (missOrderClient == null) {
            throw new RuntimeException("Must call registerOrderResultEventHandler first");
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                missOrderClient.queryAll();
            }
        });

        ReportHelper.reportEvent(context, "9028", "0");
    }

    /**
     * App types 0 and 2 only dismiss the assist and never send a logout. For other types, a plugin
     * version below 1500 with no saved login sends nothing; for example version 1400 logged out
     * returns, while version 1400 logged in sends the command with this code.
     */
    public void requestLogout(int code) {
        if (appType == 0 || appType == 2) {
            if (assistHelper != null) {
                assistHelper.dismissAssist();
            }
            return;
        }

        if (context == null) {
            return;
        }
        boolean isLogin = AccountManager.getInstance().getLoginResult(context.getPackageName()) != null;
        LOG.i(TAG, "requestLogout, requestCode = " + code + ", isLogin = " + isLogin);
        int sdkVersionCode = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin");
        if (1500 > sdkVersionCode && !isLogin) {
            return;
        }
        ClientRequestLogoutCommand command = new ClientRequestLogoutCommand();
        command.setCommandParams(code);
        CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
    }

    /**
     * Returns null before initSdk has created the helper.
     */
    public Invoker getInvokerState() {
        if (invokerHelper == null) {
            return null;
        }
        return invokerHelper.getInvoker();
    }

    public Activity getTopActivity() {
        return ActivityTracker.getInstance().getTopActivity();
    }

    AssistVisibilityController getAssistVisibility() {
        return assistVisibility;
    }

    /**
     * An init state of 0 is the same "finished" value checkSdkReady accepts, so a finished invoker
     * is not started again. Any other state reruns init. Before initSdk this does nothing.
     */
    void initInvoker() {
        if (invokerHelper != null) {
            if (invokerHelper.getInitState() == 0) {
                LOG.d(TAG, "invokerInit, has initialized, return");
                return;
            }
            invokerHelper.init();
        }
    }

    public boolean isSdkDisabled() {
        return sdkDisabled;
    }

    public boolean isSelfCheck() {
        return selfCheck;
    }

    /**
     * Uses checkSdkReady(false), so an unready SDK returns silently with no toast. It also returns
     * when the assist helper reports no secretary support.
     */
    public void showSecretary() {
        if (sdkDisabled) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (!checkSdkReady(false)) {
                    return;
                }

                if (!assistHelper.supportsSecretary()) {
                    return;
                }
                ShowSecretaryCommand command = new ShowSecretaryCommand();
                CommandClient.getInstance().sendCommandToServer(pkgName, command);
            }
        });
    }

    public void openSettings() {
        autoShowAssistView("[Settings Request]");
    }

    /**
     * Assist-triggered logout uses request code 20002. Exit confirmation uses 20000 and a move to
     * the background uses 20001.
     */
    public void onAssistLogout() {
        requestLogout(20002);
    }

    public void onAssistRelease() {
        autoShowAssistView("[Assit Release]");
    }

    /**
     * Fails every waiting payment with -100, using an info that carries only its transaction key,
     * then empties the map. Waiting phone-number and channel queries get error "-1". The assist
     * view is re-shown at most 5 times, and only when an activity is on top while the client
     * invoker reports it is not resuming. Exceptions are logged, not thrown.
     */
    public void onRemoteServiceDisconnect() {
        boolean isResuming = ActivityTracker.getInstance().getTopActivity() != null;
        LOG.i(TAG, "onRemoteServiceDisconnect, to callback pay UNKNOWN, isResume = " + isResuming);
        try {
            for (Map.Entry<String, VivoPayCallback> entry : payCallbacks.entrySet()) {
                String transNo = entry.getKey();
                VivoPayCallback callback = entry.getValue();
                notifyPayResult(-100,
                        new OrderResultInfo.Builder().transNo(transNo).build(),
                        callback);
            }
            payCallbacks.clear();
            if (phoneNumCallback != null) {
                onPhoneNumResult("-1", "service disconnect", null, null);
            }
            if (msChannelCallback != null) {
                onMsChannelResult("-1", "service disconnect", null);
            }

            Invoker invoker = invokerHelper.getInvoker();
            if (invoker instanceof ClientInvoker && isResuming && !((ClientInvoker) invoker).isResuming()
                    && assistShowCount < 5) {
                assistShowCount++;
                LOG.d(TAG, "onRemoteServiceDisconnect, isResuming is true, to show AssitView");
                autoShowAssistView("[Client Resume Then Disconnect]");
            }
            ServiceRegistry.getInstance().clear(pkgName);
        } catch (Exception e) {
            LOG.e(TAG, "onRemoteServiceDisconnect error " + e);
        }
    }

    /**
     * Private getter used by getClientAppType once it knows it is in the SDK's own process.
     */
    private int getAppType() {
        return appType;
    }

    /**
     * Requires a cpOrderNo; without one the callback gets -1 at once. Otherwise the order is
     * marked as pushed by the SDK and follows the normal payWithCallback path.
     */
    public void payWithPush(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        if (sdkDisabled) {
            return;
        }
        if (payInfo == null || TextUtils.isEmpty(payInfo.getCpOrderNo())) {
            notifyPayResult(-1, OrderResultInfo.fromOrderResultInfo(payInfo), callback);
        } else {
            payInfo.setPushBySdk(true);
            payWithCallback(activity, payInfo, callback);
        }
    }

    /**
     * Sends the light effect level only when the SDK is ready and the assist helper reports
     * support. Otherwise it returns, with a warning logged when support is missing.
     */
    public void showCoolLight(final int type) {
        if (sdkDisabled) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (!isSdkReady()) {
                    return;
                }
                if (!assistHelper.supportsCoolLight()) {
                    LOG.w(TAG, "showLightAnim is not support, please update the apk version");
                    return;
                }
                ShowCoolLightCommand command = new ShowCoolLightCommand();
                command.setLevel(type);
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
            }
        });

    }

    /**
     * Forwards unread counts only after secretary registration has been sent. It calls
     * secretaryHandler without a null check, so that flag must never be set without a handler.
     */
    public void onSecretaryUnreadChanged(final int unreadCount) {
        if (!secretaryAccessible) {
            LOG.e(TAG, "onSecretaryUnreadChanged mIsAccessSecretary is false");
            return;
        }
        secretaryHandler.onMessageCountChanged(unreadCount);
    }

    /**
     * Logout request 20000 goes out before the game's onExitConfirm. The callback is then cleared,
     * so a repeated confirm reaches the game only once. The assist is dismissed either way.
     */
    public void onUnionExitConfirm(String pkgName) {
        LOG.d(TAG, "onUnionExitDialogExitConfirm, pkgName = " + pkgName);
        if (exitCallback != null) {
            requestLogout(20000);
            exitCallback.onExitConfirm();
            exitCallback = null;
        }
        if (assistHelper != null) {
            assistHelper.dismissAssist();
        }
    }

    public void setSdkDisabled(boolean sdkDisabled) {
        this.sdkDisabled = sdkDisabled;
    }

    /**
     * Fills identity fields on payInfo before building the map, so the map shows the changes. For
     * app type 1 with extUid "A" and a saved login whose openId is "B", payInfo's extUid becomes
     * "B", sdkOpenid is "B" and cpInputExtOpenid is "A". App type 2 copies extUid into uid and
     * leaves sdkOpenid null.
     */
    private Map<String, String> buildPayParams(VivoPayInfo payInfo) {
        String uid = null;
        String openId = null;
        if (appType == 1) {
            openId = payInfo.getExtUid();
            LoginResult loginResult = AccountManager.getInstance().getLoginResult(pkgName);
            if(loginResult != null) {
                uid = loginResult.getOpenId();
                payInfo.setUid(loginResult.getUid());
                payInfo.setExtUid(loginResult.getOpenId());
                payInfo.setToken(loginResult.getToken());
            }
        } else if (appType == 2) {
            payInfo.setUid(payInfo.getExtUid());
        } else {
            LOG.e(TAG, "pay, mAppType is invalid type");
        }

        Map<String, String> params = payInfo.toMapParams();
        params.put("sdkOpenid", uid);
        if (openId != null && !TextUtils.isEmpty(openId)) {
            params.put("cpInputExtOpenid", openId);
        }
        return params;
    }

    /**
     * Private getter used by isCurrentPackage; it is empty until initSdk records the package.
     */
    private String getPkgName() {
        return pkgName;
    }

    /**
     * In disabled mode the call is forwarded to the client, or dropped if there is none.
     * Otherwise, once ready, it clears any parked request and jumps to page 2 if the login access
     * check passes. If not ready, it parks as action 0 and shows the init dialog.
     */
    public void login(final Activity activity) {
        if (sdkDisabled) {
            if (sdkClient != null) {
                sdkClient.login(activity);
            }
            return;
        }
        if (activity == null) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (isSdkReady()) {
                    ChannelInfoManager.getInstance().loadChannelInfo();
                    pendingAction = -1;
                    if (assistHelper.checkLoginAccess(activity, appType)) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("loginFromAssist", String.valueOf(false));
                        // The last login openId is put in even when it is null; isActivate is
                        // added only when the activation flag is set.
                        String lastOpenId = AccountStore.getInstance(context).getLastLoginOpenId();
                        params.put("lastLoginOpenId", lastOpenId);
                        AppStateStore appstateStore = AppStateStore.getInstance(activity);
                        boolean reportActivate = appstateStore.isReportActivate(activity.getPackageName(), false);
                        if (reportActivate) {
                            LOG.i(TAG, "login, reportActivate is true");
                            params.put("isActivate", String.valueOf(true));
                        }
                        ReportHelper.reportEvent(context, "196", "0");
                        JumpCommand command = new JumpCommand(activity, 2, params);
                        CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), command);
                    }
                } else {
                    pendingAction = 0;
                    pendingActivity = activity;
                    showInitDialog(activity);
                    LOG.i(TAG, "checkSdkInit = false");
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public void onUserLogout(int code) {
        // Codes 0 and 1 notify account callbacks of a logout carrying that code; any other code
        // only dismisses the assist. The assist view is hidden in every case, and context must
        // already be set.
        LOG.i(TAG, "onUserLogout--, code = " + code);
        if (code == 0 || code == 1) {
            notifyAccountCallbacks(2, null, code);
        } else {
            if (assistHelper != null) {
                assistHelper.dismissAssist();
            }
        }
        hideAssistView(context.getPackageName(), 0, "[Account Logout]");
    }

    public String getOpenId() {
        return AppStateStore.getInstance(context).getOpenId();
    }

    /**
     * Same as payWithPush: a cpOrderNo is required and the order is marked as pushed by the SDK.
     */
    public void pay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        if (sdkDisabled) {
            return;
        }
        payWithPush(activity, payInfo, callback);
    }

    /**
     * Delivers the status once and clears the callback, so each query gets at most one answer.
     */
    public void onVibrateStatus(int status) {
        if (sdkDisabled) {
            return;
        }
        if (vibrateStatusCallback != null) {
            vibrateStatusCallback.onReceivedVibrateStatus(status);
            vibrateStatusCallback = null;
        }
    }

    /**
     * Like payWithPush but routed through payNowWithType, which passes the caller's payType on as
     * frontPayType.
     */
    public void payNow(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int payType) {
        if (sdkDisabled) {
            return;
        }
        if (payInfo == null || TextUtils.isEmpty(payInfo.getCpOrderNo())) {
            notifyPayResult(-1, OrderResultInfo.fromOrderResultInfo(payInfo), callback);
        } else {
            payInfo.setPushBySdk(true);
            payNowWithType(activity, payInfo, callback, payType);
        }
    }

    public void clearPayPluginClient() {
        payPluginClient = null;
    }

    private void reportEvent(String openId, String extra) {
        ReportHelper.reportEvent(context, "198", "0", openId, extra);
    }

    /**
     * Does nothing until registerMissOrderHandler has built the client.
     */
    public void queryOrderByCpNo(String cpOrderNo) {
        if (missOrderClient != null) {
            missOrderClient.queryOrder(cpOrderNo);
        }
    }

    /**
     * Turns the code into an int. An empty or non-numeric code becomes -100, so "abc" gives -100
     * and "0" gives 0. The callback is removed from the map before it is called, so a repeated
     * reply for the same agreement is ignored. An empty cpAgreementNo is ignored entirely.
     */
    public void onSignPayResult(String signCode, String openId, String cpAgreementNo) {
        if (sdkDisabled) {
            return;
        }
        LOG.d(TAG, "onSignPayResult, resultCode=" + signCode + " ,agreementNo=" + openId + " ,cpAgreementNo=" + cpAgreementNo);
        if (!TextUtils.isEmpty(cpAgreementNo)) {
            int code;
            try {
                code = TextUtils.isEmpty(signCode) ? -100 : Integer.valueOf(signCode);
            } catch (NumberFormatException e) {
                code = -100;
                LOG.i(TAG, e.toString());
            }

            SignPayResultCallback callback = signPayCallbacks.remove(cpAgreementNo);
            if (callback != null) {
                callback.onSignPayResult(code, openId);
            }
        }
    }

    private void logPayStart(VivoPayInfo payInfo) {
        LOG.d(TAG, "onVivoPayStart, payInfo = " + payInfo);
    }

    /**
     * Tells the server to start miss-order handling, builds the client that runs order queries and
     * enables the query methods.
     */
    private void initMissOrderClient() {
        MissOrderHandlerCommand missOrderHandlerCommand = new MissOrderHandlerCommand();
        CommandClient.getInstance().sendCommandToServer(context.getPackageName(), missOrderHandlerCommand);

        missOrderClient = new MissOrderClient(context, missOrderHandler);
        missOrderAccessible = true;
    }

    /**
     * Sends the registration, then allows unread-count updates through onSecretaryUnreadChanged.
     */
    private void sendRegisterSecretary() {
        RegisterSecretaryCommand registerSecretaryCommand = new RegisterSecretaryCommand();
        CommandClient.getInstance().sendCommandToServer(context.getPackageName(), registerSecretaryCommand);
        secretaryAccessible = true;
    }

    public void onSecretaryEnable(boolean enable, int status) {
        if (secretaryHandler != null) {
            secretaryHandler.onSecretaryEnable(enable, status);
        }
    }

    /**
     * Stores the client at once, then on the main thread replays what was registered before it
     * existed: the miss-order handler, account callbacks whose activities are still alive, the
     * community and real-name requests, the last registered login, and a pending vibrate query.
     * The saved activity references are cleared after the replay. Any Throwable is logged so one
     * failed replay does not escape.
     */
    public void setSdkClient(final ISdkClient client) {
        sdkClient = client;
        if (sdkClient == null) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    if (missOrderHandler != null) {
                        client.registerOrderResultEventHandler(context, missOrderHandler);
                    }
                    for (VivoAccountCallback cb : accountActivities.keySet()) {
                        SoftReference<Activity> ref = accountActivities.get(cb);
                        Activity act = ref != null ? ref.get() : null;
                        if (act != null) {
                            client.registerAccountCallback(act, cb);
                        }
                    }
                    accountActivities.clear();

                    if (communityCallback != null) {
                        client.requestCommunityInfo(communityCallback);
                    }
                    if (realNameInfoCallback != null) {
                        Activity act = realNameActivity != null ? realNameActivity.get() : null;
                        if (act != null) {
                            client.getRealNameInfo(act, realNameInfoCallback);
                        }
                    }
                    realNameActivity = null;

                    if (pendingLoginInfo != null) {
                        Activity act = pendingLoginActivity != null ? pendingLoginActivity.get() : null;
                        if (act != null) {
                            client.registerLoginInfo(act, pendingLoginInfo.getOpenId(), pendingLoginInfo.getAuthToken(),
                                pendingLoginInfo.getAccountType(), pendingLoginInfo.getSign());
                        }
                    }
                    pendingLoginActivity = null;

                    if (vibrateStatusCallback != null) {
                        client.queryVibrateStatus(vibrateStatusCallback);
                    }
                } catch (Throwable th) {
                    LOG.e(TAG, "setVisitorClient err", th);
                }
            }
        });
    }

    /**
     * Sends the effect id only when the SDK is ready and the assist helper reports vibration
     * support.
     */
    public void gameVibrate(final int effectID) {
        if (sdkDisabled) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (!isSdkReady()) {
                    return;
                }
                if (!assistHelper.supportsVibrate()) {
                    LOG.w(TAG, "gameVibrate is not support, please update the apk version");
                    return;
                }
                GameVibrateCommand command = new GameVibrateCommand();
                command.setEffectID(effectID);
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
            }
        });

    }

    /**
     * Ready check that also shows a toast when the SDK is not ready.
     */
    private boolean isSdkReady() {
        return checkSdkReady(true);
    }

    /**
     * 初始化统一SDK
     */
    public void initSdk(Context context, String appKey, boolean isDebug, VivoConfigInfo vivoConfigInfo) {
        // A second call only flushes logs and returns, because a non-null context marks the SDK as
        // already set up. The handler and helpers are built before invokerHelper.init, which runs
        // only when privacy is already passed. Lifecycle listeners are registered last, since they
        // use assistVisibility and mainHandler.
        LogUploadManager.initCommonTags(context);
        if (this.context != null) {
            LOG.w(TAG, "vivo sdk has initailed!");
            LogUploadManager.flushLogs(false, this.context);
            return;
        }
        this.context = context.getApplicationContext();
        this.autoShowAssist = true;
        PrivacyGate.getInstance().init(context, appKey, vivoConfigInfo);
        this.selfCheck = vivoConfigInfo.isSelfCheck();
        this.appType = vivoConfigInfo.getAppType();
        this.pkgName = this.context.getPackageName();
        LOG.i(TAG, "CP invoke init, pkg = " + pkgName);
        mainHandler = new Handler(this.context.getMainLooper());
        assistVisibility = new AssistVisibilityController(this.context, appType);
        assistHelper = new AssistHelper(this.context);
        invokerHelper = new InvokerHelper(this.context, appKey, appType);
        if (PrivacyManager.getInstance().isPassed()) {
            invokerHelper.init();
        }
        // A stored flag can mark privacy as agreed for this package, and then the agreement is
        // applied during init.
        if (AppStateStore.getInstance(context).shouldInitPrivacy(context.getPackageName(), false)) {
            PrivacyManager.getInstance().onPrivacyAgreed(context);
        }
        registerLifecycleCallbacks();
        SelfTestManager.startSelfTest(this.context);
    }

    /**
     * 注销游戏震动
     */
    public void cancelVibrate() {
        // Sends the cancel only when the SDK is ready and vibration is supported, mirroring
        // gameVibrate.
        if (sdkDisabled) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (!isSdkReady()) {
                    return;
                }
                if (!assistHelper.supportsVibrate()) {
                    LOG.w(TAG, "cancelVibrate is not support, please update the apk version");
                    return;
                }
                CancelVibrateCommand command = new CancelVibrateCommand();
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
            }
        });

    }

    /**
     * Tells the game the exit was cancelled and clears the callback, so the confirm path cannot
     * fire for the same request later.
     */
    public void onExitDialogDismiss(String pkgName) {
        LOG.d(TAG, "onUnionExitDialogDismiss, pkgName = " + pkgName);
        if (exitCallback != null) {
            exitCallback.onExitCancel();
            exitCallback = null;
        }
    }

    /**
     * Builds the reply from errCode and adds channel and info only when they are non-empty, then
     * clears the callback. Only codes "0", "5" and "7" are reported, as results 1, -4 and -3 under
     * key 442; code "0" also carries the channel. A missing callback means nothing is sent or
     * reported.
     */
    public void onMsChannelResult(String errCode, String errInfo, String msChannel) {
        try {
            if (msChannelCallback != null) {
                LOG.d(TAG, "onGetMsChannelResult, channel = " + msChannel);
                Map<String, String> params = new HashMap<String, String>();
                params.put("errCode",errCode);
                if (!TextUtils.isEmpty(msChannel)) {
                    params.put("ms_channel", msChannel);
                }
                if (!TextUtils.isEmpty(errInfo)) {
                    params.put("errInfo", errInfo);
                }
                msChannelCallback.onSdkResult(params);
                msChannelCallback = null;

                if (TextUtils.equals(errCode, "0") || TextUtils.equals(errCode, "5") || TextUtils.equals(errCode, "7")) {
                    Map<String, String> reportParams = new HashMap<String, String>();
                    reportParams.put("key", "442");
                    if (TextUtils.equals(errCode, "0")) {
                        reportParams.put("result","1");
                        reportParams.put("ms_channel_info", msChannel);
                    } else if (TextUtils.equals(errCode, "5")) {
                        reportParams.put("result","-4");
                    } else if (TextUtils.equals(errCode, "7")) {
                        reportParams.put("result","-3");
                    }
                    ReportHelper.sendReport(reportParams, context);
                }
            }
        } catch (Throwable th) {
            LOG.e(TAG, "onGetMsChannelResult", th);
        }
    }

    /**
     * Shows a modal progress dialog that cannot be cancelled by the user. It is closed after 3000
     * ms whether or not init has finished, or earlier by dismissInitDialog when the parked request
     * is replayed. Finishing activities are skipped.
     */
    private void showInitDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A dialog from an earlier request goes first, so none is left without its dismissal.
        dismissInitDialog(activity);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(SdkConstants.decode("%e6%ad%a3%e5%9c%a8%e5%88%9d%e5%a7%8b%e5%8c%96%ef%bc%8c%e8%af%b7%e7%a8%8d%e5%80%99"));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The timeout closes the dialog, and if the invoker's state is still not 0 it shows a
        // toast so the user is not left waiting with no sign.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissInitDialog(activity);
                if (invokerHelper != null && invokerHelper.getInitState() != 0) {
                    Toast.makeText(context,
                            SdkConstants.decode("vivo%e6%9c%8d%e5%8a%a1%e5%ae%89%e5%85%a8%e6%8f%92%e4%bb%b6%e6%ad%a3%e5%9c%a8%e5%88%9d%e5%a7%8b%e5%8c%96%ef%bc%8c%e8%af%b7%e7%a8%8d%e5%80%99..."),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, 3000);
    }

    /**
     * Action type 1 selects the cancel branch of notifyAccountCallbacks; the error code passed is
     * unused there.
     */
    public void onUserLoginCancel(String pkgName) {
        LOG.i(TAG, "onUserLoginCancel--");
        notifyAccountCallbacks(1, null, -1);
        ReportHelper.reportEvent(context, "197", "1", pkgName);
    }

    public void clearPayPluginListener() {
        payPluginListener = null;
    }

    public void notifyPayPlugin(int code) {
        if (sdkDisabled) {
            return;
        }
        if (payPluginClient != null) {
            payPluginClient.onAuthenticResult(code);
        }
    }

    /**
     * Only shortcuts whose id starts with vivo_union_shortcut_ are taken, so the game's own
     * dynamic shortcuts stay. They are disabled before removal, and failures are logged.
     */
    void removeDynamicShortcuts(Context context) {
        if (sdkDisabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                List<ShortcutInfo> shortcutInfos = shortcutManager.getDynamicShortcuts();
                List<String> unionShortcutIds = new ArrayList<String>();

                for (ShortcutInfo shortcut :shortcutInfos) {
                    if (shortcut.getId().startsWith("vivo_union_shortcut_")) {
                        unionShortcutIds.add(shortcut.getId());
                    }
                }
                if (!unionShortcutIds.isEmpty()) {
                    shortcutManager.disableShortcuts(unionShortcutIds);
                    shortcutManager.removeDynamicShortcuts(unionShortcutIds);
                    LOG.d(TAG, "removeDynamicShortcuts");
                }
            } catch (Exception e) {
                LOG.e(TAG, "removeDynamicShortcuts error", e);
            }
        } else {
            LOG.e(TAG, "removeDynamicShortcuts SYSTEM_VERSION_NOT_SUPPORT");
        }
    }

    /**
     * 漏单通知
     */
    public void registerMissOrderHandler(Context context, final MissOrderEventHandler msgEventHandler) {
        if (sdkDisabled) {
            return;
        }

        if (!assistHelper.checkMissOrder(context)) {
            ReportHelper.reportEvent(this.context, "9032");
            missOrderAccessible = false;
            LOG.e(TAG, "registerOrderResultEventHandler checkForAccessMissOrder is false");
            return;
        }
        if (this.context == null) {
            throw new RuntimeException("Must call initSdk first");
        }
        if (msgEventHandler == null) {
            throw new RuntimeException("MissOrderEventHandler not null");
        }
        if (isSdkReady()) {
            pendingAction = -1;
            if (missOrderHandler == null) {
                missOrderHandler = msgEventHandler;
            }
            initMissOrderClient();
        } else {
            pendingAction = 6;
            missOrderHandler = msgEventHandler;
            LOG.i(TAG, "checkSdkInit = false");
        }
    }

    /**
     * Posts the query for the listed numbers, then reports them joined by commas; ["a","b"]
     * becomes "a,b". The report flag is "1" when the miss-order client says it holds these orders
     * and "0" otherwise.
     */
    public void queryOrderResults(final List<String> orderNoList) {
        if (sdkDisabled) {
            return;
        }
        if (orderNoList == null || orderNoList.isEmpty()) {
            LOG.e(TAG, "queryOrderResult list is null");
            return;
        }

        if (!missOrderAccessible) {
            LOG.e(TAG, "queryOrderResult mIsAccessMissOrder is false");
            return;
        }
        if (missOrderClient == null) {
            throw new RuntimeException("Must call registerOrderResultEventHandler first");
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                missOrderClient.queryOrders(orderNoList);
            }
        });
        StringBuilder orderNoContent = new StringBuilder();
        for (int i = 0; i < orderNoList.size(); i++) {
            orderNoContent.append(orderNoList.get(i));
            if (i < orderNoList.size() - 1) {
                orderNoContent.append(",");
            }
        }
        boolean contains = missOrderClient.checkOrders(orderNoList);
        if (!TextUtils.isEmpty(orderNoContent.toString())) {
            ReportHelper.reportEvent(this.context, "9030", contains ? "1" : "0", orderNoContent.toString());
        }
    }

    /**
     * With a client invoker that wants confirmation, page 31 is opened and the answer arrives
     * later through onUnionExitConfirm or onExitDialogDismiss. Every other case confirms right
     * away and clears the callback.
     */
    public void exitUnion(Activity activity, final VivoExitCallback callback) {
        if (sdkDisabled) {
            return;
        }
        if (activity == null) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                exitCallback = callback;
                Invoker invoker = invokerHelper.getInvoker();
                if (invoker instanceof ClientInvoker) {
                    if (!((ClientInvoker) invoker).needsExitConfirm()) {
                        exitCallback.onExitConfirm();
                        exitCallback = null;
                    } else {
                        JumpCommand command = new JumpCommand(activity, 31, null);
                        CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), command);
                    }
                } else {
                    exitCallback.onExitConfirm();
                    exitCallback = null;
                }
            }
        });

    }

    /**
     * Reports the status, passes it to the fill-real-name callback once and clears that callback.
     */
    private void onRealNameStatus(int status) {
        if (sdkDisabled) {
            return;
        }
        ReportHelper.reportEvent(context, "236", String.valueOf(status));
        realNameFillCallback.onRealNameStatus(status);
        realNameFillCallback = null;
    }

    /**
     * The set ignores a callback added twice. When an activity is given, it is also kept for
     * re-registration with a late client.
     */
    public void addAccountCallback(final Activity activity, final VivoAccountCallback callback) {
        if (sdkDisabled) {
            return;
        }
        if (callback == null) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (accountCallbacks == null) {
                    accountCallbacks = new HashSet<VivoAccountCallback>();
                }
                accountCallbacks.add(callback);
                if (activity != null) {
                    accountActivities.put(callback, new SoftReference<Activity>(activity));
                }
            }
        });
    }

    /**
     * A client invoker that reports it is resuming answers "not enabled" at once. Otherwise the
     * callback waits for onCommunityResult, and a later request replaces an earlier unanswered
     * one.
     */
    public void requestCommunity(final VivoCommunityCallback callback) {
        if (sdkDisabled) {
            return;
        }
        if (context == null) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (!isSdkReady()) {
                    return;
                }
                communityCallback = callback;
                Invoker invoker = invokerHelper.getInvoker();
                if (invoker instanceof ClientInvoker
                        && ((ClientInvoker) invoker).isResuming()) {
                    communityCallback.onCommunityResult(false, null, null);
                    communityCallback = null;
                    return;
                }
                RequestCommunityCommand command = new RequestCommunityCommand();
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
            }
        });
    }

    /**
     * Delivers the result once and clears the callback.
     */
    public void onCommunityResult(boolean isEnable, String switchURL, String unableTip) {
        if (sdkDisabled) {
            return;
        }
        if (communityCallback != null) {
            communityCallback.onCommunityResult(isEnable, switchURL, unableTip);
            communityCallback = null;
        }
    }

    /**
     * Sends the role info only when the SDK is ready; the unready case returns silently after the
     * toast.
     */
    public void reportRoleInfo(final VivoRoleInfo vivoRoleInfo) {
        if (sdkDisabled) {
            return;
        }
        if (context == null) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (!isSdkReady()) {
                    return;
                }
                RoleInfoReportCommand command = new RoleInfoReportCommand();
                command.setCommandParams(vivoRoleInfo);
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
            }
        });
    }

    /**
     * Disabled mode forwards to the client but never for withhold orders. The callback is stored
     * before the command is sent, so a fast reply finds it. A withhold order uses jump 45. An
     * order with no extUid and no accessOpenid uses 27 below plugin version 1500 and 39 from 1500
     * on. Any other order uses 3 with identity parameters.
     */
    public void payWithCallback(final Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        if (sdkDisabled) {
            if(sdkClient != null && payInfo != null && !payInfo.isWithHoldPay()) {
                sdkClient.payV2(activity, payInfo, callback);
            }
            return;
        }
        if (payInfo == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // For app type 2 the game-supplied user id is cached before the request is posted.
        if (appType == 2) {
            AccountManager.getInstance().cacheUid(payInfo.getExtUid());
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (isSdkReady()) {
                    pendingAction = -1;
                    if (payInfo.hasSecondNum() && !assistHelper.checkSecondNumAccess(activity)) {
                        return;
                    }

                    if (!assistHelper.checkPayAccess(activity, payInfo, callback, appType)) {
                        return;
                    }
                    String openId = payInfo.getExtUid();
                    reportEvent(openId, payInfo.getCpOrderNo());
                    payCallbacks.put(payInfo.getCallbackKey(), callback);
                    JumpCommand command = null;
                    final int sdkClientCode = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin");
                    if (payInfo.isWithHoldPay()) {
                        command = new JumpCommand(activity, 45, buildPayParams(payInfo));
                    } else {
                        if (TextUtils.isEmpty(payInfo.getExtUid()) && TextUtils.isEmpty(payInfo.getAccessOpenid())) {
                            // Below version 1500 units are converted first, and a command is built
                            // only with a client invoker. For example, version 1400 with no ids
                            // and a client invoker sends jump 27 with pay type 0.
                            if (sdkClientCode < 1500) {
                                payInfo.unitConvert();
                                Invoker invoker = invokerHelper.getInvoker();
                                if (invoker instanceof ClientInvoker) {
                                    ((ClientInvoker) invoker).setPayType(0);
                                    command = new JumpCommand(activity, 27, payInfo.toMapParams());
                                }
                            } else {
                                command = new JumpCommand(activity, 39, payInfo.toMapParams());
                            }
                        } else {
                            if (sdkClientCode < 1500) {
                                // An appType of -1 falls back to pay type 1; any other app type is
                                // passed through unchanged.
                                int sdkPayType = appType != -1 ? appType : 1;
                                Invoker invoker = invokerHelper.getInvoker();
                                if (invoker instanceof ClientInvoker) {
                                    ((ClientInvoker) invoker).setPayType(sdkPayType);
                                }
                            }
                            Map<String, String> params = buildPayParams(payInfo);
                            command = new JumpCommand(activity, 3, params);
                        }
                    }
                    logPayStart(payInfo);
                    CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), command);
                    ReportHelper.reportPayment(activity, payInfo);
                } else {
                    pendingAction = 1;
                    pendingActivity = activity;
                    pendingPayInfo = payInfo;
                    pendingPayCallback = callback;
                    showInitDialog(activity);
                }
            }
        });

    }

    /**
     * Same flow as payWithCallback, with the caller's payType added as frontPayType. With a user
     * id, jump 40 is built only when the invoker is a client invoker. With no ids, it uses 27 or
     * 39 split at plugin version 1500.
     */
    public void payNowWithType(final Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback, final int payType) {
        if (sdkDisabled) {
            if (sdkClient != null) {
                sdkClient.payNowV2(activity, payInfo, callback, payType);
            }
            return;
        }
        if (payInfo == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (isSdkReady()) {
                    pendingAction = -1;
                    boolean sellerIsOpenId = !TextUtils.isEmpty(payInfo.getExtUid());
                    if (payInfo.hasSecondNum() && !assistHelper.checkSecondNumAccess(activity)) {
                        return;
                    }
                    if (!assistHelper.checkPayNowAccess(activity, payInfo, callback, payType, appType, sellerIsOpenId)) {
                        return;
                    }
                    String openId = payInfo.getExtUid();
                    reportEvent(openId, payInfo.getCpOrderNo());
                    payCallbacks.put(payInfo.getCallbackKey(), callback);
                    JumpCommand command = null;
                    if (TextUtils.isEmpty(payInfo.getExtUid()) && TextUtils.isEmpty(payInfo.getAccessOpenid())) {
                        if (Helpers.getAppVersionCode(context, "com.vivo.sdkplugin") < 1500) {
                            payInfo.unitConvert();
                            Map<String, String> params = payInfo.toMapParams();
                            params.put("frontPayType", String.valueOf(payType));
                            Invoker invoker = invokerHelper.getInvoker();
                            if (invoker instanceof ClientInvoker) {
                                ((ClientInvoker) invoker).setPayType(0);
                                command = new JumpCommand(activity, 27, params);
                            }
                        } else {
                            Map<String, String> params = payInfo.toMapParams();
                            params.put("frontPayType", String.valueOf(payType));
                            command = new JumpCommand(activity, 39, params);
                        }
                    } else {
                        Invoker invoker = invokerHelper.getInvoker();
                        Map<String, String> params = buildPayParams(payInfo);
                        params.put("frontPayType", String.valueOf(payType));
                        if (invoker instanceof ClientInvoker) {
                            command = new JumpCommand(activity, 40, params);
                        }
                    }
                    logPayStart(payInfo);
                    CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), command);
                    ReportHelper.reportPayment(activity, payInfo);
                } else {
                    pendingAction = 2;
                    pendingActivity = activity;
                    pendingPayInfo = payInfo;
                    pendingPayCallback = callback;
                    pendingPayType = payType;
                    showInitDialog(activity);
                }
            }
        });

    }

    /**
     * Reports -3 at once for null sign info and -3 after a failed field check. A failed access
     * check reports -1. When the info has no uid, the saved login's uid is filled in before the
     * map is built for jump 49.
     */
    public void paySign(final Activity activity, final SignPayInfo signPayInfo, final SignPayResultCallback callback) {
        if (sdkDisabled) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (signPayInfo == null) {
            callback.onSignPayResult(-3, null);
            return;
        }
        if (activity == null) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (isSdkReady()) {
                    pendingAction = -1;
                    if (!signPayInfo.check()) {
                        LOG.d(TAG, signPayInfo.toString());
                        callback.onSignPayResult(-3, null);
                        return;
                    }
                    if (!assistHelper.checkSignAccess(activity)) {
                        callback.onSignPayResult(-1, null);
                        return;
                    }
                    signPayCallbacks.put(signPayInfo.getCpAgreementNo(), callback);
                    if (TextUtils.isEmpty(signPayInfo.getUid())) {
                        LoginResult loginResult = AccountManager.getInstance().getLoginResult(pkgName);
                        if (loginResult != null) {
                            signPayInfo.setUid(loginResult.getUid());
                        }
                    }
                    JumpCommand command = new JumpCommand(activity, 49, signPayInfo.toMapParams());
                    CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), command);
                } else {
                    pendingAction = 5;
                    pendingActivity = activity;
                    pendingSignInfo = signPayInfo;
                    pendingSignCallback = callback;
                    showInitDialog(activity);
                }
            }
        });
    }

    /**
     * Assigns the next sequence number as the transaction number and keys the callback by it. With
     * a plugin version below 622 the callback gets -1 at once and is removed; otherwise jump 13 is
     * sent with isRecharge set to true.
     */
    public void recharge(final Activity activity, final VivoRechargeInfo rechargeInfo, final VivoPayCallback callback) {
        if (sdkDisabled) {
            return;
        }
        if (activity == null) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if(isSdkReady()) {
                    pendingAction = -1;
                    rechargeInfo.setTransNo(String.valueOf(transNoSeq++));
                    Map<String, String> params = rechargeInfo.toMapParams();
                    payCallbacks.put(rechargeInfo.getTransNo(), callback);
                    params.put("isRecharge", String.valueOf(true));
                    if (Helpers.getAppVersionCode(activity, "com.vivo.sdkplugin") < 622) {
                        String callbackKey = rechargeInfo.getTransNo();
                        OrderResultInfo resultInfo = new OrderResultInfo.Builder().transNo(callbackKey).build();
                        notifyPayResult(-1, resultInfo, payCallbacks.get(callbackKey));
                        payCallbacks.remove(callbackKey);
                    } else {
                        JumpCommand command = new JumpCommand(activity, 13, params);
                        CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), command);
                    }
                } else {
                    pendingAction = 3;
                    pendingActivity = activity;
                    pendingRechargeInfo = rechargeInfo;
                    pendingPayCallback = callback;
                    showInitDialog(activity);
                }
            }
        });

    }

    /**
     * Sends the show command only when ready, and without a toast, so lifecycle-driven calls stay
     * silent.
     */
    private void showAssistView(String targetPkg, int startX, int startY, boolean vertical, String about) {
        if (checkSdkReady(false)) {
            ShowAssitViewCommand command = new ShowAssitViewCommand();
            command.setCommandParams(startX, startY, vertical, about);
            CommandClient.getInstance().sendCommandToServer(targetPkg, command);
        }
    }

    /**
     * Silent ready check like showAssistView; postTime is passed through to the hide command.
     */
    private void hideAssistView(String targetPkg, long postTime, String about) {
        if (checkSdkReady(false)) {
            HideAssitViewCommand command = new HideAssitViewCommand();
            command.setCommandParams(postTime, about);
            CommandClient.getInstance().sendCommandToServer(targetPkg, command);
        }
    }

    /**
     * A logged-in user always passes the gate. A logged-out user is stopped when the plugin
     * version is below 1500 or autoShowAssist is false; logged out at version 1600 with the flag
     * set gets through. The view is shown only while the tracker reports resume, and fullscreen
     * defaults to true when there is no top activity.
     */
    private void autoShowAssistView(String about) {
        LOG.d(TAG, "autoShowAssitView");
        boolean isLogin = AccountManager.getInstance().getLoginResult(context.getPackageName()) != null;
        boolean isLowVersion =
                Helpers.getAppVersionCode(context, "com.vivo.sdkplugin") < 1500;
        if (!isLogin && (isLowVersion || !autoShowAssist)) {
            LOG.i(TAG, "intercept show assist view: " + isLogin + "," + isLowVersion +
                    "," + autoShowAssist);
            return;
        }

        if (ActivityTracker.getInstance().getState() == ActivityTracker.STATE_RESUME) {
            if (assistViewPos == null) {
                assistViewPos = AccountStore.getInstance(context).getAssistPosition();
            }
            Activity act = getTopActivity();
            boolean fullScreen = act != null ? Helpers.isFullScreen(act) : true;
            showAssistView(context.getPackageName(), assistViewPos[0], assistViewPos[1], fullScreen, about);
        }
    }

    /**
     * Hides only when the tracker does not report resume at the moment of the call. The delay is
     * handed to the command rather than waited for here.
     */
    private void autoHideAssistView(long postTime, String about) {
        LOG.d(TAG, "autoHideAssistView " + about);
        if (ActivityTracker.getInstance().getState() != ActivityTracker.STATE_RESUME) {
            hideAssistView(context.getPackageName(), postTime, about);
        }
    }

    /**
     * State 0 returns true. State 1 returns false with a toast when notify is set. State 2 returns
     * false quietly. Any other state, for example 3, returns false, may show the toast and posts a
     * new invoker init. A null context or a call outside the initializing package throws.
     */
    private boolean checkSdkReady(boolean notify) {
        if (context == null) {
            throw new IllegalArgumentException("vivo sdk not initailed yet!");
        }
        int initCode = invokerHelper.getInitState();
        boolean isFinished = false;
        if (initCode != 0 && initCode != 2) {
            if (notify) {
                Toast.makeText(context,
                        SdkConstants.decode("vivo%e6%9c%8d%e5%8a%a1%e5%ae%89%e5%85%a8%e6%8f%92%e4%bb%b6%e5%88%9d%e5%a7%8b%e5%8c%96%e5%a4%b1%e8%b4%a5%ef%bc%8c%e8%af%b7%e5%92%a8%e8%af%a2vivo%e6%b8%b8%e6%88%8f%e4%b8%ad%e5%bf%83%e5%ae%a2%e6%9c%8d"),
                        Toast.LENGTH_SHORT).show();
            }
            LOG.w(TAG, "vivo sdk not initailed yet, code = " + initCode, new Throwable());
        }
        if (!isCurrentPackage(context)) {
            throw new IllegalArgumentException("Can not invoker in Server Process!");
        }

        if (initCode != 0 && initCode != 1
                && initCode != 2) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    LOG.i(TAG, "checkSdkInit, reinit, initCode = " + initCode);
                    invokerHelper.init();
                }
            });
        }
        if (initCode == 0) {
            isFinished = true;
        }
        return isFinished;
    }

    /**
     * Before initSdk there is no handler, so posted work is dropped without any error.
     */
    private void postToHandler(Runnable action) {
        if (mainHandler != null) {
            mainHandler.post(action);
        }
    }

    public void onAccountLogin(LoginResult loginResult) {
        handleAccountLogin(loginResult, false, "0");
    }

    /**
     * When the login was restored by the client, the server is still told but game callbacks and
     * the login report are skipped. This keeps a restore from looking like a new login.
     */
    public void handleAccountLogin(LoginResult loginResult, boolean restoreByClient, String channel) {
        LOG.i(TAG, "onUserLogin--, restoreByclient = " + restoreByClient);
        if (context == null) {
            return;
        }
        autoShowAssistView("[Account Login]");
        ClientLoginCommand command = new ClientLoginCommand();
        command.setCommandParams(AccountStore.getInstance(context).getLoginMode(), restoreByClient);
        CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
        if (!restoreByClient) {
            notifyAccountCallbacks(0, loginResult, -1);
            ReportHelper.reportEvent(context, "197", "0", channel);
        }
    }

    /**
     * The callback is looked up by cpOrderNumber or by transNo, as the flag says. A missing
     * callback is ignored by notifyPayResult, and the map entry is removed either way.
     */
    public void onPaySuccess(OrderResultInfo resultInfo, boolean callbackOrderNo) {
        LOG.d(TAG, "onPaySuccess, " + resultInfo.toString());
        String callbackKey = callbackOrderNo ? resultInfo.getCpOrderNumber() : resultInfo.getTransNo();
        notifyPayResult(0, resultInfo,
                payCallbacks.get(callbackKey));
        removePayCallback(callbackKey);
    }

    /**
     * A non-numeric or empty result code becomes -100; "-2" is passed on as -2. The entry is
     * removed even when no callback was waiting.
     */
    public void onPayFailed(OrderResultInfo resultInfo, String resultCode, boolean callbackOrderNo) {
        LOG.d(TAG, "onPayFailed, " + resultInfo.toString() + ", resultCode = " + resultCode);
        String callbackKey = callbackOrderNo ? resultInfo.getCpOrderNumber() : resultInfo.getTransNo();
        VivoPayCallback callback = payCallbacks.get(callbackKey);
        if (callback != null) {
            int code;
            try {
                code = TextUtils.isEmpty(resultCode) ? -100 : Integer.valueOf(resultCode);
            } catch (NumberFormatException e) {
                code = -100;
                LOG.i(TAG, e.toString());
            }
            notifyPayResult(code, resultInfo, callback);
        }
        removePayCallback(callbackKey);
    }

    /**
     * Cancellation always reports -1, looked up by the same key rule as success and failure.
     */
    public void onPayCancel(OrderResultInfo resultInfo, boolean isSelf, boolean callbackOrderNo) {
        LOG.d(TAG, "onPayCancel, " + resultInfo.toString() + ", isSame = " + isSelf);
        String callbackKey = callbackOrderNo ? resultInfo.getCpOrderNumber() : resultInfo.getTransNo();
        notifyPayResult(-1, resultInfo, payCallbacks.get(callbackKey));
        removePayCallback(callbackKey);
    }

    /**
     * Updates the in-memory position first and then persists it, so the next autoShowAssistView
     * uses it without reading the store.
     */
    public void setAssistViewPos(int x, int y) {
        if (assistViewPos == null) {
            assistViewPos = new int[2];
        }
        assistViewPos[0] = x;
        assistViewPos[1] = y;
        AccountStore.getInstance(context).setAssistPosition(x, y);
    }

    /**
     * 指定悬浮窗状态
     */
    public void setAssistVisible(int status, boolean visible) {
        // Uses assistHelper, which exists only after initSdk.
        assistHelper.setVisible(status, visible);
    }

    public void setAssistConfig(boolean forceBackHome, boolean forceStartActivity, int maxPrice) {
        assistHelper.setConfig(forceBackHome, forceStartActivity, maxPrice);
    }

    /**
     * Status 1 for a result that parseBoolean reads as true ("true" in any case); status 2 for
     * null or any other text. Nothing happens without a waiting fill callback.
     */
    public void onFillRealNameInfo(String pkgName, String result) {
        LOG.d(TAG, "onFillRealNameInfo, pkgName = " + pkgName + "--result:" + result);
        if (realNameFillCallback != null) {
            if (result != null) {
                if (Boolean.parseBoolean(result)) {
                    onRealNameStatus(1);
                } else {
                    onRealNameStatus(2);
                }
            } else {
                onRealNameStatus(2);
            }
        }
    }

    /**
     * A null info or callback skips both the callback and the report, so unknown keys cause no
     * report.
     */
    public void notifyPayResult(int resultCode, OrderResultInfo resultInfo, VivoPayCallback callback) {
        if (resultInfo == null || callback == null) {
            return;
        }
        callback.onVivoPayResult(resultCode, resultInfo);
        ReportHelper.reportEvent(context, "199", null, String.valueOf(resultCode), resultInfo.getTransNo());
    }

    /**
     * @param actionType 0 登录，2 退出登录，其他为取消登录
     */
    private void notifyAccountCallbacks(int actionType, LoginResult loginResult, int errorCode) {
        // The login flag in default preferences is true only for action 0 with a result, and
        // commit writes it at once. A non-null result also stores its uid.
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("com.vivo.unionsdk.IS_LOGIN", actionType == 0 && loginResult != null)
                    .commit();
            if (loginResult != null) {
                AccountStore.getInstance(context).saveUid(loginResult.getUid());
            }
        }

        if (accountCallbacks != null) {
            for (VivoAccountCallback callback : accountCallbacks) {
                if (callback == null) {
                    continue;
                }
                LOG.d(TAG, "callback = " + callback.toString());
                if (actionType == 0) {
                    // The login branch dereferences loginResult, so actionType 0 must always come with a
                    // non-null result. The open token is preferred, and the auth token is used
                    // when the open token is empty.
                    String token = loginResult.getOpenToken();
                    if (TextUtils.isEmpty(token)) {
                        LOG.i(TAG, "opentoken is null, callback authtoken");
                        token = loginResult.getAuthToken();
                    }
                    // The stored account type is converted before it is given to the game.
                    callback.onVivoAccountLogin(AccountTypeHelper.convert(loginResult.getAccountType()),
                            loginResult.getOpenId(), token);
                    LoginReporter.getInstance().report(loginResult);
                } else if (actionType == 2) {
                    callback.onVivoAccountLogout(errorCode);
                } else {
                    callback.onVivoAccountLoginCancel();
                }
            }
        }
    }

    /**
     * Plugin versions from 1 to 639 fail at once. A version of 0 or below, or 640 and up, sends
     * the command and waits for onGetRealNameInfo. The activity and callback are stored for a late
     * client to replay.
     */
    public void getRealNameInfo(final Activity activity, final VivoRealNameInfoCallback callback) {
        if (sdkDisabled) {
            return;
        }
        if (activity == null) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (!isSdkReady()) {
                    return;
                }
                realNameActivity = new SoftReference<Activity>(activity);
                realNameInfoCallback = callback;

                final int sdkClientCode = Helpers.getAppVersionCode(activity, "com.vivo.sdkplugin");
                if (sdkClientCode > 0 && sdkClientCode < 640) {
                    if (realNameInfoCallback != null) {
                        realNameInfoCallback.onGetRealNameInfoFailed();
                        realNameInfoCallback = null;
                    }
                } else {
                    GetRealNameInfoCommand command = new GetRealNameInfoCommand();
                    CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), command);
                }
            }
        });

    }
    /**
     * An age of -1 is reported as failure; any other age is passed on with the real-name flag. The
     * callback is cleared after one answer.
     */
    public void onGetRealNameInfo(boolean isRealNameFlag, int age) {
        if (realNameInfoCallback != null) {
            if (age == -1) {
                realNameInfoCallback.onGetRealNameInfoFailed();
            } else {
                realNameInfoCallback.onGetRealNameInfoSucc(isRealNameFlag, age);
            }
            realNameInfoCallback = null;
        }
    }
    /**
     * Plugin versions up to and including 640 answer "-1" at once. Later versions store the
     * callback under the code and send the command. The callback is used without a null check on
     * that early path.
     */
    public void sendCommand(final Context context, final String code, final String params, final VivoCallback callback) {
        LOG.d(TAG, "sdk send comand, code = " + code);
        if (sdkDisabled) {
            return;
        }
        if (context == null) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (!isSdkReady()) {
                    return;
                }
                int sdkClientCode = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin");
                if (sdkClientCode <= 640) {
                    callback.onCallbackResult(code, "-1", "");
                    return;
                }
                gameCallbacks.put(code, callback);
                VivoUnionCommand command = new VivoUnionCommand();
                command.setCommandParams(code, params);
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
            }
        });

    }

    /**
     * The entry is removed even when no callback was stored, so a stray reply leaves nothing
     * behind.
     */
    public void onCallbackResult(String code, String ret, String msg) {
        VivoCallback callback = gameCallbacks.get(code);
        if (callback != null) {
            callback.onCallbackResult(code, ret, msg);
        }
        gameCallbacks.remove(code);
    }

    /**
     * Dismisses the shared dialog only for a live activity. A finishing activity leaves it to the
     * 3000 ms timeout.
     */
    private void dismissInitDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Unlike the other entry points, the readiness check runs on the caller's thread and can show
     * the toast. When ready, the login is kept for a late client, then saved and sent on the main
     * thread. When not ready, it parks as action 4 with its fields for replay.
     */
    public void registerLoginInfo(final Activity activity, final String openId, final String authToken,
                                  final String accountType, final String sign) {
        if (sdkDisabled) {
            return;
        }
        if (context == null) {
            return;
        }
        if (isSdkReady()) {
            pendingAction = -1;
            final LoginResult loginResult = new LoginResult();
            loginResult.setOpenId(openId);
            loginResult.setAuthToken(authToken);
            loginResult.setAccountType(accountType);
            loginResult.setSign(sign);
            if (activity != null) {
                pendingLoginInfo = loginResult;
                pendingLoginActivity = new SoftReference<Activity>(activity);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AccountManager.getInstance().saveLogin(context.getPackageName(), loginResult, null);
                    RegisterLoginCommand command = new RegisterLoginCommand();
                    command.setCommandParams(openId, authToken, accountType, sign);
                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
                }
            });
        } else {
            pendingAction = 4;
            showInitDialog(activity);
            pendingLoginOpenId = openId;
            pendingActivity = activity;
            pendingLoginAuthToken = authToken;
            pendingLoginAccountType = accountType;
            pendingLoginSign = sign;
        }
    }

    /**
     * Resume restores the assist and shows the view. Pause and stop hide it, with 200 ms and 0
     * passed as the post time. Background waits 200 ms and acts only if the app is still in the
     * background, so a quick return does not send logout 20001.
     */
    private void registerLifecycleCallbacks() {
        ActivityTracker.getInstance().registerListener(new ActivityListener() {
            @Override
            public void onStateChanged(int state) {
                switch (state) {
                    case ActivityTracker.STATE_RESUME:
                        if (appType == 0 || appType == 1) {
                            if (assistVisibility.isShowing()) {
                                assistVisibility.resumeAssist();
                            }
                        }
                        autoShowAssistView("[Activity Resume]");
                        if (appType == 0) {
                            assistVisibility.onResume();
                        }
                        break;
                    case ActivityTracker.STATE_PAUSE:
                        autoHideAssistView(200, "[Activity Pause]");
                        if (appType == 0) {
                            assistVisibility.hideAssist();
                        }
                        break;
                    case ActivityTracker.STATE_STOP:
                        autoHideAssistView(0, "[Activity Stop]");
                        if (appType == 0) {
                            assistVisibility.hideAssist();
                        }
                        break;
                    case ActivityTracker.STATE_BACKGROUND:
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityTracker.getInstance().getState() == ActivityTracker.STATE_BACKGROUND) {
                                    requestLogout(20001);
                                    if (appType == 0 || appType == 1) {
                                        if (!assistVisibility.isShowing()) {
                                            assistVisibility.showAssist();
                                        }
                                    }
                                }
                            }
                        }, 200);
                        break;
                }
            }
        });

        // Configuration changes are forwarded only when the SDK is ready; low-memory events are
        // ignored.
        context.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (checkSdkReady(false)) {
                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                            new ConfigurationChangedCommand());
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    /**
     * Only FORUM and SECRETARY are handled; other jump types fall through the switch without any
     * action.
     */
    public void jumpTo(VivoConstants.JumpType type) {
        if (sdkDisabled) {
            return;
        }
        if (type == null) {
            LOG.e(TAG, "jump params is null");
            return;
        }
        if (context == null) {
            LOG.e(TAG, "please call initSdk first");
            return;
        }

        switch (type) {
            case FORUM:
                jumpToForum();
                break;
            case SECRETARY:
                showSecretary();
                break;
        }
    }

    /**
     * The handler is stored before any check, so it gets later enable updates. Status 1 means the
     * SDK was not ready and 2 means secretary is not supported; otherwise registration is sent and
     * its answer comes through onSecretaryEnable.
     */
    public void registerSecretaryHandler(Context context, SecretaryHandler msgEventHandler) {
        if (sdkDisabled) {
            return;
        }
        if (msgEventHandler == null) {
            throw new RuntimeException("SecretaryUnreadHandler not null");
        }
        secretaryHandler = msgEventHandler;
        if (checkSdkReady(false)) {
            if (!assistHelper.supportsSecretary()) {
                secretaryHandler.onSecretaryEnable(false, 2);
                return;
            }
            sendRegisterSecretary();
        } else {
            secretaryHandler.onSecretaryEnable(false, 1);
        }
    }

    /**
     * 查询游戏震动状态
     */
    public void queryVibrateStatus(final VibrateStatusCallback callback) {
        // The callback is stored before the checks, so the immediate onVibrateStatus(1) for not
        // ready or (2) for unsupported reaches it and clears it.
        if (sdkDisabled) {
            return;
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                vibrateStatusCallback = callback;
                if (!isSdkReady()) {
                    onVibrateStatus(1);
                    return;
                }
                if (!assistHelper.supportsVibrate()) {
                    onVibrateStatus(2);
                    return;
                }

                QueryVibrateEnableStatusCommand command = new QueryVibrateEnableStatusCommand();
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
            }
        });

    }

    /**
     * Keeps the auth client for notifyPayPlugin, then routes the command to the remote package
     * through PayPluginRouter.
     */
    public void registerPayPlugin(BaseCommand command, AuthenticCallback client, String remoteAppPkg) {
        if (sdkDisabled) {
            return;
        }
        payPluginClient = client;
        PayPluginRouter.getInstance().dispatch(remoteAppPkg, command);
    }

    /**
     * Keeps the listener for notifyPayPluginInfo, then routes the command the same way as
     * registerPayPlugin.
     */
    public void registerPayPluginListener(BaseCommand command, PayInfoCallback listener, String remoteAppPkg) {
        if (sdkDisabled) {
            return;
        }
        payPluginListener = listener;
        PayPluginRouter.getInstance().dispatch(remoteAppPkg, command);
    }

    public void notifyPayPluginInfo(VivoPayInfo info) {
        if (sdkDisabled) {
            return;
        }
        if (payPluginListener != null) {
            payPluginListener.onPayInfo(info);
        }
    }

    /**
     * ShortcutStore decides which current dynamic shortcuts to drop; they are disabled and then
     * removed. Below API 25 nothing happens.
     */
    void filterLastDynamicShortcuts(Context context) {
        if (sdkDisabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                List<ShortcutInfo> shortcutInfos = shortcutManager.getDynamicShortcuts();
                List<String> allDynamicShortcuts = ShortcutStore.filterDynamicShortcuts(context, shortcutInfos);

                if (!allDynamicShortcuts.isEmpty()) {
                    shortcutManager.disableShortcuts(allDynamicShortcuts);
                    shortcutManager.removeDynamicShortcuts(allDynamicShortcuts);
                    LOG.d(TAG, "filterLastDynamicShortcuts SUCCESS");
                }
            } catch (Exception e) {
                LOG.e(TAG, "filterLastDynamicShortcuts error", e);
            }
        }
    }

    /**
     * Status codes: -1 disabled or no context, -9 privacy not agreed, -3 device check failed, -2
     * API below 25, -4 switched off by config (which also removes the shortcuts), -5 no free
     * slots, 1 removed. Adding reports its status later, through the load listener.
     */
    public void setDynamicShortcuts(final Context context, final boolean flag, final DynamicShortcutsCallback callback) {
        if (sdkDisabled) {
            if (callback != null) {
                callback.onDynamicShortcutsStatus(-1);
            }
            return;
        }

        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                dynamicShortcutsFlagValue = flag;

                if (context == null) {
                    LOG.e(TAG, "setDynamicShortcuts: SDK is not init");
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(-1);
                    }
                    return;
                }

                if (!PrivacyManager.getInstance().isPassed()) {
                    LOG.e(TAG, "setDynamicShortcuts: NOT agree game policy, should call after VivoUnionSDK.onPrivacyAgreed()");
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(-9);
                    }
                    return;
                }

                if (!Helpers.isVivoMobile()) {
                    LOG.e(TAG, "setDynamicShortcuts: is not vivo phone");
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(-3);
                    }
                    return;
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    LOG.e(TAG, "setDynamicShortcuts: SDK_INT < 25");
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(-2);
                    }
                    return;
                }

                String config = ConfigManager.getInstance().getConfig("contextMenuSwitch", "1");
                if ("0".equals(config)) {
                    LOG.e(TAG, "setDynamicShortcuts: close DynamicShortcuts");
                    removeDynamicShortcuts(context);
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(-4);
                    }
                    return;
                }

                if (flag) {
                    int remainShortcutCount = 0;
                    try {
                        final ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                        int manifestShortcutsNum = shortcutManager.getManifestShortcuts().size();
                        List<ShortcutInfo> shortcutInfos = shortcutManager.getDynamicShortcuts();
                        List<ShortcutInfo> gameShortcuts = new ArrayList<ShortcutInfo>();
                        for (ShortcutInfo info : shortcutInfos) {
                            if (!info.getId().startsWith("vivo_union_shortcut_")) {
                                gameShortcuts.add(info);
                            }
                        }
                        int dynamicShortcutsNum = gameShortcuts.size();
                        LOG.d(TAG, "game already add manifestShortcutsNum " + manifestShortcutsNum + " dynamicShortcutsNum " + dynamicShortcutsNum);
                        int maxAddShortcutCount = shortcutManager.getMaxShortcutCountPerActivity();
                        // At most 4 slots are used. For example, with a limit of 5, one manifest
                        // shortcut and one game dynamic shortcut, 4 - 1 - 1 leaves 2. Shortcuts
                        // already added by this SDK are not counted.
                        int shortcutNum = Math.min(4, maxAddShortcutCount);
                        remainShortcutCount = shortcutNum - manifestShortcutsNum - dynamicShortcutsNum;
                        LOG.d(TAG, "maxAddShortcutCount " + maxAddShortcutCount + " remainShortcutCount " + remainShortcutCount);
                    } catch (Exception e) {
                        LOG.e(TAG, "get remainShortcutCount error", e);
                    }

                    // An exception above leaves the count at 0, so a failure to read the shortcut
                    // counts also ends with removal and -5.
                    if (remainShortcutCount <= 0) {
                        LOG.e(TAG, "remainShortcutCount <= 0");
                        removeDynamicShortcuts(context);
                        if (callback != null) {
                            callback.onDynamicShortcutsStatus(-5);
                        }
                        return;
                    }

                    requestDynamicShortcutsData(context, remainShortcutCount, callback);

                } else {
                    removeDynamicShortcuts(context);
                    LOG.d(TAG, "removeDynamicShortcuts DYNAMIC_SHORTCUTS_OPERATION_SUCCESS");
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(1);
                    }
                }
            }
        });
    }

    /**
     * Builds the request with package, SDK version, the game center's version code, last openId
     * and, where supported, the stored vaid and oaid. The request is skipped when ShortcutStore
     * says data is already loaded. The listener gets the remaining slot count.
     */
    private void requestDynamicShortcutsData(Context context, final int remainShortcutCount, final DynamicShortcutsCallback callback) {
        if (sdkDisabled) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("packageName", context.getPackageName());
        params.put("sdkVersion", String.valueOf(4920));
        params.put("gameCenterVersionCode", String.valueOf(Helpers.getAppVersionCode(context, "com.vivo.game")));
        String openid = AccountStore.getInstance(context).getLastLoginOpenId();
        params.put("openid", openid);
        if (Device.isSupportVaid()) {
            ConfigStore configStore = new ConfigStore(this.context);
            String vaid = configStore.get("vaid", "");
            String oaid = configStore.get("oaid", "");
            params.put("vaid", vaid);
            params.put("oaid", oaid);
        }

        if (ShortcutStore.isLoaded(context)) {
            return;
        }
        LOG.d(TAG, "getDynamicShortcutsData");
        HttpRequest.request(SdkConstants.DYNAMIC_SHORTCUTS_URL, params,
                new ShortcutsLoadListener(this, context, callback, remainShortcutCount), new ShortcutParser());
    }

    /**
     * Items of type 1 are skipped while ShortcutStore reports them unavailable, and so are items
     * with no title or link. Rank is the item's index in the original list. Each intent opens
     * ShortcutsRouterActivity with the link and validity data. A missing bitmap falls back to a
     * default icon chosen by title.
     */
    void addDynamicShortcuts(Context context, List<ShortcutItem> shortcutItems, DynamicShortcutsCallback callback) {
        if (sdkDisabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final List<ShortcutInfo> dynamicShortcuts = new ArrayList<ShortcutInfo>();
            for (int i = 0; i < shortcutItems.size(); i++) {
                ShortcutItem item = shortcutItems.get(i);
                if (1 == item.getType() && !ShortcutStore.isAvailable(context)) {
                    continue;
                }
                if (TextUtils.isEmpty(item.getTitle()) || TextUtils.isEmpty(item.getLinkAddr())) {
                    continue;
                }
                Intent intent = new Intent(context, ShortcutsRouterActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage(context.getPackageName());
                intent.putExtra("linkAddr", item.getLinkAddr());
                intent.putExtra("gameCenterVersionRange", item.getVersionRange());
                intent.putExtra("gameCenterVersionExclude", item.getExcludeVersion());
                intent.putExtra("effectiveAfter", item.getEffectiveAfter());
                intent.putExtra("effectiveBefore", item.getEffectiveBefore());
                Icon icon;
                if (item.getIconBitmap() != null) {
                    icon = Icon.createWithBitmap(item.getIconBitmap());
                } else {
                    int iconDefaultResId = ResourceUtils.getIconDefaultResId(context, item.getTitle());
                    icon = Icon.createWithResource(context, iconDefaultResId);
                }

                // The vivo_union_shortcut_ prefix is what removeDynamicShortcuts and the slot
                // count in setDynamicShortcuts use to tell these apart from the game's own
                // shortcuts.
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "vivo_union_shortcut_" + item.getShortcutId())
                        .setShortLabel(item.getTitle())
                        .setLongLabel(item.getTitle())
                        .setRank(i)
                        .setIcon(icon)
                        .setIntent(intent)
                        .build();

                dynamicShortcuts.add(shortcut);
            }
            try {
                if (!dynamicShortcuts.isEmpty()) {
                    final ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                    // If the manager refuses, the same list is offered once more after 3000 ms.
                    // That retry's result is not checked and no status is sent for it.
                    if (shortcutManager.addDynamicShortcuts(dynamicShortcuts)) {
                        LOG.d(TAG, "addDynamicShortcuts Success " + dynamicShortcuts.size());
                        if (callback != null) {
                            callback.onDynamicShortcutsStatus(1);
                        }
                    } else {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shortcutManager.addDynamicShortcuts(dynamicShortcuts);
                            }
                        }, 3000);

                    }
                }
            } catch (Exception e) {
                LOG.e(TAG, "addDynamicShortcuts error", e);
            }
        } else {
            LOG.e(TAG, "addDynamicShortcuts SYSTEM_VERSION_NOT_SUPPORT");
        }
    }

    /**
     * Only the first callback is kept; later registrations return without any answer. Failures
     * report -1 for no context, -2 without privacy, -3 when the device check fails and -4 when the
     * plugin's version code is negative. Otherwise the callback waits for onGameTaskCallback.
     */
    public void registerGameTaskCallback(final Context context, final GameTaskCallback callback) {
        if (sdkDisabled) {
            if (callback != null) {
                callback.onGameTaskFail("", -1);
            }
            return;
        }

        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {

                if (gameTaskCallback != null) {
                    return;
                }
                gameTaskCallback = callback;
                if (context == null) {
                    LOG.e(TAG, "registerGameTaskCallback: SDK is not init");
                    gameTaskCallback.onGameTaskFail("", -1);
                    return;
                }

                if (!PrivacyManager.getInstance().isPassed()) {
                    LOG.e(TAG, "registerGameTaskCallback: NOT agree game policy, should call after VivoUnionSDK.onPrivacyAgreed()");
                    gameTaskCallback.onGameTaskFail("", -2);
                    return;
                }

                if (!Helpers.isVivoMobile()) {
                    LOG.e(TAG, "registerGameTaskCallback: is not vivo phone");
                    gameTaskCallback.onGameTaskFail("", -3);
                    return;
                }

                int currentVersion = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin");
                if (currentVersion < 0) {
                    gameTaskCallback.onGameTaskFail("", -4);
                } else {
                    LOG.d(TAG, "registerGameTaskCallback: waiting for game task callback from union apk");
                }
            }
        });

    }

    /**
     * Routes events by name to start, fail or end. Unknown event names and calls made before
     * registration are ignored.
     */
    public void onGameTaskCallback(String event, String gameTaskId, int errorCode) {
        if (sdkDisabled) {
            return;
        }
        if (gameTaskCallback != null) {
            if (TextUtils.equals(event, "onGameTaskStart")) {
                gameTaskCallback.onGameTaskStart(gameTaskId);
            } else if (TextUtils.equals(event, "onGameTaskFail")) {
                gameTaskCallback.onGameTaskFail(gameTaskId, errorCode);
            } else if (TextUtils.equals(event, "onGameTaskEnd")) {
                gameTaskCallback.onGameTaskEnd(gameTaskId, errorCode);
            }
        }
    }

    /**
     * Rapid repeated calls are dropped silently by the fast-click check. When ready, the command
     * is sent if the plugin has the gameTask ability; otherwise -5 is reported. An unready SDK
     * reports -6.
     */
    public void notifyGameTask(Context context, GameTaskInfo gameTaskInfo) {

        if (sdkDisabled) {
            if (gameTaskCallback != null) {
                gameTaskCallback.onGameTaskFail(gameTaskInfo.getId(), -1);
            }
            return;
        }
        if (UIUtils.isFastClick()) {
            return;
        }
        if (checkSdkReady(false)) {
            boolean isSupportVersion = CommandClient.getInstance().checkApkAbility("gameTask");
            if (isSupportVersion) {
                GameTaskNotifyCommand command = new GameTaskNotifyCommand();
                command.setCommandParams(gameTaskInfo);
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
            } else {
                LOG.e(TAG, "onGameTaskNotify error: union apk version not support");
                if (gameTaskCallback != null) {
                    gameTaskCallback.onGameTaskFail(gameTaskInfo.getId(), -5);
                }
            }
        } else {
            LOG.e(TAG, "onGameTaskNotify error: SDK is not init");
            if (gameTaskCallback != null) {
                gameTaskCallback.onGameTaskFail(gameTaskInfo.getId(), -6);
            }
        }
    }

    /**
     * Every refusal answers (2, 0): disabled, no context, failed device check, not ready or
     * missing faceQuery ability. On success the callback is kept for onFaceVerifyResult.
     */
    public void queryFaceVerifyResult(final Context context, final FaceVerifyCallback callback) {

        if (sdkDisabled) {
            if (callback != null) {
                callback.onGetFaceVerifyResult(2, 0L);
            }
            return;
        }
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                if (context == null) {
                    LOG.e(TAG, "queryFaceVerifyResult: context is null");
                    if (callback != null) {
                        callback.onGetFaceVerifyResult(2, 0L);
                    }
                    return;
                }

                if (!Helpers.isVivoMobile()) {
                    LOG.e(TAG, "queryFaceVerifyResult: is not vivo phone");
                    if (callback != null) {
                        callback.onGetFaceVerifyResult(2, 0L);
                    }
                    return;
                }

                if (!checkSdkReady(false)) {
                    LOG.e(TAG, "queryFaceVerifyResult: is not init");
                    if (callback != null) {
                        callback.onGetFaceVerifyResult(2, 0L);
                    }
                    return;
                }

               boolean isSupportVersion = CommandClient.getInstance().checkApkAbility("faceQuery");
                if (!isSupportVersion) {
                    LOG.e(TAG, "queryFaceVerifyResult: current union apk not support");
                    if (callback != null) {
                        callback.onGetFaceVerifyResult(2, 0L);
                    }
                    return;
                }

                faceVerifyCallback = callback;
                QueryFaceVerifyCommand command = new QueryFaceVerifyCommand();
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
            }
        });


    }

    /**
     * Delivers the result without clearing the callback, so any later result also reaches it.
     * Exceptions from the callback are logged.
     */
    public void onFaceVerifyResult(int code, long timestamp) {
        if (sdkDisabled) {
            return;
        }
        try {
            if (faceVerifyCallback != null) {
                LOG.d(TAG, "onGetFaceVerifyResult, code = " + code + ", time = " + timestamp);
                faceVerifyCallback.onGetFaceVerifyResult(code, timestamp);
            }
        } catch (Throwable th) {
            LOG.e(TAG, "onGetFaceVerifyResult", th);
        }
    }

    /**
     * Runs even when the SDK is disabled. Error codes are "2" for no context, "1" for the device
     * check, "3" for not ready and "4" for a missing ability. The device and ability failures are
     * also reported under key 442 with -1 and -2.
     */
    public void queryMsChannelResult(final Context context, final SdkCallback callback) {
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {

                Map<String, String> result = new HashMap<String, String>();
                if (context == null) {
                    LOG.e(TAG, "queryMsChannelResult: context is null");
                    if (callback != null) {
                        result.put("errCode", "2");
                        result.put("errInfo", "context is null");
                        callback.onSdkResult(result);
                    }
                    return;
                }
                if (!Helpers.isVivoMobile()) {
                    LOG.e(TAG, "queryMsChannelResult: is not vivo phone");
                    if (callback != null) {
                        result.put("errCode", "1");
                        result.put("errInfo", "not vivo phone");
                        callback.onSdkResult(result);
                    }

                    Map<String, String> reportParams = new HashMap<String, String>();
                    reportParams.put("key", "442");
                    reportParams.put("result", "-1");
                    ReportHelper.sendReport(reportParams, context);
                    return;
                }
                if (!checkSdkReady(false)) {
                    LOG.e(TAG, "queryMsChannelResult: is not init");
                    if (callback != null) {
                        result.put("errCode", "3");
                        result.put("errInfo", "not init");
                        callback.onSdkResult(result);
                    }
                    return;
                }

                boolean isSupportVersion = CommandClient.getInstance().checkApkAbility("msChannelQuery");
                if (!isSupportVersion) {
                    LOG.e(TAG, "queryMsChannelResult: current union apk not support");
                    if (callback != null) {
                        result.put("errCode", "4");
                        result.put("errInfo", "current union apk not support");
                        callback.onSdkResult(result);
                    }
                    Map<String, String> reportParams = new HashMap<String, String>();
                    reportParams.put("key", "442");
                    reportParams.put("result", "-2");
                    ReportHelper.sendReport(reportParams, context);
                    return;
                }
                msChannelCallback = callback;
                QueryMsChannelCommand command = new QueryMsChannelCommand();
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
            }
        });
    }

    /**
     * Error codes: "2" for no context or empty openId, "1" for the device check, "3" for not
     * ready, "4" for a missing ability and "5" when no login is saved. The ability failure also
     * opens the phone-auth page. On success the callback waits for onPhoneNumResult.
     */
    public void queryPhoneNumResult(final Context context, final String openId, final SdkCallback callback) {
        if (sdkDisabled) {
            return;
        }

        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {

                Map<String, String> result = new HashMap<String, String>();
                if (context == null || TextUtils.isEmpty(openId)) {
                    LOG.e(TAG, "queryPhoneNumResult: context or openId is null");
                    if (callback != null) {
                        result.put("errCode", "2");
                        result.put("errInfo", "context is null");
                        callback.onSdkResult(result);
                    }
                    return;
                }
                if (!Helpers.isVivoMobile()) {
                    LOG.e(TAG, "queryPhoneNumResult: is not vivo phone");
                    if (callback != null) {
                        result.put("errCode", "1");
                        result.put("errInfo", "not vivo phone");
                        callback.onSdkResult(result);
                    }
                    return;
                }
                if (!checkSdkReady(false)) {
                    LOG.e(TAG, "queryPhoneNumResult: is not init");
                    if (callback != null) {
                        result.put("errCode", "3");
                        result.put("errInfo", "not init");
                        callback.onSdkResult(result);
                    }
                    return;
                }

                boolean isSupportVersion = CommandClient.getInstance().checkApkAbility("phoneNumQuery");
                if (!isSupportVersion) {
                    LOG.e(TAG, "queryPhoneNumResult: current union apk not support");
                    if (callback != null) {
                        result.put("errCode", "4");
                        result.put("errInfo", "current union apk not support");
                        callback.onSdkResult(result);
                    }
                    jumpToPhoneAuth(null, "1");
                    return;
                }

                LoginResult loginResult = AccountManager.getInstance().getLoginResult(context.getPackageName());
                if (loginResult == null) {
                    LOG.e(TAG, "queryPhoneNumResult: is not login");
                    if (callback != null) {
                        result.put("errCode", "5");
                        result.put("errInfo", "is not login");
                        callback.onSdkResult(result);
                    }
                    return;
                }

                phoneNumCallback = callback;
                QueryPhoneNumCommand command = new QueryPhoneNumCommand();
                command.setOpenId(openId);
                CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
            }
        });

    }


    /**
     * Only errCode is always present; the phone number, its encrypted form and the info are added
     * when non-empty. The callback is cleared after one answer.
     */
    public void onPhoneNumResult(String errCode, String errInfo, String phoneNum, String encryptedPhoneNum) {
        try {
            if (phoneNumCallback != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("errCode",errCode);
                if (!TextUtils.isEmpty(phoneNum)) {
                    params.put("phone_num", phoneNum);
                }
                if (!TextUtils.isEmpty(encryptedPhoneNum)) {
                    params.put("phone_auth", encryptedPhoneNum);
                }
                if (!TextUtils.isEmpty(errInfo)) {
                    params.put("errInfo", errInfo);
                }
                phoneNumCallback.onSdkResult(params);
                phoneNumCallback = null;
            }
        } catch (Throwable th) {
            LOG.e(TAG, "onGetPhoneNumResult", th);
        }
    }

    /**
     * With no activity given it falls back to the top activity and returns if that is missing or
     * finishing. The same j_type 1006 and type values go into the URL and the extra params.
     */
    private void jumpToPhoneAuth(Activity activity, String from) {
        if (activity == null) {
            activity = getInstance().getTopActivity();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("j_type", String.valueOf(1006));
        params.put("type", from);
        JumpUtils.jumpToClientActivity(activity, UrlHelpers.appendParams("vivounion://union.gamehub.example/openjump", params), activity.getPackageName(), params);
    }

    public void onUnionEventIgnored(String pkgName) {
    }

    /**
     * With context null, initSdk will run its full setup again, and checkSdkReady throws until it
     * does.
     */
    public void clearContext() {
        this.context = null;
    }
}
