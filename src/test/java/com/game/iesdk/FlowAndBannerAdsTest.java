/*
 * Covers the rotating flow ads, where an interstitial and a native template ad take turns, and the
 * banner, all through SdkTool calls on a started host page. AdStandIn sets how the next ad load
 * ends and can click or close a shown ad; its boolean result tells whether such an ad was there.
 * idle() lets the queued ad callbacks run before the asserts. The wuchu flag in the argument
 * decides whether the native ad may be picked at all.
 */
package com.game.iesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cocos.game.AppActivity;
import com.vivo.mobilead.unified.base.AdStandIn;

import org.junit.Test;

public class FlowAndBannerAdsTest extends GameTestBase {
    /**
     * Messages for a flow request served by the interstitial and by the native template ad.
     */
    private static final String INTERSTITIAL = "已发起轮播插屏广告请求";
    private static final String NATIVE = "已发起轮播原生模板广告请求";

    @Test
    public void flowAdAlternatesOnceOneHasShown() {
        start();
        // The first flow request goes to the interstitial. Once it has shown, a new preload
        // starts, which with the one from start() makes two preload lines.
        assertEquals(INTERSTITIAL, accepted(SdkTool.LoadInterstitialAds(WUCHU)));
        idle();
        assertEquals(1, logged("插屏广告已展示"));
        assertEquals(2, logged("开始预加载插屏广告"));
        // After an interstitial has shown, the next wuchu request turns to the native ad.
        assertEquals(NATIVE, accepted(SdkTool.LoadInterstitialAds(WUCHU)));
        idle();
        // Closing the shown native ad sends the next request, made here through LoadNativeAds,
        // back to the interstitial, so both entry points share one rotation.
        assertTrue(AdStandIn.close(AdStandIn.NATIVE));
        assertEquals(INTERSTITIAL, accepted(SdkTool.LoadNativeAds(WUCHU)));
    }

    @Test
    public void withoutWuchuOnlyInterstitialsUnderTheCloseCooldown() {
        start();
        // Without wuchu, even LoadNativeAds is served by the interstitial.
        assertEquals(INTERSTITIAL, accepted(SdkTool.LoadNativeAds("")));
        idle();
        // Once that interstitial has closed, another request without wuchu is refused for the 10
        // seconds after the close.
        assertEquals("插屏广告关闭后10秒内不得再次请求，剩余10秒", refused(SdkTool.LoadNativeAds("")));
        // The cooldown does not block a wuchu request, which turns to the native ad.
        assertEquals(NATIVE, accepted(SdkTool.LoadInterstitialAds(WUCHU)));
    }

    @Test
    public void nativeLoadFailureFallsBackToTheInterstitial() {
        start();
        // The next native load fails. The request is still accepted because the failure comes
        // later, and the interstitial is shown in its place.
        AdStandIn.failNextLoad(AdStandIn.NATIVE, 40218, "no ad");
        assertEquals(NATIVE, accepted(SdkTool.LoadNativeAds(WUCHU)));
        idle();
        assertEquals(1, logged("插屏广告已展示"));
        // The failed native ad then cools down, so the next wuchu request goes to the interstitial
        // with a message that says so.
        assertEquals("原生模板广告冷却中，已发起轮播插屏广告请求", accepted(SdkTool.LoadNativeAds(WUCHU)));
    }

    @Test
    public void aNativeLoadClearedForAnInterstitialIsNotShownWhenItFills() {
        start();
        // A native load is left pending, and an interstitial request takes over before it fills.
        assertEquals(NATIVE, accepted(SdkTool.LoadNativeAds(WUCHU)));
        assertEquals(INTERSTITIAL, accepted(SdkTool.LoadInterstitialAds("")));
        idle();
        assertEquals(1, logged("插屏广告已展示"));
        // When the native load fills, nothing is shown, so there is no native ad to click.
        assertFalse(AdStandIn.click(AdStandIn.NATIVE));
    }

    @Test
    public void bannerShowsTopOrBottomHidesAndShowsAgainWithoutANewLoad() {
        ViewGroup content = start().findViewById(android.R.id.content);
        // The position comes from the JSON argument; the banner sits in a FrameLayout container
        // added to the content view.
        assertEquals("已发起Banner广告请求", accepted(SdkTool.ShowBanner("{\"bannerPosition\":\"top\"}")));
        idle();
        FrameLayout container = (FrameLayout) content.getChildAt(0);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(container));
        assertTrue(AdStandIn.click(AdStandIn.BANNER));

        // Hiding only sets the container to GONE and keeps it attached; a hidden banner takes no
        // clicks.
        assertEquals("已隐藏Banner广告", accepted(SdkTool.ShowBanner("{\"isShowBanner\":false}")));
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(AdStandIn.click(AdStandIn.BANNER));

        // Showing again reuses the container and the loaded banner and moves it to the new
        // position; the single load line shows no second load was made.
        accepted(SdkTool.ShowBanner("{\"bannerPosition\":\"bottom\"}"));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity(container));
        assertTrue(AdStandIn.click(AdStandIn.BANNER));
        assertEquals(1, logged("开始加载Banner广告"));
    }

    @Test
    public void userClickDismissesTheNativeOverlayAndACloseDropsTheBanner() {
        ViewGroup content = start().findViewById(android.R.id.content);
        accepted(SdkTool.ShowBanner(""));
        accepted(SdkTool.LoadNativeAds(WUCHU));
        idle();
        // A user click on the native overlay removes it, leaving only the banner container;
        // closing the banner then hides that container.
        assertTrue(AdStandIn.click(AdStandIn.NATIVE));
        assertTrue(AdStandIn.close(AdStandIn.BANNER));
        assertEquals(1, content.getChildCount());
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());
        // After a close, unlike after a hide, the next ShowBanner loads anew, so the load line
        // appears twice.
        accepted(SdkTool.ShowBanner(""));
        idle();
        assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());
        assertEquals(2, logged("开始加载Banner广告"));
    }

    @Test
    public void destroyingTheHostClearsEveryAd() {
        ViewGroup content = start().findViewById(android.R.id.content);
        accepted(SdkTool.ShowBanner(""));
        accepted(SdkTool.LoadNativeAds(WUCHU));
        idle();
        assertEquals(2, content.getChildCount());

        // Destroying the page removes every ad view and leaves none to click.
        host.pause().stop().destroy();
        assertEquals(0, content.getChildCount());
        assertFalse(AdStandIn.click(AdStandIn.BANNER));
        assertFalse(AdStandIn.click(AdStandIn.NATIVE));
        // Unlike a second live page, a page started after the destroy preloads again.
        start();
        assertEquals(2, logged("开始预加载激励视频广告"));
    }

    /**
     * The gravity the container was laid out with inside the content FrameLayout.
     */
    private static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }
}
