/*
 * Tests the SDK's web page activity opened through WebManager. They cover back-key handling on the
 * login page, refusing to load or expose the JS interface to pages on hosts it does not accept,
 * and the work done by each JS call. Every test starts from a local init with a saved login whose
 * openid is "o1". Pages are opened as PluginActivity controllers. WebView history and loads are
 * read and driven through Robolectric's WebView shadow.
 */
package com.vivo.unionsdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.client.DispatchClient;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.manager.WebManager;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The SDK's web page host: history and back key, which pages it trusts, and its JS interface. */
public class WebActivityTest extends UnionTestBase {
    private static final String LOGIN_PAGE = "https://game.example/game-subaccount-login";

    /**
     * Runs before each test; the saved openid "o1" is what getFingerCode returns later.
     */
    @Before
    public void startLocal() {
        initLocal();
        LoginResult login = new LoginResult();
        login.setOpenId("o1");
        login.setAuthToken("a1");
        AccountManager.getInstance().saveLogin(app.getPackageName(), login, null);
    }

    /**
     * Opens the page from the base class's game activity and returns the controller of the
     * PluginActivity that hosts it.
     */
    private ActivityController<PluginActivity> open(String url, int pageType) {
        WebManager.getInstance().openWebPage(game, url, pageType);
        return openPage(game);
    }

    /** A link followed on the page; the WebView keeps the page it lands on in its history. */
    private static String navigate(Activity page, String url) {
        WebView view = webView(page);
        // The client always claims the link and loads it itself. For a refused host, the last
        // loaded URL therefore stays the same.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void backStepsBackThenTheLoginPageHoldsItOnVendorPhones() {
        ShadowBuild.setManufacturer("vivo");
        Activity page = open(LOGIN_PAGE, 0).get();
        // Pushing the first page gives the WebView one entry to step back to.
        shadowOf(webView(page)).pushEntryToHistory(shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("https://game.example/next", navigate(page, "https://game.example/next"));
        // Loading the next page sends the login page as its Referer.
        assertEquals(LOGIN_PAGE, shadowOf(webView(page)).getLastAdditionalHttpHeaders().get("Referer"));
        page.onBackPressed();
        assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
        // On a vivo phone the second back press stays on the login page unless
        // enable_back_h5_login is "1" in the app state preferences.
        page.onBackPressed();
        assertFalse(page.isFinishing());

        app.getSharedPreferences("union_app_state", 0).edit().putString("enable_back_h5_login", "1").commit();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void untrustedPagesGetNoInterfaceAndAreNotLoaded() {
        // A page on an unaccepted host gets no AppWebClient interface and is never loaded.
        Activity untrusted = open("https://evil.example/login", 0).get();
        assertNull(shadowOf(webView(untrusted)).getJavascriptInterface("AppWebClient"));
        assertNull(shadowOf(webView(untrusted)).getLastLoadedUrl());

        Activity page = open("https://pay.vendor.example/vcoin/wap/cashier#?a=1", 1).get();
        String loaded = shadowOf(webView(page)).getLastLoadedUrl();
        // Each of these URLs is refused: other hosts, a user-info prefix before the portal host,
        // and the accepted name used as a subdomain of another host. The message names the URL
        // that failed.
        for (String url : new String[] {"https://evil.example/", "https://evilgame.example/",
                "https://user@www.portal.example/", "https://game.example.evil.example/"}) {
            assertEquals(url, loaded, navigate(page, url));
        }
        assertEquals("https://www.portal.example/help", navigate(page, "https://www.portal.example/help"));
    }

    @Test
    public void jsCallsDoTheirWork() throws Exception {
        ActivityController<PluginActivity> controller = open(LOGIN_PAGE, 0);
        Activity page = controller.get();
        CookieManager cookies = CookieManager.getInstance();
        assertEquals("o1", js(page, "getFingerCode"));
        assertEquals(app.getPackageName(), new JSONObject((String) js(page, "getAscribeParams")).get("pkgName"));

        // The secret param becomes a cookie on the next page opened. clearAllCookie removes every
        // cookie. A logout with 1 sets openid again but drops sk.
        js(page, "addAccountSecretParam", "{\"sk\":\"sv\"}");
        Activity second = open(LOGIN_PAGE, 0).get();
        String url = shadowOf(webView(second)).getLastLoadedUrl();
        assertTrue(cookies.getCookie(url).contains("sk=sv"));
        js(second, "clearAllCookie");
        assertNull(cookies.getCookie(url));
        js(second, "onVivoAccountLogout", 1);
        assertTrue(cookies.getCookie(url).contains("openid=o1"));
        assertFalse(cookies.getCookie(url).contains("sk=sv"));

        WebView view = webView(second);
        navigate(second, "https://game.example/next");
        // With 1, clearing waits for the next doUpdateVisitedHistory; with 0, clearing is posted
        // and runs once the looper idles.
        js(second, "clearHistory", 1);
        assertFalse(shadowOf(view).wasClearHistoryCalled());
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.doUpdateVisitedHistory(view, "https://game.example/next", false);
        assertTrue(shadowOf(view).wasClearHistoryCalled());

        js(page, "clearHistory", 0);
        idle();
        assertTrue(shadowOf(webView(page)).wasClearHistoryCalled());

        // The anti-addiction result is only visible as a log line that carries the package name
        // and result true.
        js(second, "doAntiAddiction", "{}", true);
        boolean told = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            told |= item.msg.contains("onFillRealNameInfo, pkgName = " + app.getPackageName() + "--result:true");
        }
        assertTrue(told);
        js(second, "forceKillGame");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        js(page, "close");
        assertTrue(page.isFinishing());
    }
}
