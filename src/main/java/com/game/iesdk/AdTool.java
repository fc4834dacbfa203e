/*
 * Runs four kinds of ads for the host game: rewarded video, interstitial, a native template shown
 * as a full-screen overlay, and a banner. Each public entry method parses its parameter, checks
 * the host activity, the SdkTool.sAdsInitialized flag and any cooldown, and posts the real work to
 * the UI thread before returning a result string from SdkTool.buildResult. The request methods
 * create or reuse one cached ad object per format under that format's lock, then either show a
 * ready ad or start a load. The ad SDK's listener callbacks then move the static flags forward and
 * show, reset or fall back. Reward ad objects carry a rising request id, so callbacks from
 * replaced objects are ignored, and the game's reward result goes out through
 * SdkTool.notifyRewardResult. The host must call onHostActivityDestroy and onHostActivityResume
 * from its lifecycle so that caches are cleared and a stuck reward state is recovered.
 */
package com.game.iesdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.cocos.game.AppActivity;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static methods. Every format has its own lock object, and no method
 * here takes two of these locks at once.
 */
public class AdTool
{
    private static final String TAG = "AdTool";

    private static final String MSG_AD_ID_EMPTY = "广告位ID为空";
    private static final String MSG_AD_SDK_NOT_INIT = "广告SDK未初始化";
    private static final String BANNER_POSITION_TOP = "top";
    private static final String BANNER_POSITION_BOTTOM = "bottom";
    /**
     * Window after an interstitial or native close in which a flow request without wuchu is
     * refused. getRemainingCooldownMs measures it from sInterstitialLastCloseTimeMs.
     */
    private static final long AD_CLOSE_COOLDOWN_MS = 10000L;
    /**
     * Cooldowns after a reward failure, chosen per error code by getRewardFailureCooldownMs and
     * stored as an absolute end time in sRewardBlockedUntilMs.
     */
    private static final long REWARD_TOO_FREQUENT_COOLDOWN_MS = 60000L;
    private static final long REWARD_NO_FILL_COOLDOWN_MS = 120000L;
    private static final long REWARD_NO_FILL_RETRY_COOLDOWN_MS = 30000L;
    private static final long REWARD_PLAY_ERROR_COOLDOWN_MS = 30000L;
    /**
     * Native failure cooldowns chosen by getNativeFailureCooldownMs. Only two lengths exist for
     * native, so the error codes are fewer here than for reward.
     */
    private static final long NATIVE_TOO_FREQUENT_COOLDOWN_MS = 60000L;
    private static final long NATIVE_NO_FILL_COOLDOWN_MS = 120000L;
    /**
     * Error codes compared with VivoAdError.getCode(). isRewardNoFillError groups six of them, and
     * the two cooldown methods map codes to wait times.
     */
    private static final int VIVO_ERROR_TEMP_NO_AD = 402114;
    private static final int VIVO_ERROR_AD_TOO_FREQUENT = 40217;
    private static final int VIVO_ERROR_AD_UNAVAILABLE = 402137;
    private static final int VIVO_ERROR_NO_AD = 40218;
    private static final int VIVO_ERROR_NO_MATERIAL = 40219;
    private static final int VIVO_ERROR_AD_EXPIRED = 402113;
    private static final int VIVO_ERROR_TEMP_NO_AD_RETRY = 402116;
    private static final int VIVO_ERROR_TEMP_NO_AD_RETRY_LATER = 402130;
    private static final int VIVO_ERROR_VIDEO_PLAY_ERROR = 402119;
    private static final int VIVO_ERROR_VIDEO_PLAY_ERROR_RETRY = 402128;
    private static final int VIVO_ERROR_VIDEO_PLAY_ERROR_RETRY_AGAIN = 402129;
    private static final int VIVO_ERROR_REWARD_RENDER_ERROR = 402140;
    private static final int VIVO_ERROR_NO_FILL_RETRY = 4014;
    /**
     * Minimum gap between two user reward requests, enforced by checkRewardRequestFastClick on
     * LoadRewardAds only. Preloads are not counted.
     */
    private static final long REWARD_CLICK_GUARD_MS = 1000L;

    /**
     * Flow rotation state. While sHasFlowAdShown is false, the caller's preference picks native or
     * interstitial. After the first exposure, sNextFlowUseNative decides, and each exposure flips
     * it.
     */
    private static final Object sFlowAdLock = new Object();
    private static boolean sHasFlowAdShown = false;
    private static boolean sNextFlowUseNative = true;

    /**
     * Native state, guarded by sNativeLock. sNativeView is the filled view, whether showing or
     * waiting to show. sNativeOverlay is the dimmed container added to the content root.
     * sNativeFallbackInterstitialAdId is the interstitial requested if the native load fails.
     */
    private static final Object sNativeLock = new Object();
    private static UnifiedVivoNativeExpressAd sNativeAd;
    private static String sNativeAdId;
    private static FrameLayout sNativeOverlay;
    private static VivoNativeExpressView sNativeView;
    private static boolean sNativeLoading = false;
    private static boolean sNativeShowing = false;
    private static String sNativeFallbackInterstitialAdId;
    /**
     * Absolute time in milliseconds until which native requests are refused. Zero means no block.
     * Unlike the rest of the native state, it survives clearNativeStateLocked.
     */
    private static long sNativeBlockedUntilMs = 0L;
    private static int sNativeLastErrorCode = 0;
    private static String sNativeLastErrorMsg;

    /**
     * Reward state, guarded by sRewardLock. sRewardAd is the one cached ad object, and the boolean
     * flags track its lifecycle from loading through ready and showing.
     */
    private static final Object sRewardLock = new Object();
    private static UnifiedVivoRewardVideoAd sRewardAd;
    private static String sRewardAdId;
    /**
     * Increased each time a new reward ad object is built. Its listeners capture the value and
     * drop any callback once this no longer matches.
     */
    private static long sRewardRequestId = 0L;
    /**
     * Time of the last accepted user reward request, read by the fast-click guard. Clearing the
     * reward state leaves it as it is.
     */
    private static long sRewardLastRequestTimeMs = 0L;
    private static long sRewardBlockedUntilMs = 0L;
    private static int sRewardLastErrorCode = 0;
    private static String sRewardLastErrorMsg;
    private static boolean sRewardLoading = false;
    /**
     * True while the current load came from a preload. A user request may then join the load
     * instead of being refused as a duplicate, and a no-fill error from it sets no cooldown.
     */
    private static boolean sRewardPreloading = false;
    private static boolean sRewardReady = false;
    private static boolean sRewardShowing = false;
    /**
     * sRewardShowOnReady shows the ad as soon as it is ready. sRewardCallbackPending means the
     * game awaits a result, and sRewardCallbackSent stops a second result. sRewardActive gates
     * every listener callback for the current id.
     */
    private static boolean sRewardShowOnReady = false;
    private static boolean sRewardVerified = false;
    private static boolean sRewardCallbackPending = false;
    private static boolean sRewardCallbackSent = false;
    private static boolean sRewardActive = false;

    /**
     * Interstitial state, guarded by sInterstitialLock. One shared listener serves every
     * interstitial object, so its callbacks always act on whatever state is current.
     */
    private static final Object sInterstitialLock = new Object();
    private static UnifiedVivoInterstitialAd sInterstitialAd;
    private static String sInterstitialAdId;
    /**
     * Set when an interstitial or native ad closes. Zero means nothing has closed yet, and
     * getRemainingCooldownMs then returns no wait.
     */
    private static long sInterstitialLastCloseTimeMs = 0L;
    private static boolean sInterstitialLoading = false;
    private static boolean sInterstitialReady = false;
    private static boolean sInterstitialShowing = false;
    private static boolean sInterstitialShowOnReady = false;

    /**
     * Banner state, guarded by sBannerLock. sBannerContainer outlives single ads and is reused.
     * sBannerVisible records whether the game wants a banner, so a late fill knows whether to
     * attach.
     */
    private static final Object sBannerLock = new Object();
    private static UnifiedVivoBannerAd sBannerAd;
    private static String sBannerAdId;
    private static View sBannerView;
    private static FrameLayout sBannerContainer;
    private static boolean sBannerLoading = false;
    private static boolean sBannerVisible = false;
    private static String sBannerPosition = BANNER_POSITION_BOTTOM;

