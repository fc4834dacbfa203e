package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.vivo.unionsdk.AssistVisibilityController;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * Host abilities, and the host's requests about the floating assist view.
 * <p>
 * Each feature needs a minimum version code of the installed host service app
 * (FEATURE_MIN_VERSION, read on every check; CommandClient.checkApkAbility asks it too). A check*
 * method refuses what the host can't serve with a toast; the pay checks also answer the pay
 * callback with -1.
 * <p>
 * The view itself is UnionManager's AssistVisibilityController: dismissAssist and setVisible hand
 * it on.
 */
public class AssistHelper {
    private static final String TAG = "AssistHelper";
    private static final String HOST_PACKAGE = "com.vivo.sdkplugin";
    /**
     * Filled once in the static block and only read after that.
     */
    private static final Map<String, Integer> FEATURE_MIN_VERSION = new HashMap<String, Integer>();

    static {
        FEATURE_MIN_VERSION.put("login", 1);
        FEATURE_MIN_VERSION.put("pay", 1);
        FEATURE_MIN_VERSION.put("missOrder", 600);
        FEATURE_MIN_VERSION.put("payNow", 1000);
        FEATURE_MIN_VERSION.put("secondNum", 1000);
        FEATURE_MIN_VERSION.put("secretary", 1100);
        FEATURE_MIN_VERSION.put("sign", 1200);
        FEATURE_MIN_VERSION.put("coolLight", 1300);
        FEATURE_MIN_VERSION.put("vibrate", 1300);
        FEATURE_MIN_VERSION.put("authentic", 1600);
        FEATURE_MIN_VERSION.put("gameTask", 1600);
        FEATURE_MIN_VERSION.put("faceQuery", 1700);
        FEATURE_MIN_VERSION.put("msChannelQuery", 1800);
        FEATURE_MIN_VERSION.put("phoneNumQuery", 1800);
    }

    private final Context context;

    AssistHelper(Context context) {
        // The application context is kept, so the helper never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * True when the installed host's version code reaches the feature's minimum; an unknown
     * feature or a missing context is not supported.
     */
    public static boolean isHostSupported(Context context, String feature) {
        Integer minVersion = FEATURE_MIN_VERSION.get(feature);
        if (context == null || minVersion == null) {
            return false;
        }
        // Read on every check, so an upgraded host counts at once; for example, version 1300
        // passes coolLight and vibrate but not authentic (1600).
        return Helpers.getAppVersionCode(context, HOST_PACKAGE) >= minVersion;
    }

    /**
     * Called once the host is ready.
     */
    void init() {
        LOG.i(TAG, "init, host version = " + Helpers.getAppVersionCode(context, HOST_PACKAGE));
    }

    void dismissAssist() {
        UnionManager.getInstance().getAssistVisibility().hideAssist();
    }

    boolean supportsSecretary() {
        return isHostSupported(context, "secretary");
    }

    boolean supportsCoolLight() {
        return isHostSupported(context, "coolLight");
    }

    boolean supportsVibrate() {
        return isHostSupported(context, "vibrate");
    }

    boolean checkLoginAccess(Activity activity, int appType) {
        LOG.d(TAG, "checkLoginAccess, appType = " + appType);
        return checkAccess(activity, "login");
    }

    /**
     * Uses the caller's context and shows no toast on refusal.
     */
    boolean checkMissOrder(Context caller) {
        return isHostSupported(caller, "missOrder");
    }

    boolean checkSecondNumAccess(Activity activity) {
        return checkAccess(activity, "secondNum");
    }

    boolean checkPayAccess(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int appType) {
        LOG.d(TAG, "checkPayAccess, appType = " + appType);
        return checkPay(activity, payInfo, callback, "pay");
    }

    boolean checkPayNowAccess(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int payType,
                              int appType, boolean sellerIsOpenId) {
        // payType, appType and sellerIsOpenId do not change the answer; they are only logged.
        LOG.d(TAG, "checkPayNowAccess, payType = " + payType + ", appType = " + appType
                + ", sellerIsOpenId = " + sellerIsOpenId);
        return checkPay(activity, payInfo, callback, "payNow");
    }

    boolean checkSignAccess(Activity activity) {
        return checkAccess(activity, "sign");
    }

    /**
     * Shows the view on the front activity, or hides it; status (who asked) is only logged.
     */
    void setVisible(int status, boolean visible) {
        LOG.d(TAG, "setVisible, status = " + status + ", visible = " + visible);
        AssistVisibilityController assist = UnionManager.getInstance().getAssistVisibility();
        if (visible) {
            assist.showAssist();
        } else {
            assist.hideAssist();
        }
    }

    /**
     * forceBackHome, forceStartActivity and maxPrice steer the host's own assist page, which this
     * view does not have: they are only logged.
     */
    void setConfig(boolean forceBackHome, boolean forceStartActivity, int maxPrice) {
        LOG.d(TAG, "setConfig, backHome = " + forceBackHome + ", startActivity = " + forceStartActivity
                + ", maxPrice = " + maxPrice);
    }

    private boolean checkAccess(Activity activity, String feature) {
        if (isHostSupported(context, feature)) {
            return true;
        }
        LOG.w(TAG, feature + " is not supported, please update the apk version");
        // Without an activity the refusal is only logged.
        if (activity != null) {
            Toast.makeText(activity, "当前服务版本过低，请升级后再试", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private boolean checkPay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, String feature) {
        boolean allowed = checkAccess(activity, feature);
        if (!allowed) {
            // The pay callback hears -1 before false is returned, so a refused pay still gets an
            // answer.
            UnionManager.getInstance().notifyPayResult(-1, OrderResultInfo.fromOrderResultInfo(payInfo), callback);
        }
        return allowed;
    }
}
