/*
 * Drives the bridge calls the game's script reaches through SdkTool against a host page started by
 * GameTestBase. It checks the success flag and message of each JSON result, and the side effects
 * Robolectric records: log lines, started intents, toasts, the vibrator's last duration and a
 * killed process. Each test except the last starts the page first, because the calls act on the
 * current page. The last test runs with no page and expects every call to report the page as
 * unavailable, apart from hiding the banner and the two getters that return empty values.
 */
package com.game.iesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.os.Vibrator;

import com.cocos.game.AppActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class BridgeCallsTest extends GameTestBase {
    @Test
    public void startInitialisesAdsOnceAndPreloadsInterstitialAndReward() {
        // start() sets up the launcher page and idles the main looper, so the preload callbacks
        // have already answered when the asserts run.
        start();
        assertTrue(SdkTool.sAdsInitialized);
        assertEquals(1, logged("插屏广告已就绪"));
        assertEquals(1, logged("激励视频广告已就绪"));

        // A second page set up in the same test finds the ads already initialised, so the init
        // mark and both preload lines still appear only once.
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        assertEquals(1, logged("广告SDK初始化标记完成"));
        assertEquals(1, logged("开始预加载插屏广告"));
        assertEquals(1, logged("开始预加载激励视频广告"));
    }

    @Test
    public void exitGameFinishesThePageAndEndsTheProcess() {
        AppActivity activity = start();
        // ExitGame answers with success straight away; finishing the page and killing the process
        // are then checked through the activity and ShadowProcess.
        assertEquals("已发起退出流程", accepted(SdkTool.ExitGame("")));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void appIdNativeConfigChannelAndOaId() throws Exception {
        AppActivity activity = start();
        // The app id is the package name the test app runs under.
        assertEquals("com.game.iesdk", SdkTool.GetAppId(""));
        JSONObject config = new JSONObject(SdkTool.GetNativeConfig(""));
        // The config has exactly eight keys, so adding or dropping a field means changing this
        // count and the checks below.
        assertEquals(8, config.length());
        assertEquals(Constant.SoftName, config.getString("softName"));
        assertEquals(Constant.SoftNum, config.getString("softNum"));
        assertEquals(Constant.CompanyName, config.getString("companyName"));
        assertEquals(Constant.CompanyEmail, config.getString("companyEmail"));
        assertEquals("com.game.iesdk", config.getString("packageName"));
        // The oaid is empty here, both in the config and from GetOaId.
        assertEquals("", config.getString("oaid"));
        assertEquals(Constant.Channel, config.getString("apkChannel"));
        assertEquals(activity.getString(R.string.app_name), config.getString("weappName"));
        assertEquals(Constant.Channel, SdkTool.GetChannel(""));
        assertEquals("", SdkTool.GetOaId(""));
    }

    @Test
    public void showPrivacyOpensThePrivacyPageOrToastsWhenNothingCanOpenIt() {
        AppActivity activity = start();
        assertEquals("已打开隐私政策", accepted(SdkTool.ShowPrivacy("")));
        // The privacy page opens as an ACTION_VIEW intent on a URL built from the constants;
        // Robolectric records the intent instead of starting anything.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy.example/company/privacy.html?email=support@company.example", intent.getDataString());

        // With checkActivities(true), Robolectric fails any start that no activity resolves, which
        // drives ShowPrivacy into its failure branch: a refused result plus a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("隐私政策展示失败", refused(SdkTool.ShowPrivacy("")));
        assertEquals("显示隐私政策失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showToastShowsTheDecodedTextAndRefusesAnEmptyOne() {
        start();
        // The argument is percent-decoded before it is shown, as the expected toast text shows.
        assertEquals("已显示提示", accepted(SdkTool.ShowToast("%E4%BD%A0%E5%A5%BD%20world")));
        assertEquals("你好 world", ShadowToast.getTextOfLatestToast());
        // A lone percent sign that forms no valid escape is shown as given instead of failing the
        // call.
        accepted(SdkTool.ShowToast("100%"));
        assertEquals("100%", ShadowToast.getTextOfLatestToast());
        // The argument is blank once decoded and trimmed, so it counts as empty and is refused.
        assertEquals("提示内容为空", refused(SdkTool.ShowToast(" %20 ")));
    }

    @Test
    public void vibrationUsesTheGivenOrDefaultDuration() {
        Vibrator vibrator = start().getSystemService(Vibrator.class);
        // An empty argument falls back to the short default of 50 ms.
        assertEquals("已触发短震", accepted(SdkTool.VibrationShort("")));
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertEquals("已触发长震", accepted(SdkTool.VibrationLong("200")));
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        // A non-numeric duration falls back to the long default of 150 ms; a zero, below, likewise
        // falls back to the short default.
        accepted(SdkTool.VibrationLong("abc"));
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        accepted(SdkTool.VibrationShort("0"));
        assertEquals(50, shadowOf(vibrator).getMilliseconds());

        // When the device reports no vibrator, the call is refused rather than silently doing
        // nothing.
        shadowOf(vibrator).setHasVibrator(false);
        assertEquals("长震失败：设备不支持震动", refused(SdkTool.VibrationLong("")));
    }

    @Test
    public void everyCallWithoutAPageReturnsItsUnavailableResult() {
        // There is no start() here, so SdkTool has no current page; freshGame has put its statics
        // back to their first values.
        assertEquals("退出游戏失败：当前页面不可用", refused(SdkTool.ExitGame("")));
        assertEquals("", SdkTool.GetAppId(""));
        assertEquals("{}", SdkTool.GetNativeConfig(""));
        assertEquals("隐私政策展示失败：当前页面不可用", refused(SdkTool.ShowPrivacy("")));
        assertEquals("提示展示失败：当前页面不可用", refused(SdkTool.ShowToast("hi")));
        assertEquals("短震失败：当前页面不可用", refused(SdkTool.VibrationShort("")));
        assertEquals("长震失败：当前页面不可用", refused(SdkTool.VibrationLong("")));
        assertEquals("激励视频广告展示失败：当前页面不可用", refused(SdkTool.LoadRewardAds("")));
        assertEquals("轮播广告展示失败：当前页面不可用", refused(SdkTool.LoadInterstitialAds("")));
        assertEquals("轮播广告展示失败：当前页面不可用", refused(SdkTool.LoadNativeAds(WUCHU)));
        assertEquals("Banner广告展示失败：当前页面不可用", refused(SdkTool.ShowBanner("")));
        // Hiding the banner needs no page, so it is accepted even here.
        assertEquals("已隐藏Banner广告", accepted(SdkTool.ShowBanner("{\"isShowBanner\":false}")));
    }
}