    /**
     * One shared listener for every native ad object. It holds no state of its own and acts only
     * on the static native fields.
     */
    private static final UnifiedVivoNativeExpressAdListener sNativeExpressAdListener = new UnifiedVivoNativeExpressAdListener() {
        public void onAdClick(VivoNativeExpressView vivoNativeExpressView)
        {
            Log.i(TAG, "原生模板广告被点击");
            // A click closes the overlay, destroys the view and clears the cached native state, so
            // the next native request loads a fresh ad.
            hideNativeAd("原生模板广告点击后关闭展示");
        }

        public void onAdClose(VivoNativeExpressView vivoNativeExpressView)
        {
            hideNativeAd("原生模板广告已关闭");
            // A native close also stamps the interstitial close time, so the 10-second flow
            // cooldown applies after either kind of ad.
            sInterstitialLastCloseTimeMs = System.currentTimeMillis();
        }

        public void onAdFailed(VivoAdError vivoAdError)
        {
            Log.w(TAG, "原生模板广告加载失败：" + buildNativeErrorMessage(vivoAdError));
            // Records the error code for a possible cooldown, then falls back to the interstitial
            // id saved with the native request.
            handleNativeLoadFailure("原生模板广告加载失败，请稍后重试", vivoAdError);
        }

        // The new view replaces any different cached view, which is destroyed outside the lock. A
        // successful fill also clears the native cooldown and the last error. If the page is gone,
        // or the load was cleared before it filled, the view is discarded instead of kept.
        public void onAdReady(VivoNativeExpressView vivoNativeExpressView)
        {
            AppActivity activity = SdkTool.getHostActivity();
            if (vivoNativeExpressView == null)
            {
                // A null view counts as a load failure, but with no error object, so no cooldown
                // starts. The interstitial fallback still runs.
                handleNativeLoadFailure("原生模板广告加载失败：未返回有效视图");
                return;
            }

            VivoNativeExpressView oldNativeView = null;
            synchronized (sNativeLock)
            {
                if (!sNativeLoading)
                {
                    // The load was cleared (hidden or reset) before it filled: its view is not shown.
                    destroyNativeView(vivoNativeExpressView);
                    return;
                }
                if (sNativeView != vivoNativeExpressView)
                {
                    oldNativeView = sNativeView;
                }
                sNativeLoading = false;
                sNativeView = vivoNativeExpressView;
                sNativeBlockedUntilMs = 0L;
                sNativeLastErrorCode = 0;
                sNativeLastErrorMsg = null;
            }
            destroyNativeView(oldNativeView);

            Log.i(TAG, "原生模板广告已就绪");
            // The SDK callback may arrive off the UI thread, so the show is posted. runOnUiThread
            // runs the action at once if already on the UI thread.
            if (activity != null && !SdkTool.isActivityUnavailable(activity))
            {
                activity.runOnUiThread(() -> showNativeAd(activity, vivoNativeExpressView));
            }
            else
            {
                resetNativeState("原生模板广告已就绪，但当前页面不可用");
            }
        }

        public void onAdShow(VivoNativeExpressView vivoNativeExpressView)
        {
            synchronized (sNativeLock)
            {
                // Showing flags are also set by showNativeAd. Setting them here too keeps
                // requestNativeAd from reloading while the SDK reports the exposure.
                sNativeShowing = true;
            }
            // After a native exposure, the next flow call prefers an interstitial.
            markNextFlowUseNative(false);
            Log.i(TAG, "原生模板广告曝光成功");
        }
    };

    private static final MediaListener sNativeMediaListener = new MediaListener() {
        public void onVideoCached()
        {
            Log.i(TAG, "原生模板广告视频缓存完成");
        }

        public void onVideoCompletion()
        {
            Log.i(TAG, "原生模板广告视频播放完成");
        }

        public void onVideoError(VivoAdError vivoAdError)
        {
            Log.w(TAG, "原生模板广告视频播放失败：" + buildNativeErrorMessage(vivoAdError));
        }

        public void onVideoPause()
        {
            Log.i(TAG, "原生模板广告视频暂停");
        }

        public void onVideoPlay()
        {
            Log.i(TAG, "原生模板广告视频播放中");
        }

        public void onVideoStart()
        {
            Log.i(TAG, "原生模板广告视频开始播放");
        }
    };

    private static final UnifiedVivoInterstitialAdListener sInterstitialAdListener = new UnifiedVivoInterstitialAdListener() {
        public void onAdClose()
        {
            String reloadAdId;
            synchronized (sInterstitialLock)
            {
                // The id is read before the clear wipes it. The shown ad object is dropped, and a
                // new one for the same id is preloaded so the next show can be immediate.
                reloadAdId = sInterstitialAdId;
                clearInterstitialStateLocked();
            }
            Log.i(TAG, "插屏广告已关闭");
            sInterstitialLastCloseTimeMs = System.currentTimeMillis();
            AppActivity activity = SdkTool.getHostActivity();
            // The preload runs only when the SDK is initialized, the page is usable and an id was
            // known. Otherwise the next request loads on demand.
            if (SdkTool.sAdsInitialized && activity != null && !SdkTool.isActivityUnavailable(activity)
                    && !TextUtils.isEmpty(reloadAdId))
            {
                preloadInterstitialAd(activity, reloadAdId);
            }
        }

        public void onAdFailed(VivoAdError vivoAdError)
        {
            String message = vivoAdError == null ? "未知错误" : vivoAdError.toString();
            Log.w(TAG, "插屏广告加载失败：" + message);
            // A failed load clears sInterstitialShowOnReady as well, so a waiting user request
            // ends silently with no retry or fallback.
            resetInterstitialState("插屏广告加载失败，等待下次重试");
        }

        public void onAdReady()
        {
            synchronized (sInterstitialLock)
            {
                sInterstitialLoading = false;
                // showReadyInterstitialAd shows the ad only when a non-preload request set
                // sInterstitialShowOnReady. A preloaded ad stays cached as ready.
                sInterstitialReady = true;
            }
            Log.i(TAG, "插屏广告已就绪");
            showReadyInterstitialAd();
        }

        public void onAdShow()
        {
            synchronized (sInterstitialLock)
            {
                sInterstitialLoading = false;
                sInterstitialReady = false;
                sInterstitialShowing = true;
            }
            // After an interstitial exposure, the next flow call prefers native.
            markNextFlowUseNative(true);
            Log.i(TAG, "插屏广告已展示");
        }

        public void onAdClick()
        {
            Log.i(TAG, "插屏广告被点击");
        }
    };

    private static final UnifiedVivoBannerAdListener sBannerAdListener = new UnifiedVivoBannerAdListener() {
        public void onAdClose()
        {
            synchronized (sBannerLock)
            {
                // Drops the references without destroying the ad object. The container is emptied
                // and hidden but kept, so a later ShowBanner reuses it.
                sBannerAd = null;
                sBannerAdId = null;
                sBannerView = null;
                sBannerLoading = false;
                sBannerVisible = false;
                if (sBannerContainer != null)
                {
                    sBannerContainer.removeAllViews();
                    sBannerContainer.setVisibility(View.GONE);
                }
            }
            Log.i(TAG, "Banner广告已关闭");
        }

        public void onAdFailed(VivoAdError vivoAdError)
        {
            String message = vivoAdError == null ? "未知错误" : vivoAdError.toString();
            Log.w(TAG, "Banner广告加载失败：" + message);
            // clearBannerStateLocked(true) also detaches and drops the container, so the next show
            // builds a new one on the current content root.
            resetBannerState("Banner广告加载失败，等待下次重试");
        }

        public void onAdReady(View adView)
        {
            AppActivity activity = SdkTool.getHostActivity();
            // The filled view is always cached. It is attached only if the game still wants a
            // banner, so a fill that arrives after a hide waits for the next ShowBanner.
            boolean visible = false;
            String position = BANNER_POSITION_BOTTOM;
            synchronized (sBannerLock)
            {
                sBannerLoading = false;
                sBannerView = adView;
                visible = sBannerVisible;
                position = sBannerPosition;
            }
            Log.i(TAG, "Banner广告已就绪");
            if (visible && activity != null && !SdkTool.isActivityUnavailable(activity))
            {
                final String finalPosition = position;
                activity.runOnUiThread(() -> attachBannerView(activity, adView, finalPosition));
            }
        }

        public void onAdClick()
        {
            Log.i(TAG, "Banner广告被点击");
        }

        public void onAdShow()
        {
            Log.i(TAG, "Banner广告回调展示");
        }
    };

    /**
     * Flow entry that prefers an interstitial until the first flow ad has been shown.
     */
    public static String LoadInterstitialAds(String adParam)
    {
        return loadFlowAds(adParam, false);
    }

    /**
     * Flow entry that prefers native until the first flow ad has been shown. Native is used only
     * when the parameter sets wuchu.
     */
    public static String LoadNativeAds(String adParam)
    {
        return loadFlowAds(adParam, true);
    }

    /**
     * Returns at once with whether a request was started. The reward itself is reported later
     * through SdkTool.notifyRewardResult. The checks run in a fixed order: page, id, SDK,
     * cooldown, fast click, state. A request refused by a cooldown therefore does not stamp the
     * fast-click time.
     */
    public static String LoadRewardAds(String adParam)
    {
        AppActivity activity = SdkTool.getHostActivity();
        // A plain parameter decoded by SdkTool.decodeParam replaces the default reward id. A JSON
        // parameter keeps Constant.RewardId.
        SdkTool.AdStateRequest request = parseAdStateRequest(adParam, Constant.RewardId);
        String rewardAdId = request.adId;
        if (activity == null || SdkTool.isActivityUnavailable(activity))
        {
            return SdkTool.buildResult(false, false, "激励视频广告展示失败：当前页面不可用");
        }
        if (TextUtils.isEmpty(rewardAdId))
        {
            String message = "激励视频广告展示失败：" + MSG_AD_ID_EMPTY;
            Log.w(TAG, message);
            return SdkTool.buildResult(false, false, message);
        }
        if (!SdkTool.sAdsInitialized)
        {
            String message = "激励视频广告展示失败：" + MSG_AD_SDK_NOT_INIT;
            Log.w(TAG, message);
            return SdkTool.buildResult(false, false, message);
        }

        String blockMessage = getRewardRequestBlockMessage();
        if (!TextUtils.isEmpty(blockMessage))
        {
            Log.w(TAG, blockMessage);
            return SdkTool.buildResult(false, false, blockMessage);
        }

        // With the last accepted request at 10,000 ms, a tap at 10,600 ms is refused with a "too
        // fast" message. A tap at 11,000 ms passes and becomes the new stamp.
        String requestFastClickMessage = checkRewardRequestFastClick();
        if (!TextUtils.isEmpty(requestFastClickMessage))
        {
            Log.w(TAG, requestFastClickMessage);
            return SdkTool.buildResult(false, false, requestFastClickMessage);
        }

        synchronized (sRewardLock)
        {
            // A load started by a preload does not refuse the request. requestRewardAd joins it by
            // setting sRewardShowOnReady and sRewardCallbackPending.
            if (sRewardLoading && !sRewardPreloading)
            {
                String message = "激励视频广告展示失败：广告正在请求中";
                Log.w(TAG, message);
                return SdkTool.buildResult(false, false, message);
            }
            if (sRewardShowing)
            {
                String message = "激励视频广告展示失败：当前已有广告在展示";
                Log.w(TAG, message);
                return SdkTool.buildResult(false, false, message);
            }
        }
        // A success here only means the request was posted. A page that becomes unusable later is
        // reported through the reward callback.
        activity.runOnUiThread(() -> requestRewardAd(activity, rewardAdId, false));
        return SdkTool.buildResult(true, false, "已发起激励视频广告请求");
    }

