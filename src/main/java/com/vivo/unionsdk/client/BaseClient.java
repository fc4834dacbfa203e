package com.vivo.unionsdk.client;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VivoCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;

import java.util.List;
import java.util.Map;

/**
 * The game-facing client API. It keeps what initSdk was given; the host-only features below
 * (vibrate, cool light, role report, sign, withhold, commands) are answered as unsupported here and
 * overridden where a host takes them.
 */
public abstract class BaseClient implements ISdkClient {
    private static final String TAG = "BaseClient";

    protected Context context;
    protected String appId;
    protected Map<String, String> params;
    protected SdkInitCallback sdkInitCallback;
    protected InitCallback initCallback;
    /**
     * Created up front so it is never null, even before initSdk; initSdk fills it from the params
     * map.
     */
    protected VivoConfigInfo configInfo = new VivoConfigInfo();
    /** True when initSdk ran in a process other than the app's main one. */
    protected boolean otherProcess;

    public void initSdk(Context context, String appId, Map<String, String> params,
                        SdkInitCallback sdkInitCallback, InitCallback initCallback) {
        this.context = context;
        this.appId = appId;
        this.params = params;
        this.sdkInitCallback = sdkInitCallback;
        this.initCallback = initCallback;
        configInfo.fromMap(params);
        configInfo.setInitCallback(initCallback);
        // The main process is named after the package, so a process such as "com.game:remote" sets
        // this true. A process the system does not list counts as the main one.
        otherProcess = !context.getPackageName().equals(getProcessName(context));
    }

    /**
     * The name of this process, or the package name when the system does not list it.
     */
    private static String getProcessName(Context context) {
        // Both the service and its process list can be null; either way the package name is
        // returned.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // This process is found by pid, because an app can run several processes under
                // different names.
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public abstract void exit(Activity activity, VivoExitCallback exitCallback);

    public abstract void fillRealNameInfo(Activity activity, FillRealNameCallback callback);

    public abstract void jumpTo(VivoConstants.JumpType jumpType);

    public abstract void queryOrderResult(String orderNumber);

    public abstract void registerSecretaryHandler(Context context, SecretaryHandler callback);

    public abstract void reportOrderComplete(List<String> orderNumberList, boolean isCheckRNInfo);

    /**
     * The older name of payV2.
     */
    public void payForGame(Activity activity, VivoPayInfo payInfo, VivoPayCallback payCallback) {
        // Passes everything to payV2 unchanged, so both names behave alike.
        payV2(activity, payInfo, payCallback);
    }

    /**
     * Withholding needs the host: the pay fails at once with -1.
     */
    public void payWithhold(Activity activity, VivoPayInfo payInfo, VivoPayCallback payCallback) {
        OrderResultInfo resultInfo = OrderResultInfo.fromOrderResultInfo(payInfo);
        // If fromOrderResultInfo yields null, the callback is never called at all.
        if (payCallback != null && resultInfo != null) {
            payCallback.onVivoPayResult(-1, resultInfo);
        }
    }

    /**
     * Signing needs the host: answered -1.
     */
    @Override
    public void paySign(Activity activity, SignPayInfo signPayInfo, SignPayResultCallback callback) {
        if (callback != null) {
            // No result object goes with the -1, so callbacks must accept null.
            callback.onSignPayResult(-1, null);
        }
    }

    /**
     * Commands need the host: answered "-1" under the command's code.
     */
    public void sendCommand(Context context, String code, String params, VivoCallback callback) {
        if (callback != null) {
            // The empty third argument is all the callback gets besides the "-1".
            callback.onCallbackResult(code, "-1", "");
        }
    }

    /**
     * Saves a login the game made itself as this package's account.
     */
    @Override
    public void registerLoginInfo(Activity activity, String openId, String authToken, String accountType,
                                  String sign) {
        // Nothing is saved without an activity, because the account is keyed by its package name.
        if (activity == null) {
            return;
        }
        LoginResult loginResult = new LoginResult();
        loginResult.setOpenId(openId);
        loginResult.setAuthToken(authToken);
        loginResult.setAccountType(accountType);
        loginResult.setSign(sign);
        // This is stored under the activity's package, which may differ from the package of the
        // context initSdk got.
        AccountManager.getInstance().saveLogin(activity.getPackageName(), loginResult, null);
    }

    public void reportRoleInfo(VivoRoleInfo roleInfo) {
        LOG.i(TAG, "reportRoleInfo, no host to take it");
    }

    public void showCoolLight(int level) {
        LOG.i(TAG, "showCoolLight, no host to show it");
    }

    public void gameVibrate(int effectId) {
        LOG.i(TAG, "gameVibrate, no host to vibrate");
    }

    public void cancelVibrate() {
        LOG.i(TAG, "cancelVibrate, no host to vibrate");
    }

    /**
     * Forgets the init context; initSdk must run again before the client is used.
     */
    public void reset() {
        // Only the context is cleared. appId, params, callbacks and configInfo keep their values
        // until the next initSdk.
        context = null;
    }
}
