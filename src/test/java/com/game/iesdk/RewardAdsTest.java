/*
 * Tests the rewarded video through SdkTool.LoadRewardAds. The engine receives a script that calls
 * the game's success or failure callback, read with onlyScript, and the log lines show whether a
 * fresh load or the preload served the request. The cases cover the refusals (no slot id, ads not
 * initialised, a repeat that comes too fast, a load still in flight), the cooldowns after failed
 * loads, and a page resumed while a reward is still up.
 */
package com.game.iesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;
import com.vivo.mobilead.unified.base.AdStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RewardAdsTest extends GameTestBase {
    /**
     * Scripts the engine is asked to run for a granted and for a denied reward.
     */
    private static final String CALL_SUCCESS = "window.SdkToolBase.callSuccess()";
    private static final String CALL_FAIL = "window.SdkToolBase.callFail()";

    @Test
    public void rewardVerifiedRunsTheGamesCallSuccessOnce() {
        start();
        // The preload from start() serves the request: no load line is logged, and after the
        // reward a second preload readies the next one.
        assertEquals("已发起激励视频广告请求", accepted(SdkTool.LoadRewardAds("")));
        idle();
        assertTrue(onlyScript().contains(CALL_SUCCESS));
        assertEquals(0, logged("开始加载激励视频广告"));
        assertEquals(2, logged("开始预加载激励视频广告"));
    }

    @Test
    public void rewardClosedEarlyRunsCallFail() {
        start();
        // The next reward closes before it is earned, which the game hears as callFail.
        AdStandIn.closeNextEarly(AdStandIn.REWARD);
        accepted(SdkTool.LoadRewardAds(Constant.RewardId));
        idle();
        assertTrue(onlyScript().contains(CALL_FAIL));
    }

    @Test
    public void requestsWithNoIdBeforeInitOrTooFastAreRefused() {
        start();
        String rewardId = Constant.RewardId;
        // An empty slot id is refused first; the id is then put back so the later checks reach
        // their own refusals.
        Constant.RewardId = "";
        assertEquals("激励视频广告展示失败：广告位ID为空", refused(SdkTool.LoadRewardAds("")));
        Constant.RewardId = rewardId;
        // Clearing the init flag blocks reward, flow and banner requests alike.
        SdkTool.sAdsInitialized = false;
        assertEquals("激励视频广告展示失败：广告SDK未初始化", refused(SdkTool.LoadRewardAds("")));
        assertEquals("轮播广告展示失败：广告SDK未初始化", refused(SdkTool.LoadInterstitialAds("")));
        assertEquals("Banner广告展示失败：广告SDK未初始化", refused(SdkTool.ShowBanner("")));
        SdkTool.sAdsInitialized = true;
        accepted(SdkTool.LoadRewardAds(""));
        // A second request straight after an accepted one is refused as too fast.
        assertEquals("激励视频广告点击过快，请稍后再试", refused(SdkTool.LoadRewardAds("")));
    }

    @Test
    public void requestTakesOverAPreloadInFlightAndRefusesAnotherMeanwhile() throws Exception {
        // This page is not idled as start() would idle it, so its preload is still running when
        // the request arrives, and the request takes that preload over.
        Robolectric.buildActivity(AppActivity.class).create().start().resume();
        accepted(SdkTool.LoadRewardAds(""));
        Thread.sleep(1000);
        // After a second has passed, the second request is refused as in flight rather than as too
        // fast.
        assertEquals("激励视频广告展示失败：广告正在请求中", refused(SdkTool.LoadRewardAds("")));
        idle();
        assertTrue(onlyScript().contains(CALL_SUCCESS));
        // The preload that was taken over serves the reward, so no separate load is logged.
        assertEquals(0, logged("开始加载激励视频广告"));
    }

    @Test
    public void tooFrequentErrorEvenOnPreloadCoolsDownForAMinute() {
        // This is set before start(), so the preload itself fails; this failure cools the ad down
        // for 60 seconds even on a preload.
        AdStandIn.failNextLoad(AdStandIn.REWARD, 40217, "too frequent");
        start();
        assertEquals("激励视频广告处于冷却中，上次错误码40217：too frequent，剩余60秒",
                refused(SdkTool.LoadRewardAds("")));
    }

    @Test
    public void noFillCoolsDownOnlyAfterThePlayersOwnRequest() {
        // The preload's 40218 failure leaves no cooldown, so the player's request is accepted.
        // When that request's own load fails the same way, the next request is refused for 120
        // seconds.
        AdStandIn.failNextLoad(AdStandIn.REWARD, 40218, "no ad");
        start();
        AdStandIn.failNextLoad(AdStandIn.REWARD, 40218, "no ad");
        accepted(SdkTool.LoadRewardAds(""));
        idle();
        assertTrue(onlyScript().contains(CALL_FAIL));
        assertEquals("激励视频广告处于冷却中，上次错误码40218：no ad，剩余120秒", refused(SdkTool.LoadRewardAds("")));
    }

    @Test
    public void resumeWithARewardStillShowingSendsOneResultAndPreloads() {
        start();
        accepted(SdkTool.LoadRewardAds(""));
        // Pausing and resuming while the reward is up ends it: the game gets one callFail, and the
        // next reward is preloaded.
        host.pause().resume();
        idle();
        assertTrue(onlyScript().contains(CALL_FAIL));
        assertEquals(2, logged("开始预加载激励视频广告"));
    }
}