    public static String ShowBanner(String showParam)
    {
        AppActivity activity = SdkTool.getHostActivity();
        SdkTool.AdStateRequest request = parseAdStateRequest(showParam, Constant.BannerId);
        // isShowBanner false hides the banner and reports success even when the page is unusable.
        // In that case there is no container to hide.
        if (!request.isShow)
        {
            if (activity != null && !SdkTool.isActivityUnavailable(activity))
            {
                activity.runOnUiThread(AdTool::hideBannerAd);
            }
            return SdkTool.buildResult(true, false, "已隐藏Banner广告");
        }
        if (activity == null || SdkTool.isActivityUnavailable(activity))
        {
            return SdkTool.buildResult(false, false, "Banner广告展示失败：当前页面不可用");
        }
        if (TextUtils.isEmpty(request.adId))
        {
            String message = "Banner广告展示失败：" + MSG_AD_ID_EMPTY;
            Log.w(TAG, message);
            return SdkTool.buildResult(false, false, message);
        }
        if (!SdkTool.sAdsInitialized)
        {
            String message = "Banner广告展示失败：" + MSG_AD_SDK_NOT_INIT;
            Log.w(TAG, message);
            return SdkTool.buildResult(false, false, message);
        }

        // The request object, with its id and position, is passed whole, so the chosen position
        // reaches requestBannerAd and a later onAdReady.
        activity.runOnUiThread(() -> requestBannerAd(activity, request));
        return SdkTool.buildResult(true, false, "已发起Banner广告请求");
    }

    /**
     * Posts a preload that leaves sInterstitialShowOnReady untouched, so a fill stays cached as
     * ready for the next flow request.
     */
    public static void preloadInterstitialAd(AppActivity activity, String interstitialAdId)
    {
        if (activity == null || SdkTool.isActivityUnavailable(activity) || TextUtils.isEmpty(interstitialAdId))
        {
            return;
        }
        activity.runOnUiThread(() -> requestInterstitialAd(activity, interstitialAdId, true));
    }

    /**
     * Skips silently during a reward cooldown and does not touch the fast-click stamp. Background
     * preloads therefore never block a user tap.
     */
    public static void preloadRewardAd(AppActivity activity, String rewardAdId)
    {
        if (activity == null || SdkTool.isActivityUnavailable(activity) || TextUtils.isEmpty(rewardAdId))
        {
            return;
        }
        if (!SdkTool.sAdsInitialized)
        {
            return;
        }

        String blockMessage = getRewardRequestBlockMessage();
        if (!TextUtils.isEmpty(blockMessage))
        {
            Log.i(TAG, "激励视频广告预加载跳过：" + blockMessage);
            return;
        }

        activity.runOnUiThread(() -> requestRewardAd(activity, rewardAdId, true));
    }

    /**
     * Destroys the reward and banner ad objects and the native view, and forgets the interstitial.
     * A reward result still pending is not reported from here.
     */
    public static void onHostActivityDestroy()
    {
        resetNativeState("宿主页面销毁，清理原生模板广告缓存");
        resetRewardState("宿主页面销毁，清理激励视频广告缓存");
        resetInterstitialState("宿主页面销毁，清理插屏广告缓存");
        resetBannerState("宿主页面销毁，清理Banner广告缓存");
    }

    /**
     * The rewarded ad's activity covers the host. If the host resumes while the state still says
     * showing, the ad is taken as ended and the state is cleared. The game gets the result of
     * sRewardVerified if one is still owed.
     */
    public static void onHostActivityResume()
    {
        boolean shouldNotify = false;
        boolean reward = false;
        String message = null;

        synchronized (sRewardLock)
        {
            if (sRewardShowing)
            {
                Log.i(TAG, "检测到激励视频广告展示状态残留，页面恢复时强制重置");
                reward = sRewardVerified;
                if (sRewardCallbackPending && !sRewardCallbackSent)
                {
                    shouldNotify = true;
                }
                // A verified reward counts as completed. Otherwise, the ad is reported as cut off
                // by going to the background.
                message = reward ? "激励视频广告播放完成" : "激励视频广告因切换后台被中断";
                clearRewardStateLocked();
            }
        }
        if (shouldNotify)
        {
            SdkTool.notifyRewardResult(reward, message);
        }

        AppActivity activity = SdkTool.getHostActivity();
        if (SdkTool.sAdsInitialized && activity != null && !SdkTool.isActivityUnavailable(activity))
        {
            // preloadRewardAd itself skips during a cooldown or when an ad is already loading,
            // ready or showing.
            preloadRewardAd(activity, Constant.RewardId);
        }
    }

    /**
     * Chooses native or interstitial for one flow call. For example, the first call through
     * LoadNativeAds with wuchu true uses native. After the native exposure, any flow call uses an
     * interstitial, and after that exposure, native again. Without wuchu, every call uses an
     * interstitial and the close cooldown applies.
     */
    private static String loadFlowAds(String adParam, boolean preferNative)
    {
        AppActivity activity = SdkTool.getHostActivity();
        // Both requests come from the same parameter and differ only in their default id. A JSON
        // parameter sets wuchu but no id, so both ids stay the Constant defaults.
        SdkTool.AdStateRequest nativeRequest = parseAdStateRequest(adParam, Constant.NativeId);
        SdkTool.AdStateRequest interstitialRequest = parseAdStateRequest(adParam, Constant.InterstitialtId);
        String nativeId = nativeRequest.adId;
        String interstitialAdId = interstitialRequest.adId;
        if (activity == null || SdkTool.isActivityUnavailable(activity))
        {
            return SdkTool.buildResult(false, false, "轮播广告展示失败：当前页面不可用");
        }
        if (!SdkTool.sAdsInitialized)
        {
            String message = "轮播广告展示失败：" + MSG_AD_SDK_NOT_INIT;
            Log.w(TAG, message);
            return SdkTool.buildResult(false, false, message);
        }

        // wuchu true skips the 10-second close cooldown entirely. Without it, a call 3 seconds
        // after a close is refused with 7 seconds left.
        String interstitialBlockMessage = getInterstitialRequestBlockMessage(nativeRequest.wuchu);
        if (!TextUtils.isEmpty(interstitialBlockMessage))
        {
            Log.w(TAG, interstitialBlockMessage);
            return SdkTool.buildResult(false, false, interstitialBlockMessage);
        }

        boolean useNativeAds = nativeRequest.wuchu && shouldShowNativeInFlow(preferNative);
        String nativeBlockMessage = null;
        if (useNativeAds)
        {
            // An active native cooldown does not fail the call. It moves this call to the
            // interstitial, and the result message says so.
            nativeBlockMessage = getNativeRequestBlockMessage();
            if (!TextUtils.isEmpty(nativeBlockMessage))
            {
                useNativeAds = false;
            }
        }
        // Only the id of the chosen format must be present. An empty native id does not matter
        // when the interstitial is used.
        String flowAdId = useNativeAds ? nativeId : interstitialAdId;
        if (TextUtils.isEmpty(flowAdId))
        {
            String message = "轮播广告展示失败：" + MSG_AD_ID_EMPTY;
            Log.w(TAG, message);
            return SdkTool.buildResult(false, false, message);
        }
        final boolean finalUseNativeAds = useNativeAds;
        final String finalNativeBlockMessage = nativeBlockMessage;
        activity.runOnUiThread(() -> {
            if (finalUseNativeAds)
            {
                requestNativeAd(activity, nativeId, interstitialAdId);
            }
            else
            {
                if (!TextUtils.isEmpty(finalNativeBlockMessage))
                {
                    Log.i(TAG, finalNativeBlockMessage);
                }
                // The native overlay is removed first, so an interstitial never opens on top of a
                // native ad left on screen.
                hideNativeAd("展示插屏广告前关闭原生模板广告");
                requestInterstitialAd(activity, interstitialAdId, false);
            }
        });
        if (!TextUtils.isEmpty(nativeBlockMessage))
        {
            return SdkTool.buildResult(true, false, "原生模板广告冷却中，已发起轮播插屏广告请求");
        }
        return SdkTool.buildResult(true, false, useNativeAds ? "已发起轮播原生模板广告请求" : "已发起轮播插屏广告请求");
    }

