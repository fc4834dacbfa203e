/*
 * Static entry points, most taking one string and returning a JSON result from buildResult, let
 * game script get app info, ad calls, toasts, vibration, the privacy page and exit on the current
 * AppActivity. Each action first finds the host through getHostActivity and fails softly when
 * there is none. Ad work goes to AdTool, and a reward outcome goes back to script through
 * notifyRewardResult, which runs a JavaScript snippet on the game thread. The volatile flag
 * sAdsInitialized, set once under a lock in initAdsIfNeeded, is the only mutable state here; the
 * lifecycle hooks pass host destroy and resume on to AdTool.
 */
package com.game.iesdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkTool {
    private static final String TAG = "SdkTool";
    /**
     * The action names go into both the log text and the returned message, so one vibrate routine
     * serves the short and long variants.
     */
    private static final String ACTION_SHORT_VIBRATE = "短震";
    private static final String ACTION_LONG_VIBRATE = "长震";
    /**
     * Used as the logged reason in notifyRewardResult when the caller passes an empty message.
     */
    public static final String MSG_ACTIVITY_UNAVAILABLE = "当前页面不可用";

    /**
     * Once initAdsIfNeeded sets this to true, no shown code sets it back; volatile lets threads
     * that read it outside the lock see the change.
     */
    public static volatile boolean sAdsInitialized = false;

    /**
     * With no host activity this returns a failure JSON; otherwise it starts exit through the
     * activity and reports success at once, with isReward false.
     */
    public static String ExitGame(String scene) {
        AppActivity activity = getHostActivity();
        if (activity == null) {
            return buildResult(false, false, "退出游戏失败：当前页面不可用");
        }

        Log.d(TAG, "JS发起退出游戏");
        activity.exitGame();
        return buildResult(true, false, "已发起退出流程");
    }

    /**
     * With no host this returns an empty string, not a buildResult JSON, so callers must handle
     * both shapes across these methods.
     */
    public static String GetAppId(String scene) {
        Activity activity = getHostActivity();
        if (activity == null) {
            return "";
        }

        Log.i(TAG, activity.getPackageName() + "获取包名");
        return activity.getPackageName();
    }

    /**
     * The JSON is built from constants plus the package name and app label, and oaid is always
     * empty; any exception, including a missing host at the first getPackageName call, turns the
     * whole result into "{}".
     */
    public static String GetNativeConfig(String scene) {
        try {
            Activity activity = getHostActivity();

            Log.i(TAG, activity.getPackageName() + "获取包名");

            JSONObject info = new JSONObject();
            info.put("softName", Constant.SoftName);
            info.put("softNum", Constant.SoftNum);
            info.put("companyName", Constant.CompanyName);
            info.put("companyEmail", Constant.CompanyEmail);
            info.put("packageName", activity.getPackageName());
            info.put("oaid", "");
            info.put("apkChannel", Constant.Channel);
            // The label comes from the application info through the PackageManager, so it is the
            // app's display name, not the package name.
            CharSequence applicationLabel =
                    activity
                            .getApplicationContext()
                            .getApplicationInfo()
                            .loadLabel(activity.getPackageManager());
            info.put("weappName", applicationLabel.toString());

            Log.i(TAG, "原生配置：" + info.toString());
            return info.toString();
        }catch (Exception e) {
            return "{}";
        }
    }

    public static String GetChannel(String scene) {
        return Constant.Channel;
    }

    public static String GetOaId(String scene) {
        return "";
    }

    /**
     * The ad methods pass the raw parameter to AdTool unchanged and return its string as is.
     */
    public static String LoadInterstitialAds(String param) {
        return AdTool.LoadInterstitialAds(param);
    }

    public static String LoadNativeAds(String param) {
        return AdTool.LoadNativeAds(param);
    }

    public static String LoadRewardAds(String param) {
        return AdTool.LoadRewardAds(param);
    }

    public static String ShowBanner(String param) {
        return AdTool.ShowBanner(param);
    }

    public static String ShowPrivacy(String scene) {
        Activity activity = getHostActivity();
        if (activity == null) {
            return buildResult(false, false, "隐私政策展示失败：当前页面不可用");
        }


        // The URL is the PrivacyUrl prefix, then the company name, then "/privacy.html?email=" and
        // the company email.
        String privacyUrl = Constant.PrivacyUrl + Constant.CompanyName + "/privacy.html?email=" + Constant.CompanyEmail;
        Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
        // startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW
        // for the URL; that case shows a toast and returns failure.
        try {
            activity.startActivity(privacyIntent);
            return buildResult(true, false, "已打开隐私政策");
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(activity, "显示隐私政策失败", Toast.LENGTH_SHORT).show();
            Log.w(TAG, "隐私政策页面打开失败", exception);
            return buildResult(false, false, "隐私政策展示失败");
        }
    }

    public static String ShowToast(String message) {
        AppActivity activity = getHostActivity();
        // The text is URL-decoded and trimmed first, so " a+b%21 " becomes "a b!".
        String toastMessage = decodeParam(message);
        if (activity == null) {
            return buildResult(false, false, "提示展示失败：当前页面不可用");
        }

        if (TextUtils.isEmpty(toastMessage)) {
            return buildResult(false, false, "提示内容为空");
        }

        // The toast is posted to the UI thread, so success is returned before it actually appears.
        activity.runOnUiThread(
                () -> {
                    Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "已显示提示：" + toastMessage);
                });

        return buildResult(true, false, "已显示提示");
    }

    /** 短震动。 */
    public static String VibrationShort(String duration) {
        return vibrate(duration, 50L, ACTION_SHORT_VIBRATE);
    }

    /** 长震动。 */
    public static String VibrationLong(String duration) {
        return vibrate(duration, 150L, ACTION_LONG_VIBRATE);
    }

    /**
     * For example (true, false, "x") gives {"success":true,"isReward":false,"message":"x"}; a null
     * message becomes "". If JSONObject fails, the hand-built fallback keeps both flags and
     * empties the message.
     */
    public static String buildResult(boolean success, boolean isReward, String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("success", success);
            object.put("isReward", isReward);
            object.put("message", message == null ? "" : message);
        } catch (JSONException exception) {
            Log.w(TAG, "拼接返回结果失败", exception);
            return "{\"success\":"
                    + success
                    + ",\"isReward\":"
                    + isReward
                    + ",\"message\":\"\"}";
        }
        return object.toString();
    }

    /**
     * Null gives "". A malformed escape such as "%zz" makes URLDecoder throw, and then the raw
     * text is trimmed and returned instead.
     */
    public static String decodeParam(String param) {
        if (param == null) {
            return "";
        }

        try {
            return URLDecoder.decode(param, StandardCharsets.UTF_8.name()).trim();
        } catch (Exception exception) {
            Log.w(TAG, "参数按UTF-8解码失败，改用原始参数", exception);
            return param.trim();
        }
    }

    /**
     * This may return null; every caller here checks before using it.
     */
    public static AppActivity getHostActivity() {
        AppActivity activity = AppActivity.getCurrentActivity();
        if (activity == null) {
            Log.w(TAG, "当前未获取到游戏页面");
        }

        return activity;
    }

    /**
     * synchronized keeps two threads from both passing the flag check and preloading twice.
     */
    public static synchronized void initAdsIfNeeded(Context context) {
        if (sAdsInitialized) {
            Log.i(TAG, "广告SDK已完成初始化标记");
            return;
        }
        // A null context returns before the flag is set, so a later call can still initialize.
        if (context == null) {
            Log.w(TAG, "广告SDK初始化失败：上下文为空");
            return;
        }

        // The flag is set before the activity check, so if no usable activity exists now, later
        // calls return early and the preloads are not run by this method.
        sAdsInitialized = true;
        Log.i(TAG, "广告SDK初始化标记完成");
        AppActivity activity = AppActivity.getCurrentActivity();
        if (activity == null || isActivityUnavailable(activity)) {
            return;
        }
        AdTool.preloadInterstitialAd(activity, Constant.InterstitialtId);
        AdTool.preloadRewardAd(activity, Constant.RewardId);
    }

    /**
     * This is null-safe, and a finishing or destroyed activity counts as unavailable too.
     */
    public static boolean isActivityUnavailable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void notifyRewardResult(boolean success, String message) {
        Activity activity = getHostActivity();
        if (activity == null || isActivityUnavailable(activity)) {
            Log.w(
                    TAG,
                    "激励视频结果回调失败："
                            + (TextUtils.isEmpty(message) ? MSG_ACTIVITY_UNAVAILABLE : message));
            return;
        }

        // Each snippet calls the success or fail callback if one is set, then clears both
        // callbacks, so one registered pair fires at most once; a missing window.SdkToolBase makes
        // it do nothing.
        final String script =
                success
                        ? "(function(){if(!window.SdkToolBase){return;}"
                                + "window.SdkToolBase.callSuccess&&window.SdkToolBase.callSuccess();"
                                + "window.SdkToolBase.callSuccess=null;"
                                + "window.SdkToolBase.callFail=null;"
                                + "})()"
                        : "(function(){if(!window.SdkToolBase){return;}"
                                + "window.SdkToolBase.callFail&&window.SdkToolBase.callFail();"
                                + "window.SdkToolBase.callSuccess=null;"
                                + "window.SdkToolBase.callFail=null;"
                                + "})()";
        // The script is queued onto the engine's game thread instead of running on the caller's
        // thread.
        CocosHelper.runOnGameThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Errors during script evaluation are logged and swallowed, so the
                        // Runnable never throws into the game thread.
                        try {
                            CocosJavascriptJavaBridge.evalString(script);
                        } catch (Exception exception) {
                            Log.w(TAG, "执行JS回调失败", exception);
                        }
                    }
                });
    }

    /**
     * The destroy is passed on only when the destroyed activity is the current host or no host is
     * registered; another activity's destroy is ignored.
     */
    public static void onHostActivityDestroy(Activity activity) {
        if (activity == null) {
            return;
        }

        AppActivity hostActivity = AppActivity.getCurrentActivity();
        if (hostActivity != null && hostActivity != activity) {
            return;
        }

        AdTool.onHostActivityDestroy();
    }

    /**
     * Unlike destroy, resume is passed on for any non-null activity, without comparing it to the
     * current host.
     */
    public static void onHostActivityResume(Activity activity) {
        if (activity == null) {
            return;
        }

        AdTool.onHostActivityResume();
    }

    /**
     * @param duration 外部传入震动时长，单位毫秒；为空或非法时使用目标默认值。
     * @param defaultDuration 当前震动动作的默认时长。
     * @param actionName 用于日志和返回消息的动作名称。
     */
    private static String vibrate(String duration, long defaultDuration, String actionName) {
        // Returns failure when no host is available, when there is no vibrator service, or when
        // the device has no vibrator.
        Activity activity = getHostActivity();
        if (activity == null || isActivityUnavailable(activity)) {
            return buildResult(false, false, actionName + "失败：当前页面不可用");
        }

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            Log.w(TAG, actionName + "失败：未获取到震动服务");
            return buildResult(false, false, actionName + "失败：设备不支持震动");
        }
        if (!vibrator.hasVibrator()) {
            Log.w(TAG, actionName + "失败：当前设备不支持震动");
            return buildResult(false, false, actionName + "失败：设备不支持震动");
        }

        // "200" gives 200 ms; "0" or "-5" keep the default with a warning; "abc" throws
        // NumberFormatException and keeps the default; null or blank keep it silently, so
        // VibrationShort("abc") vibrates for 50 ms.
        long vibrateDuration = defaultDuration;
        String durationParam = decodeParam(duration);
        if (!TextUtils.isEmpty(durationParam)) {
            try {
                long parsedDuration = Long.parseLong(durationParam);
                if (parsedDuration > 0) {
                    vibrateDuration = parsedDuration;
                } else {
                    Log.w(TAG, actionName + "时长无效，使用默认时长：" + durationParam);
                }
            } catch (NumberFormatException exception) {
                Log.w(TAG, actionName + "时长解析失败，使用默认时长：" + durationParam, exception);
            }
        }

        // A broad catch covers runtime failures such as a SecurityException when the app lacks the
        // vibrate permission.
        try {
            // VibrationEffect exists only from API 26; older devices use the deprecated long
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(vibrateDuration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(vibrateDuration);
            }
            Log.i(TAG, "已触发" + actionName + "，时长" + vibrateDuration + "ms");
            return buildResult(true, false, "已触发" + actionName);
        } catch (Exception exception) {
            Log.w(TAG, actionName + "失败", exception);
            // The exception message is appended as is; a null message shows as the text "null".
            return buildResult(false, false, actionName + "失败：" + exception.getMessage());
        }
    }

    /**
     * A plain mutable holder with public fields that start at false or null.
     */
    public static final class AdStateRequest {
        public boolean isShow;
        public String position;
        public String adId;
        public boolean wuchu;
        public boolean preloadOnly;
    }
}