    /**
     * Runs on the UI thread. A non-preload call always sets sInterstitialShowOnReady, so a load
     * already in flight shows its ad on onAdReady instead of caching it.
     */
    private static void requestInterstitialAd(AppActivity activity, String interstitialAdId, boolean preload)
    {
        if (activity == null || SdkTool.isActivityUnavailable(activity))
        {
            Log.w(TAG, "插屏广告请求取消：当前页面不可用");
            return;
        }
        Log.w(TAG, "插屏广告id：" + interstitialAdId);
        UnifiedVivoInterstitialAd interstitialAd;
        boolean showNow = false;
        boolean loadNow = false;
        synchronized (sInterstitialLock)
        {
            // Switching to another id drops the cached object and its flags. The interstitial
            // object is not destroyed, only released.
            if (!TextUtils.equals(sInterstitialAdId, interstitialAdId))
            {
                clearInterstitialStateLocked();
            }
            if (sInterstitialAd == null)
            {
                sInterstitialAd = createInterstitialAd(activity, interstitialAdId);
                sInterstitialAdId = interstitialAdId;
            }
            if (!preload)
            {
                sInterstitialShowOnReady = true;
            }
            interstitialAd = sInterstitialAd;
            // A ready ad is shown right away, and its flags change under the lock, so a concurrent
            // onAdReady cannot show it a second time. Otherwise, if no load is in flight, this
            // call starts one.
            if (!preload && sInterstitialReady && !sInterstitialShowing)
            {
                showNow = true;
                sInterstitialReady = false;
                sInterstitialShowing = true;
                sInterstitialShowOnReady = false;
            }
            else if (!sInterstitialLoading)
            {
                loadNow = true;
                sInterstitialLoading = true;
            }
        }

        if (showNow)
        {
            showInterstitialAd(interstitialAd);
            return;
        }
        if (loadNow)
        {
            Log.i(TAG, preload ? "开始预加载插屏广告" : "开始加载插屏广告");
            try
            {
                interstitialAd.loadAd();
            }
            catch (Exception e)
            {
                Log.w(TAG, "插屏广告加载异常", e);
                // If loadAd throws, the state is reset, so the next request builds a new object
                // instead of waiting for a callback that will not come.
                resetInterstitialState("插屏广告加载异常，清理缓存");
            }
        }
        else
        {
            Log.i(TAG, preload ? "插屏广告正在加载，跳过重复预加载" : "插屏广告正在加载，等待回调自动展示");
        }
    }

    private static void requestRewardAd(AppActivity activity, String rewardAdId, boolean preload)
    {
        if (activity == null || SdkTool.isActivityUnavailable(activity))
        {
            Log.w(TAG, "激励视频广告请求取消：当前页面不可用");
            if (!preload)
            {
                // Only a user request reports the cancel, so the game always gets an answer for a
                // tap. A preload fails silently.
                SdkTool.notifyRewardResult(false, "激励视频广告请求取消：当前页面不可用");
            }
            return;
        }
        Log.i(TAG, (preload ? "激励视频广告预加载id：" : "激励视频广告id：") + rewardAdId);
        UnifiedVivoRewardVideoAd rewardAd;
        long rewardRequestId;
        boolean showNow = false;
        boolean loadNow = false;
        synchronized (sRewardLock)
        {
            // A different id destroys the old object and clears sRewardActive, so callbacks still
            // arriving from it are ignored.
            if (!TextUtils.equals(sRewardAdId, rewardAdId))
            {
                clearRewardStateLocked();
            }
            // A preload never replaces or restarts an object that is loading, ready or showing. A
            // user request is never skipped here.
            if (preload && sRewardAd != null && (sRewardLoading || sRewardReady || sRewardShowing))
            {
                Log.i(TAG, "激励视频广告已在加载或缓存，跳过预加载");
                return;
            }
            if (sRewardAd == null)
            {
                // For example, with sRewardRequestId at 4, the new object's listeners capture 5.
                // Any late callback from the object built under 4 then fails every id check.
                rewardRequestId = sRewardRequestId + 1L;
                sRewardRequestId = rewardRequestId;
                sRewardAd = createRewardAd(activity, rewardAdId, rewardRequestId);
                sRewardAdId = rewardAdId;
            }
            else
            {
                rewardRequestId = sRewardRequestId;
            }
            // A preload arms sRewardActive so its callbacks count, but it owes the game no result.
            if (preload)
            {
                sRewardShowOnReady = false;
                sRewardVerified = false;
                sRewardCallbackPending = false;
                sRewardCallbackSent = false;
                sRewardActive = true;
                sRewardPreloading = true;
            }
            else
            {
                // A user request owes the game exactly one result. finishRewardRequest and
                // handleRewardFailure check sRewardCallbackPending before they notify.
                sRewardShowOnReady = true;
                sRewardVerified = false;
                sRewardCallbackPending = true;
                sRewardCallbackSent = false;
                sRewardActive = true;
                sRewardPreloading = false;
            }
            rewardAd = sRewardAd;
            // A ready ad is shown right away. Otherwise, a load starts unless one is running,
            // which onAdReady will show because sRewardShowOnReady is set.
            if (!preload && sRewardReady && !sRewardShowing)
            {
                showNow = true;
                sRewardReady = false;
                sRewardShowing = true;
                sRewardShowOnReady = false;
            }
            else if (!sRewardLoading)
            {
                loadNow = true;
                sRewardLoading = true;
            }
        }
        if (showNow)
        {
            showRewardAd(activity, rewardAd, rewardRequestId);
            return;
        }

        if (loadNow)
        {
            Log.i(TAG, preload ? "开始预加载激励视频广告" : "开始加载激励视频广告");
            try
            {
                rewardAd.loadAd();
            }
            catch (Exception e)
            {
                Log.w(TAG, "激励视频广告加载异常", e);
                // A thrown loadAd has no SDK error, so no cooldown starts. The state is cleared,
                // and a pending result is reported as failed.
                handleRewardFailure(rewardRequestId, "激励视频广告加载异常，请稍后重试");
            }
        }
        else
        {
            Log.i(TAG, "激励视频广告正在加载，等待回调自动展示");
        }
    }

    /**
     * Runs on the UI thread. The cooldown is checked again because a failure may have started a
     * block after loadFlowAds checked it. When blocked, the interstitial fallback is shown
     * instead.
     */
    private static void requestNativeAd(AppActivity activity, String nativeId, String fallbackInterstitialAdId)
    {
        if (activity == null || SdkTool.isActivityUnavailable(activity))
        {
            Log.w(TAG, "原生广告请求取消：当前页面不可用");
            return;
        }
        Log.i(TAG, "原生模板广告id：" + nativeId);

        String nativeBlockMessage = getNativeRequestBlockMessage();
        if (!TextUtils.isEmpty(nativeBlockMessage))
        {
            Log.i(TAG, nativeBlockMessage);
            if (!TextUtils.isEmpty(fallbackInterstitialAdId))
            {
                requestInterstitialAd(activity, fallbackInterstitialAdId, false);
            }
            return;
        }

        UnifiedVivoNativeExpressAd nativeAd = null;
        VivoNativeExpressView cachedNativeView = null;
        boolean showCachedNative = false;
        boolean loadNow = false;
        synchronized (sNativeLock)
        {
            if (!TextUtils.equals(sNativeAdId, nativeId))
            {
                clearNativeStateLocked(true);
            }
            // A request that arrives while native is showing is dropped without touching the
            // fallback id or falling back to an interstitial.
            if (sNativeShowing)
            {
                Log.i(TAG, "原生模板广告正在展示，忽略重复请求");
                return;
            }
            // Saved before the load so that handleNativeLoadFailure knows which interstitial to
            // request if this load fails.
            sNativeFallbackInterstitialAdId = fallbackInterstitialAdId;
            // A view that filled but was never shown is displayed without a new load.
            if (sNativeView != null)
            {
                showCachedNative = true;
                cachedNativeView = sNativeView;
            }
            else
            {
                if (sNativeAd == null)
                {
                    sNativeAd = createNativeAd(activity, nativeId);
                    sNativeAdId = nativeId;
                }
                nativeAd = sNativeAd;
                // A load already in flight is not restarted. onAdReady will show its view, because
                // sNativeLoading stays true until then.
                if (!sNativeLoading)
                {
                    loadNow = true;
                    sNativeLoading = true;
                }
            }
        }
        if (showCachedNative)
        {
            showNativeAd(activity, cachedNativeView);
            return;
        }

        if (loadNow)
        {
            Log.i(TAG, "开始加载原生模板广告");
            try
            {
                nativeAd.loadAd();
            }
            catch (Exception e)
            {
                Log.w(TAG, "原生模板广告加载异常", e);
                // A thrown loadAd goes down the same failure path as onAdFailed, but with no error
                // code, so it falls back to the interstitial without a cooldown.
                handleNativeLoadFailure("原生模板广告加载异常，请稍后重试");
            }
        }
        else
        {
            Log.i(TAG, "原生模板广告正在加载，等待回调展示");
        }
    }

    /**
     * Must run on the UI thread. The container holds one banner at a time, and the ad view is
     * detached from any old parent first, because Android throws if a view that has a parent is
     * added again.
     */
    private static void attachBannerView(AppActivity activity, View adView, String position)
    {
        if (activity == null || SdkTool.isActivityUnavailable(activity) || adView == null)
        {
            return;
        }
        FrameLayout container = ensureBannerContainer(activity, position);
        if (container == null)
        {
            Log.w(TAG, "Banner广告展示失败：未获取到根容器");
            return;
        }

        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup)
        {
            ((ViewGroup) parent).removeView(adView);
        }
        container.removeAllViews();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gravity is set on the ad inside the container and on the container in the root, so
        // "top" places the banner at the top centre and any other value at the bottom centre.
        params.gravity = resolveBannerGravity(position);
        container.addView(adView, params);
        container.setVisibility(View.VISIBLE);
        Log.i(TAG, "Banner广告已展示");
    }

    /**
     * Runs on the UI thread. sBannerVisible and sBannerPosition are set before the load, so
     * onAdReady knows to attach the banner and where.
     */
    private static void requestBannerAd(AppActivity activity, SdkTool.AdStateRequest request)
    {
        if (activity == null || SdkTool.isActivityUnavailable(activity))
        {
            Log.w(TAG, "Banner广告请求取消：当前页面不可用");
            return;
        }
        Log.i(TAG, "Banner广告id：" + request.adId);

        boolean showExistingView = false;
        View existingView = null;
        boolean loadNow = false;
        UnifiedVivoBannerAd bannerAd = null;
        synchronized (sBannerLock)
        {
            if (!TextUtils.equals(sBannerAdId, request.adId))
            {
                // On an id change, the old ad object is destroyed but the container is kept hidden
                // for reuse, because false is passed.
                clearBannerStateLocked(false);
            }
            sBannerVisible = true;
            sBannerPosition = request.position;
            // A cached view is attached again, possibly at a new position, without loading again.
            if (sBannerView != null)
            {
                showExistingView = true;
                existingView = sBannerView;
            }
            else
            {
                if (sBannerAd == null)
                {
                    sBannerAd = createBannerAd(activity, request.adId);
                    sBannerAdId = request.adId;
                }
                bannerAd = sBannerAd;
                if (!sBannerLoading)
                {
                    loadNow = true;
                    sBannerLoading = true;
                }
            }
        }

        if (showExistingView)
        {
            attachBannerView(activity, existingView, request.position);
            return;
        }
        if (loadNow)
        {
            Log.i(TAG, "开始加载Banner广告");
            try
            {
                // If loadAd throws, everything is reset, including the container, so the next
                // ShowBanner starts from scratch.
                bannerAd.loadAd();
            }
            catch (Exception e)
            {
                Log.w(TAG, "Banner广告加载异常", e);
                resetBannerState("Banner广告加载异常，清理缓存");
            }
        }
        else
        {
            Log.i(TAG, "Banner广告正在加载，等待回调自动展示");
        }
    }

    /**
     * Only hides. The ad object and sBannerView stay cached, so the next ShowBanner reattaches the
     * same view without a load.
     */
    private static void hideBannerAd()
    {
        synchronized (sBannerLock)
        {
            sBannerVisible = false;
            if (sBannerContainer != null)
            {
                sBannerContainer.removeAllViews();
                sBannerContainer.setVisibility(View.GONE);
            }
        }
        Log.i(TAG, "Banner广告已隐藏");
    }

    /**
     * Both listeners are bound to requestId, which is what lets stale callbacks be told apart from
     * current ones.
     */
    private static UnifiedVivoRewardVideoAd createRewardAd(AppActivity activity, String rewardAdId, long requestId)
    {
        AdParams rewardAdParams = new AdParams.Builder(rewardAdId).build();
        UnifiedVivoRewardVideoAd rewardVideoAd = new UnifiedVivoRewardVideoAd(activity, rewardAdParams, createRewardAdListener(requestId));
        rewardVideoAd.setMediaListener(createRewardMediaListener(requestId));
        return rewardVideoAd;
    }

    /**
     * Every callback first checks that its captured id is still current and sRewardActive is set.
     * Callbacks from a destroyed or replaced object change nothing.
     */
    private static UnifiedVivoRewardVideoAdListener createRewardAdListener(final long requestId)
    {
        return new UnifiedVivoRewardVideoAdListener() {
            public void onAdClick()
            {
                if (!isCurrentRewardRequest(requestId))
                {
                    return;
                }
                Log.i(TAG, "激励视频广告被点击");
            }

            public void onAdClose()
            {
                String currentRewardAdId;
                boolean verified;
                String closeMessage;
                synchronized (sRewardLock)
                {
                    if (requestId != sRewardRequestId || !sRewardActive)
                    {
                        Log.i(TAG, "忽略过期激励视频广告关闭回调：" + requestId);
                        return;
                    }
                    // The verified flag is read under the lock, because finishRewardRequest with
                    // clearState true resets it before the preload below.
                    verified = sRewardVerified;
                    currentRewardAdId = sRewardAdId;
                    closeMessage = verified ? "激励视频广告已关闭，奖励校验通过" : "激励视频广告已关闭，奖励校验未通过";
                }
                Log.i(TAG, closeMessage);
                // If onRewardVerify has already sent the result, this call sends nothing more. It
                // only destroys the ad object and clears the state.
                finishRewardRequest(requestId, verified, verified ? "激励视频广告播放完成" : "激励视频广告未完整播放", true);

                AppActivity activity = SdkTool.getHostActivity();
                if (SdkTool.sAdsInitialized && activity != null && !SdkTool.isActivityUnavailable(activity)
                        && !TextUtils.isEmpty(currentRewardAdId))
                {
                    // A new object for the same id is preloaded, unless a cooldown or an ongoing
                    // load makes preloadRewardAd skip.
                    preloadRewardAd(activity, currentRewardAdId);
                }
            }

            public void onAdFailed(VivoAdError vivoAdError)
            {
                Log.w(TAG, "激励视频广告加载失败：" + buildRewardErrorMessage(vivoAdError));
                // Starts a cooldown for known error codes, then clears the state and reports a
                // failure if a result is still owed.
                handleRewardLoadFailure(requestId, "激励视频广告加载失败，请稍后重试", vivoAdError);
            }

            public void onAdReady()
            {
                synchronized (sRewardLock)
                {
                    if (requestId != sRewardRequestId || !sRewardActive)
                    {
                        Log.i(TAG, "忽略过期激励视频广告就绪回调：" + requestId);
                        return;
                    }
                    // A successful fill ends any cooldown and forgets the last error. The ad is
                    // shown only when a user request is waiting, otherwise it stays cached as
                    // ready.
                    sRewardLoading = false;
                    sRewardPreloading = false;
                    sRewardReady = true;
                    sRewardBlockedUntilMs = 0L;
                    sRewardLastErrorCode = 0;
                    sRewardLastErrorMsg = null;
                }
                Log.i(TAG, "激励视频广告已就绪");
                showReadyRewardAd(requestId);
            }

            public void onAdShow()
            {
                synchronized (sRewardLock)
                {
                    if (requestId != sRewardRequestId || !sRewardActive)
                    {
                        Log.i(TAG, "忽略过期激励视频广告展示回调：" + requestId);
                        return;
                    }
                    sRewardLoading = false;
                    sRewardPreloading = false;
                    sRewardReady = false;
                    sRewardShowing = true;
                }
                Log.i(TAG, "激励视频广告已展示");
            }

            // Reports the reward as soon as it is verified, but keeps the state, because the ad is
            // still on screen. onAdClose later clears the state without a second report.
            public void onRewardVerify()
            {
                synchronized (sRewardLock)
                {
                    if (requestId != sRewardRequestId || !sRewardActive)
                    {
                        Log.i(TAG, "忽略过期激励视频广告奖励校验回调：" + requestId);
                        return;
                    }
                    sRewardVerified = true;
                }
                Log.i(TAG, "激励视频广告奖励校验通过");
                finishRewardRequest(requestId, true, "激励视频广告播放完成", false);
            }
        };
    }

    /**
     * Bound to requestId like the ad listener. All callbacks only log, except a video error, which
     * counts as a failure.
     */
    private static MediaListener createRewardMediaListener(final long requestId)
    {
        return new MediaListener() {
            public void onVideoCached()
            {
                if (!isCurrentRewardRequest(requestId))
                {
                    return;
                }
                Log.i(TAG, "激励视频广告视频缓存完成");
            }

            public void onVideoCompletion()
            {
                if (!isCurrentRewardRequest(requestId))
                {
                    return;
                }
                Log.i(TAG, "激励视频广告视频播放完成");
            }

            public void onVideoError(VivoAdError vivoAdError)
            {
                if (!isCurrentRewardRequest(requestId))
                {
                    return;
                }
                Log.w(TAG, "激励视频广告视频播放失败：" + buildRewardErrorMessage(vivoAdError));
                // A playback error may set a cooldown and always clears the state. If the reward
                // was already reported, the game gets no second result.
                handleRewardLoadFailure(requestId, "激励视频广告播放异常，请稍后重试", vivoAdError);
            }

            public void onVideoPause()
            {
                if (!isCurrentRewardRequest(requestId))
                {
                    return;
                }
                Log.i(TAG, "激励视频广告视频暂停");
            }

            public void onVideoPlay()
            {
                if (!isCurrentRewardRequest(requestId))
                {
                    return;
                }
                Log.i(TAG, "激励视频广告视频播放中");
            }

            public void onVideoStart()
            {
                if (!isCurrentRewardRequest(requestId))
                {
                    return;
                }
                Log.i(TAG, "激励视频广告视频开始播放");
            }
        };
    }

    private static boolean isCurrentRewardRequest(long requestId)
    {
        synchronized (sRewardLock)
        {
            return requestId == sRewardRequestId && sRewardActive;
        }
    }

    /**
     * Returns true only when this call sent the result. sRewardVerified is OR-ed, so a
     * verification once set is never undone by a later false. The notify is made outside the lock.
     */
    private static boolean finishRewardRequest(long requestId, boolean verified, String callbackMessage, boolean clearState)
    {
        boolean shouldNotify = false;
        synchronized (sRewardLock)
        {
            if (requestId != sRewardRequestId || !sRewardActive)
            {
                return false;
            }
            sRewardVerified = sRewardVerified || verified;
            if (sRewardCallbackPending && !sRewardCallbackSent)
            {
                shouldNotify = true;
                sRewardCallbackSent = true;
            }
            if (clearState)
            {
                clearRewardStateLocked();
            }
        }
        if (shouldNotify)
        {
            SdkTool.notifyRewardResult(verified, callbackMessage);
        }
        return shouldNotify;
    }

    /**
     * The cooldown is recorded only for the current id. The sRewardPreloading flag at failure time
     * decides whether a no-fill error is exempt.
     */
    private static void handleRewardLoadFailure(long requestId, String message, VivoAdError vivoAdError)
    {
        synchronized (sRewardLock)
        {
            if (requestId == sRewardRequestId)
            {
                updateRewardFailureBlockLocked(vivoAdError, sRewardPreloading);
            }
        }
        handleRewardFailure(requestId, message);
    }

    /**
     * For a stale id, nothing is cleared and nothing is reported. Only the message is logged.
     */
    private static void handleRewardFailure(long requestId, String message)
    {
        boolean shouldNotify = false;
        synchronized (sRewardLock)
        {
            if (requestId == sRewardRequestId)
            {
                shouldNotify = sRewardCallbackPending && !sRewardCallbackSent;
                clearRewardStateLocked();
            }
        }
        if (!TextUtils.isEmpty(message))
        {
            Log.i(TAG, message);
        }
        if (shouldNotify)
        {
            SdkTool.notifyRewardResult(false, message);
        }
    }

    /**
     * Shows only when this id is current, the ad is ready, nothing is showing, and a user request
     * is waiting. If the page is unusable, the ready ad and the waiting flag stay, so the next
     * user request shows it at once.
     */
    private static void showReadyRewardAd(long requestId)
    {
        AppActivity activity = SdkTool.getHostActivity();
        if (activity == null || SdkTool.isActivityUnavailable(activity))
        {
            Log.w(TAG, "激励视频广告已就绪，但当前页面不可用，保留缓存等待下次调用");
            return;
        }

        UnifiedVivoRewardVideoAd rewardAd;
        synchronized (sRewardLock)
        {
            if (requestId != sRewardRequestId || sRewardAd == null || !sRewardReady || sRewardShowing
                    || !sRewardShowOnReady)
            {
                return;
            }
            rewardAd = sRewardAd;
            sRewardReady = false;
            sRewardShowing = true;
            sRewardShowOnReady = false;
        }
        showRewardAd(activity, rewardAd, requestId);
    }

    /**
     * The show is posted to the UI thread and the id is checked again there, because a failure or
     * reset may clear the state in between.
     */
    private static void showRewardAd(AppActivity activity, UnifiedVivoRewardVideoAd rewardAd, long requestId)
    {
        if (activity == null || SdkTool.isActivityUnavailable(activity))
        {
            handleRewardFailure(requestId, "激励视频广告展示失败：当前页面不可用");
            return;
        }
        if (rewardAd == null)
        {
            handleRewardFailure(requestId, "激励视频广告实例为空，取消展示");
            return;
        }
        activity.runOnUiThread(() -> {
            if (!isCurrentRewardRequest(requestId))
            {
                Log.i(TAG, "忽略过期激励视频广告展示请求：" + requestId);
                return;
            }
            try
            {
                rewardAd.showAd(activity);
                Log.i(TAG, "激励视频广告开始展示");
            }
            catch (Exception e)
            {
                Log.w(TAG, "激励视频广告展示异常", e);
                handleRewardFailure(requestId, "激励视频广告展示异常，请稍后重试");
            }
        });
    }

    /**
     * The caller must hold sRewardLock. The request id, the cooldown end, the last error and the
     * fast-click stamp survive the clear, so a cooldown outlasts any reset.
     */
    private static void clearRewardStateLocked()
    {
        UnifiedVivoRewardVideoAd oldAd = sRewardAd;
        sRewardAd = null;
        if (oldAd != null)
        {
            try
            {
                oldAd.destroy();
            }
            catch (Exception e)
            {
                Log.w(TAG, "激励视频广告销毁异常", e);
            }
        }
        sRewardAdId = null;
        sRewardLoading = false;
        sRewardPreloading = false;
        sRewardReady = false;
        sRewardShowing = false;
        sRewardShowOnReady = false;
        sRewardVerified = false;
        sRewardCallbackPending = false;
        sRewardCallbackSent = false;
        sRewardActive = false;
    }

    private static String checkRewardRequestFastClick()
    {
        synchronized (sRewardLock)
        {
            // The time is stamped only when the request is accepted. A negative difference, after
            // a backward clock change, is allowed and stamps the new time.
            long now = System.currentTimeMillis();
            long diff = now - sRewardLastRequestTimeMs;
            if (diff >= 0L && diff < REWARD_CLICK_GUARD_MS)
            {
                return "激励视频广告点击过快，请稍后再试";
            }
            sRewardLastRequestTimeMs = now;
        }
        return null;
    }

    private static void updateRewardFailureBlockLocked(VivoAdError vivoAdError, boolean preloaded)
    {
        if (vivoAdError == null)
        {
            return;
        }
        int errorCode = vivoAdError.getCode();
        sRewardLastErrorCode = errorCode;
        sRewardLastErrorMsg = vivoAdError.getMsg();
        // A no-fill error during a preload records the code but sets no block, so a background
        // miss does not lock out the player.
        if (preloaded && isRewardNoFillError(errorCode))
        {
            return;
        }

        long cooldownMs = getRewardFailureCooldownMs(errorCode);
        if (cooldownMs > 0L)
        {
            // Math.max keeps the longer block. For example, 100 seconds left of a 120-second block
            // are not shortened by a later 30-second error.
            sRewardBlockedUntilMs = Math.max(sRewardBlockedUntilMs, System.currentTimeMillis() + cooldownMs);
        }
    }

    private static String getRewardRequestBlockMessage()
    {
        synchronized (sRewardLock)
        {
            // An expired block is reset to zero. The remainder is rounded up, so 1,500 ms left
            // shows as (1,500 + 999) / 1,000 = 2 seconds.
            long remainMs = sRewardBlockedUntilMs - System.currentTimeMillis();
            if (remainMs <= 0L)
            {
                sRewardBlockedUntilMs = 0L;
                return null;
            }

            long remainSeconds = (remainMs + 999L) / 1000L;
            // The last error code appears only when it is positive, and its message only when it
            // is not empty.
            String errorCodeText = sRewardLastErrorCode > 0 ? "，上次错误码" + sRewardLastErrorCode : "";
            String errorMsgText = TextUtils.isEmpty(sRewardLastErrorMsg) ? errorCodeText : errorCodeText + "：" + sRewardLastErrorMsg;
            return "激励视频广告处于冷却中" + errorMsgText + "，剩余" + remainSeconds + "秒";
        }
    }

    private static boolean isRewardNoFillError(int errorCode)
    {
        return errorCode == VIVO_ERROR_NO_FILL_RETRY || errorCode == VIVO_ERROR_NO_AD
                || errorCode == VIVO_ERROR_NO_MATERIAL || errorCode == VIVO_ERROR_TEMP_NO_AD
                || errorCode == VIVO_ERROR_TEMP_NO_AD_RETRY || errorCode == VIVO_ERROR_TEMP_NO_AD_RETRY_LATER;
    }

    /**
     * Order matters: VIVO_ERROR_NO_FILL_RETRY is also in the no-fill set, but it is checked first,
     * so it gets 30 seconds instead of 120. Codes that are not listed return 0 and set no block.
     */
    private static long getRewardFailureCooldownMs(int errorCode)
    {
        if (errorCode == VIVO_ERROR_AD_TOO_FREQUENT)
        {
            return REWARD_TOO_FREQUENT_COOLDOWN_MS;
        }
        if (errorCode == VIVO_ERROR_NO_FILL_RETRY)
        {
            return REWARD_NO_FILL_RETRY_COOLDOWN_MS;
        }
        if (isRewardNoFillError(errorCode))
        {
            return REWARD_NO_FILL_COOLDOWN_MS;
        }
        if (errorCode == VIVO_ERROR_AD_EXPIRED
                || errorCode == VIVO_ERROR_VIDEO_PLAY_ERROR
                || errorCode == VIVO_ERROR_VIDEO_PLAY_ERROR_RETRY
                || errorCode == VIVO_ERROR_VIDEO_PLAY_ERROR_RETRY_AGAIN
                || errorCode == VIVO_ERROR_AD_UNAVAILABLE
                || errorCode == VIVO_ERROR_REWARD_RENDER_ERROR)
        {
            return REWARD_PLAY_ERROR_COOLDOWN_MS;
        }
        return 0L;
    }

    /**
     * Unlike the reward version, there is no preload exemption, because native ads are never
     * preloaded.
     */
    private static void updateNativeFailureBlockLocked(VivoAdError vivoAdError)
    {
        if (vivoAdError == null)
        {
            return;
        }
        int errorCode = vivoAdError.getCode();
        sNativeLastErrorCode = errorCode;
        sNativeLastErrorMsg = vivoAdError.getMsg();

        long cooldownMs = getNativeFailureCooldownMs(errorCode);
        if (cooldownMs > 0L)
        {
            sNativeBlockedUntilMs = Math.max(sNativeBlockedUntilMs, System.currentTimeMillis() + cooldownMs);
        }
    }

    /**
     * Same calculation and rounding as getRewardRequestBlockMessage, using the native fields.
     */
    private static String getNativeRequestBlockMessage()
    {
        synchronized (sNativeLock)
        {
            long remainMs = sNativeBlockedUntilMs - System.currentTimeMillis();
            if (remainMs <= 0L)
            {
                sNativeBlockedUntilMs = 0L;
                return null;
            }

            long remainSeconds = (remainMs + 999L) / 1000L;
            String errorCodeText = sNativeLastErrorCode > 0 ? "，上次错误码" + sNativeLastErrorCode : "";
            String errorMsgText = TextUtils.isEmpty(sNativeLastErrorMsg) ? errorCodeText : errorCodeText + "：" + sNativeLastErrorMsg;
            return "原生模板广告处于冷却中" + errorMsgText + "，剩余" + remainSeconds + "秒";
        }
    }

    /**
     * For example, with a close at time t and now at t + 3,200 ms, this returns 10,000 − 3,200 =
     * 6,800 ms. At 10 seconds or more after the close, it returns 0.
     */
    private static long getRemainingCooldownMs(long lastCloseTimeMs)
    {
        if (lastCloseTimeMs <= 0L)
        {
            return 0L;
        }
        long remainMs = AD_CLOSE_COOLDOWN_MS - (System.currentTimeMillis() - lastCloseTimeMs);
        return Math.max(0L, remainMs);
    }

    /**
     * Only VIVO_ERROR_AD_TOO_FREQUENT and four of the no-fill codes set a native block. All other
     * codes return 0.
     */
    private static long getNativeFailureCooldownMs(int errorCode)
    {
        if (errorCode == VIVO_ERROR_AD_TOO_FREQUENT)
        {
            return NATIVE_TOO_FREQUENT_COOLDOWN_MS;
        }
        if (errorCode == VIVO_ERROR_NO_AD || errorCode == VIVO_ERROR_NO_MATERIAL
                || errorCode == VIVO_ERROR_TEMP_NO_AD || errorCode == VIVO_ERROR_TEMP_NO_AD_RETRY)
        {
            return NATIVE_NO_FILL_COOLDOWN_MS;
        }
        return 0L;
    }

    private static void showReadyInterstitialAd()
    {
        AppActivity activity = SdkTool.getHostActivity();
        if (activity == null || SdkTool.isActivityUnavailable(activity))
        {
            Log.w(TAG, "插屏广告已就绪，但当前页面不可用，保留缓存等待下次调用");
            return;
        }

        UnifiedVivoInterstitialAd interstitialAd;
        synchronized (sInterstitialLock)
        {
            // Same guard as the reward version. A preloaded fill with no waiting request stays
            // ready for the next requestInterstitialAd.
            if (sInterstitialAd == null || !sInterstitialReady || sInterstitialShowing || !sInterstitialShowOnReady)
            {
                return;
            }
            interstitialAd = sInterstitialAd;
            sInterstitialReady = false;
            sInterstitialShowing = true;
            sInterstitialShowOnReady = false;
        }
        showInterstitialAd(interstitialAd);
    }

    /**
     * If showAd throws, the state is reset, so the showing flag set by the caller does not block
     * later requests.
     */
    private static void showInterstitialAd(UnifiedVivoInterstitialAd interstitialAd)
    {
        if (interstitialAd == null)
        {
            resetInterstitialState("插屏广告实例为空，取消展示");
            return;
        }
        try
        {
            interstitialAd.showAd();
            Log.i(TAG, "插屏广告开始展示");
        }
        catch (Exception e)
        {
            Log.w(TAG, "插屏广告展示异常", e);
            resetInterstitialState("插屏广告展示异常，清理缓存");
        }
    }

    /**
     * Must run on the UI thread. Any overlay already there is removed first, so at most one
     * overlay sits on the content root.
     */
    private static void showNativeAd(AppActivity activity, VivoNativeExpressView nativeView)
    {
        if (activity == null || SdkTool.isActivityUnavailable(activity))
        {
            resetNativeState("原生模板广告展示失败：当前页面不可用");
            return;
        }
        if (nativeView == null)
        {
            resetNativeState("原生模板广告视图为空，取消展示");
            return;
        }

        try
        {
            ViewGroup rootView = activity.findViewById(android.R.id.content);
            if (rootView == null)
            {
                resetNativeState("原生模板广告展示失败：未获取到根容器");
                return;
            }

            synchronized (sNativeLock)
            {
                removeNativeOverlayLocked();
            }
            ViewParent parent = nativeView.getParent();
            if (parent instanceof ViewGroup)
            {
                ((ViewGroup) parent).removeView(nativeView);
            }

            nativeView.setMediaListener(sNativeMediaListener);

            FrameLayout overlayView = new FrameLayout(activity);
            // The overlay is a translucent black backdrop. It is clickable, so touches on it do
            // not reach the game view beneath.
            overlayView.setBackgroundColor(0x99000000);
            overlayView.setClickable(true);
            overlayView.setClipChildren(false);
            overlayView.setClipToPadding(false);

            FrameLayout.LayoutParams nativeParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            nativeParams.gravity = Gravity.CENTER;
            // The ad keeps its own size and is centred inside the full-screen overlay.
            overlayView.addView(nativeView, nativeParams);

            FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(overlayView, overlayParams);

            synchronized (sNativeLock)
            {
                // The overlay is recorded so that hide and clear can remove it later. The SDK's
                // onAdShow sets sNativeShowing again, but the flag is already set here.
                sNativeOverlay = overlayView;
                sNativeView = nativeView;
                sNativeShowing = true;
                sNativeLoading = false;
            }
            markNextFlowUseNative(false);
            Log.i(TAG, "原生模板广告已展示");
        }
        catch (Exception e)
        {
            // Any exception while building the overlay resets the whole native state, which also
            // removes an overlay that was partly added.
            Log.w(TAG, "原生模板广告展示异常", e);
            resetNativeState("原生模板广告展示异常，请稍后重试");
        }
    }

    /**
     * The width comes from getNativeExpressWidthDp, with the height left to the SDK. The ad
     * requests one ad with muted video and no audio focus.
     */
    private static UnifiedVivoNativeExpressAd createNativeAd(AppActivity activity, String nativeId)
    {
        AdParams nativeAdParams = new AdParams.Builder(nativeId)
                .setNativeExpressWidth(getNativeExpressWidthDp(activity))
                .autoNativeExpressHegiht()
                .setVideoPolicy(0)
                .setVideoPlayMute(true)
                .setAudioFocus(Boolean.FALSE)
                .setAdCount(1)
                .build();
        return new UnifiedVivoNativeExpressAd(activity, nativeAdParams, sNativeExpressAdListener);
    }

    private static UnifiedVivoInterstitialAd createInterstitialAd(AppActivity activity, String interstitialAdId)
    {
        AdParams interstitialAdParams = new AdParams.Builder(interstitialAdId).build();
        return new UnifiedVivoInterstitialAd(activity, interstitialAdParams, sInterstitialAdListener);
    }

    private static UnifiedVivoBannerAd createBannerAd(AppActivity activity, String bannerAdId)
    {
        AdParams bannerAdParams = new AdParams.Builder(bannerAdId).build();
        return new UnifiedVivoBannerAd(activity, bannerAdParams, sBannerAdListener);
    }

    /**
     * Clears everything under the lock and logs only after the lock is released.
     */
    private static void hideNativeAd(String logMessage)
    {
        synchronized (sNativeLock)
        {
            clearNativeStateLocked(true);
        }
        if (!TextUtils.isEmpty(logMessage))
        {
            Log.i(TAG, logMessage);
        }
    }

    /**
     * The caller must hold sNativeLock. The ad object is released without a destroy call, and only
     * the view is destroyed. The cooldown end and the last error survive.
     */
    private static void clearNativeStateLocked(boolean removeOverlay)
    {
        VivoNativeExpressView oldNativeView = sNativeView;
        sNativeAd = null;
        sNativeAdId = null;
        sNativeView = null;
        sNativeLoading = false;
        sNativeShowing = false;
        sNativeFallbackInterstitialAdId = null;

        if (removeOverlay)
        {
            removeNativeOverlayLocked();
        }

        destroyNativeView(oldNativeView);
    }

    /**
     * The caller must hold sNativeLock. The overlay is detached from whatever parent it has now,
     * then forgotten.
     */
    private static void removeNativeOverlayLocked()
    {
        if (sNativeOverlay != null)
        {
            ViewParent parent = sNativeOverlay.getParent();
            if (parent instanceof ViewGroup)
            {
                ((ViewGroup) parent).removeView(sNativeOverlay);
            }
            sNativeOverlay = null;
        }
    }

    /**
     * The view is detached from its parent before destroy. A failure to destroy is logged, not
     * thrown, so the callers' state changes still finish.
     */
    private static void destroyNativeView(VivoNativeExpressView nativeView)
    {
        if (nativeView == null)
        {
            return;
        }
        try
        {
            ViewParent parent = nativeView.getParent();
            if (parent instanceof ViewGroup)
            {
                ((ViewGroup) parent).removeView(nativeView);
            }
            nativeView.destroy();
        }
        catch (Exception e)
        {
            Log.w(TAG, "原生模板广告销毁异常", e);
        }
    }

    /**
     * Must run on the UI thread. The container spans the full width with the height of its
     * content, at the top or bottom. If the activity changed, it is moved onto the new content
     * root; otherwise only its layout params change.
     */
    private static FrameLayout ensureBannerContainer(AppActivity activity, String position)
    {
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        if (rootView == null)
        {
            return null;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = resolveBannerGravity(position);
        if (sBannerContainer == null)
        {
            sBannerContainer = new FrameLayout(activity);
            sBannerContainer.setClipChildren(false);
            sBannerContainer.setClipToPadding(false);
            rootView.addView(sBannerContainer, params);
        }
        else
        {
            ViewParent parent = sBannerContainer.getParent();
            if (parent != rootView)
            {
                if (parent instanceof ViewGroup)
                {
                    ((ViewGroup) parent).removeView(sBannerContainer);
                }
                rootView.addView(sBannerContainer, params);
            }
            else
            {
                sBannerContainer.setLayoutParams(params);
            }
        }
        return sBannerContainer;
    }

    private static int resolveBannerGravity(String position)
    {
        if (TextUtils.equals(BANNER_POSITION_TOP, position))
        {
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * The reset helpers hold the format's lock only for the clear. Logging happens after the lock
     * is released.
     */
    private static void resetInterstitialState(String logMessage)
    {
        synchronized (sInterstitialLock)
        {
            clearInterstitialStateLocked();
        }
        if (!TextUtils.isEmpty(logMessage))
        {
            Log.i(TAG, logMessage);
        }
    }

    private static void resetRewardState(String logMessage)
    {
        synchronized (sRewardLock)
        {
            clearRewardStateLocked();
        }
        if (!TextUtils.isEmpty(logMessage))
        {
            Log.i(TAG, logMessage);
        }
    }

    private static void resetBannerState(String logMessage)
    {
        synchronized (sBannerLock)
        {
            clearBannerStateLocked(true);
        }
        if (!TextUtils.isEmpty(logMessage))
        {
            Log.i(TAG, logMessage);
        }
    }

    private static void resetNativeState(String logMessage)
    {
        synchronized (sNativeLock)
        {
            clearNativeStateLocked(true);
        }
        if (!TextUtils.isEmpty(logMessage))
        {
            Log.i(TAG, logMessage);
        }
    }

    /**
     * The caller must hold sInterstitialLock. The interstitial object is only released, with no
     * destroy call. The last close time survives, so the cooldown still applies.
     */
    private static void clearInterstitialStateLocked()
    {
        sInterstitialAd = null;
        sInterstitialAdId = null;
        sInterstitialLoading = false;
        sInterstitialReady = false;
        sInterstitialShowing = false;
        sInterstitialShowOnReady = false;
    }

    /**
     * The caller must hold sBannerLock. The ad object is destroyed in both cases. The flag decides
     * only whether the container is also detached and dropped, or kept hidden for reuse.
     */
    private static void clearBannerStateLocked(boolean destroyAd)
    {
        UnifiedVivoBannerAd oldAd = sBannerAd;
        sBannerAd = null;
        if (oldAd != null)
        {
            try
            {
                oldAd.destroy();
            }
            catch (Exception e)
            {
                Log.w(TAG, "Banner广告销毁异常", e);
            }
        }
        sBannerAdId = null;
        sBannerView = null;
        sBannerLoading = false;
        sBannerVisible = false;
        sBannerPosition = BANNER_POSITION_BOTTOM;
        if (sBannerContainer != null)
        {
            sBannerContainer.removeAllViews();
            sBannerContainer.setVisibility(View.GONE);
            if (destroyAd)
            {
                ViewParent parent = sBannerContainer.getParent();
                if (parent instanceof ViewGroup)
                {
                    ((ViewGroup) parent).removeView(sBannerContainer);
                }
                sBannerContainer = null;
            }
        }
    }

    /**
     * wuchu true skips the close cooldown. Otherwise, the remaining wait is read under the
     * interstitial lock, and a close still inside the window blocks the request.
     */
    private static String getInterstitialRequestBlockMessage(boolean wuchu)
    {
        if (wuchu)
        {
            return null;
        }
        synchronized (sInterstitialLock)
        {
            long remainingMs = getRemainingCooldownMs(sInterstitialLastCloseTimeMs);
            if (remainingMs <= 0L)
            {
                return null;
            }
            return buildCloseCooldownMessage("插屏", remainingMs);
        }
    }

    private static String buildCloseCooldownMessage(String adName, long remainingMs)
    {
        // Rounded up. For example, 6,800 ms left reads as 7 seconds, and the message also names
        // the 10-second window.
        long seconds = (remainingMs + 999L) / 1000L;
        return adName + "广告关闭后" + AD_CLOSE_COOLDOWN_MS / 1000L + "秒内不得再次请求，剩余" + seconds + "秒";
    }

    private static boolean shouldShowNativeInFlow(boolean defaultUseNative)
    {
        synchronized (sFlowAdLock)
        {
            // Before any flow ad has shown, the caller's preference decides. After that, the flag
            // set by the last exposure decides.
            return !sHasFlowAdShown ? defaultUseNative : sNextFlowUseNative;
        }
    }

    /**
     * Called on every native or interstitial exposure, so the rotation follows what the player
     * actually saw, not what was requested.
     */
    private static void markNextFlowUseNative(boolean useNativeNext)
    {
        synchronized (sFlowAdLock)
        {
            sHasFlowAdShown = true;
            sNextFlowUseNative = useNativeNext;
        }
    }

    /**
     * Screen width in dp minus 32, kept between 240 and 320. For example, 1,080 px at density 3.0
     * gives 360 dp, then 328, which is capped at 320. A null context or a density of zero or less
     * gives 320.
     */
    private static int getNativeExpressWidthDp(Context context)
    {
        if (context == null)
        {
            return 320;
        }
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0f)
        {
            return 320;
        }
        int availableWidthPx = context.getResources().getDisplayMetrics().widthPixels;
        int availableWidthDp = Math.round(availableWidthPx / density);
        return Math.min(320, Math.max(240, availableWidthDp - 32));
    }

    /**
     * Rounds dp times density to pixels. A null context returns the dp value unchanged.
     */
    private static int dpToPx(Context context, int dp)
    {
        if (context == null)
        {
            return dp;
        }
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static void handleNativeLoadFailure(String message)
    {
        handleNativeLoadFailure(message, null);
    }

    /**
     * The fallback id is read before clearNativeStateLocked wipes it. A null error sets no
     * cooldown. The interstitial is posted to the UI thread only if the page is usable.
     */
    private static void handleNativeLoadFailure(String message, VivoAdError vivoAdError)
    {
        AppActivity activity = SdkTool.getHostActivity();
        String fallbackInterstitialAdId;
        synchronized (sNativeLock)
        {
            updateNativeFailureBlockLocked(vivoAdError);
            fallbackInterstitialAdId = sNativeFallbackInterstitialAdId;
            clearNativeStateLocked(true);
        }
        if (!TextUtils.isEmpty(message))
        {
            Log.i(TAG, message);
        }
        if (!TextUtils.isEmpty(fallbackInterstitialAdId) && activity != null && !SdkTool.isActivityUnavailable(activity))
        {
            activity.runOnUiThread(() -> requestInterstitialAd(activity, fallbackInterstitialAdId, false));
        }
    }

    /**
     * Starts from the defaults: shown, bottom, the default id, wuchu false. A plain string is
     * decoded and used as the id when not empty. A JSON object sets only isShowBanner,
     * bannerPosition and wuchu. Malformed JSON keeps every default, because the constructor throws
     * before any field is read.
     */
    private static SdkTool.AdStateRequest parseAdStateRequest(String showParam, String defaultAdId)
    {
        SdkTool.AdStateRequest request = new SdkTool.AdStateRequest();
        request.isShow = true;
        request.position = BANNER_POSITION_BOTTOM;
        request.adId = defaultAdId;
        request.wuchu = false;
        request.preloadOnly = false;
        if (TextUtils.isEmpty(showParam))
        {
            return request;
        }
        String trimmedParam = showParam.trim();
        if (!trimmedParam.startsWith("{"))
        {
            String decodedValue = SdkTool.decodeParam(trimmedParam);
            if (!TextUtils.isEmpty(decodedValue))
            {
                request.adId = decodedValue;
            }
            return request;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(trimmedParam);
            request.isShow = jsonObject.optBoolean("isShowBanner", true);
            // org.json optString returns an empty string for a missing key, which
            // normalizeBannerPosition turns into bottom.
            request.position = normalizeBannerPosition(jsonObject.optString("bannerPosition"));
            request.wuchu = jsonObject.optBoolean("wuchu", false);
        }
        catch (JSONException e)
        {
            Log.w(TAG, "Banner参数解析失败，使用默认参数", e);
        }
        return request;
    }

    /**
     * Maps each format's default-id constant to the JSON keys tried for it, in order. Other keys
     * fall back to "adId" alone. Native and interstitial never read "adId".
     */
    private static String resolveJsonAdId(JSONObject jsonObject, String adKey)
    {
        if (jsonObject == null)
        {
            return null;
        }
        if (TextUtils.equals(adKey, Constant.RewardId))
        {
            return firstNonEmptyJsonString(jsonObject, "rewardAdId", "rewardId", "RewardId", "adId");
        }
        if (TextUtils.equals(adKey, Constant.BannerId))
        {
            return firstNonEmptyJsonString(jsonObject, "bannerAdId", "bannerId", "BannerId", "adId");
        }
        if (TextUtils.equals(adKey, Constant.NativeId))
        {
            return firstNonEmptyJsonString(jsonObject, "nativeAdId", "nativeId", "NativeId");
        }
        if (TextUtils.equals(adKey, Constant.InterstitialtId))
        {
            return firstNonEmptyJsonString(jsonObject, "interstitialAdId", "interstitialId", "InterstitialId");
        }
        return firstNonEmptyJsonString(jsonObject, "adId");
    }

    /**
     * Returns the first key whose value is not empty. Missing keys give an empty string from
     * optString, so the search moves on. If no key has a value, it returns null.
     */
    private static String firstNonEmptyJsonString(JSONObject jsonObject, String... keys)
    {
        if (jsonObject == null || keys == null)
        {
            return null;
        }
        for (String key : keys)
        {
            String value = jsonObject.optString(key);
            if (!TextUtils.isEmpty(value))
            {
                return value;
            }
        }
        return null;
    }

    /**
     * Any value other than exactly "top", including null or "TOP", becomes "bottom".
     */
    private static String normalizeBannerPosition(String bannerPosition)
    {
        return TextUtils.equals(BANNER_POSITION_TOP, bannerPosition) ? BANNER_POSITION_TOP : BANNER_POSITION_BOTTOM;
    }

    /**
     * Builds "code=…", then adds the message and the toString text when each is not empty. A null
     * error gives the "unknown error" text.
     */
    private static String buildNativeErrorMessage(VivoAdError vivoAdError)
    {
        if (vivoAdError == null)
        {
            return "未知错误";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("错误码=").append(vivoAdError.getCode());
        appendAdErrorPart(builder, "错误信息", vivoAdError.getMsg());
        appendAdErrorPart(builder, "详情", vivoAdError.toString());
        return builder.toString();
    }

    private static String buildRewardErrorMessage(VivoAdError vivoAdError)
    {
        if (vivoAdError == null)
        {
            return "未知错误";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("错误码=").append(vivoAdError.getCode());
        appendAdErrorPart(builder, "错误信息", vivoAdError.getMsg());
        appendAdErrorPart(builder, "详情", vivoAdError.toString());
        return builder.toString();
    }

    /**
     * Empty values are skipped, so no label is written without a value.
     */
    private static void appendAdErrorPart(StringBuilder builder, String label, String value)
    {
        if (builder == null || TextUtils.isEmpty(value))
        {
            return;
        }
        builder.append("，").append(label).append("=").append(value);
    }
}
