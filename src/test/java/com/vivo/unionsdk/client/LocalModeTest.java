/*
 * Drives the SDK in local mode, the way a game does after switchToLocal(). Before each test the
 * SDK is inited for appid1 and the game's account callback is registered. The SDK opens its pages
 * as started activities; openPage launches them and js() plays the web page by calling methods on
 * the "AppWebClient" bridge. Results are read from got, AccountManager, the recorded web requests
 * and reports, toasts and dialogs.
 */
package com.vivo.unionsdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.UnionWebServices;

/** The union SDK in local mode, as the game drives it through DispatchClient after switchToLocal(). */
public class LocalModeTest extends UnionTestBase {
    @Before
    public void startLocal() {
        // This runs after the base class has reset the SDK statics, so each test starts from a
        // fresh init.
        initLocal();
        client.registerAccountCallback(game, account);
    }

    private ActivityController<PluginActivity> loginPage() throws Exception {
        // login opens its page asynchronously, so the wait lasts until the game has a started
        // activity for openPage to take.
        client.login(game);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return openPage(game);
    }

    private ActivityController<PluginActivity> login(String openId) throws Exception {
        ActivityController<PluginActivity> page = loginPage();
        // Every field comes from the open id: for "o1", accesstoken at-o1, username name-o1,
        // vivotoken vt-o1, extuid ext-o1 and token tk-o1.
        js(page.get(), "onVivoAccountLogin", "{\"openid\":\"" + openId + "\",\"accesstoken\":\"at-" + openId
                + "\",\"username\":\"name-" + openId + "\",\"vivotoken\":\"vt-" + openId + "\",\"extuid\":\"ext-"
                + openId + "\",\"token\":\"tk-" + openId + "\"}");
        // Runs the main-thread work the login posted before the caller checks its effects.
        idle();
        return page;
    }

    private static String param(Activity page, String key) {
        // The cashier's params sit in the URL fragment, which starts with "?". Prefixing "q:/"
        // gives a URI with a query, e.g. "q:/?cpOrderNumber=c1", so getQueryParameter can read it.
        String fragment = Uri.parse(shadowOf(webView(page)).getLastLoadedUrl()).getFragment();
        return Uri.parse("q:/" + fragment).getQueryParameter(key);
    }

    private static VivoPayInfo order(String cpOrderNo) {
        // appId matches initLocal's "appid1", and extUid matches the extuid that login("o1") sets.
        return new VivoPayInfo.Builder().setAppId("appid1").setCpOrderNo(cpOrderNo).setOrderAmount("600")
                .setProductName("gems").setProductDesc("60 gems").setExtUid("ext-o1").build();
    }

    private UnionWebServices.Request report(String key) {
        List<UnionWebServices.Request> found = reports(key);
        // The first report with the key, or null if none has been sent yet.
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void initSetsUpWebManagerAndReports108() throws Exception {
        // Init alone sends report 108, with appType "1" in local mode.
        waitFor(() -> report("108") != null);
        assertEquals("1", report("108").params.get("appType"));
        assertTrue(WebManager.getInstance().hasVisibleActivity());
    }

    @Test
    public void loginPageLogsInOnceAndKeepsTheAccount() throws Exception {
        ActivityController<PluginActivity> page = login("o1");
        assertEquals("https://game.example/game-subaccount-login?from=native",
                shadowOf(webView(page.get())).getLastLoadedUrl());
        // The account callback fires exactly once for the first login.
        assertEquals(Arrays.asList("login o1 at-o1 name-o1"), got);
        assertTrue(page.get().isFinishing());
        // AccountManager keeps the "token" field (tk-o1) as the auth token, not accesstoken.
        waitFor(() -> "tk-o1".equals(AccountManager.getInstance().getLoginResult(app.getPackageName()).getAuthToken()));
        page.pause().stop().destroy();

        // A second login while o1 is logged in shows a toast, finishes the page, keeps o1, and
        // fires no callback.
        ActivityController<PluginActivity> second = login("o2");
        assertEquals("当前已有账号在登，如需切换账号请重启游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(second.get().isFinishing());
        assertEquals("o1", AccountManager.getInstance().getLoginResult(app.getPackageName()).getOpenId());
        second.pause().stop().destroy();
        assertEquals(Arrays.asList("login o1 at-o1 name-o1"), got);
    }

    @Test
    public void loginPageClosedWithoutLoginCancels() throws Exception {
        // A page of the game's class that registered earlier and goes away leaves the game's callback in place.
        ActivityController<Activity> earlier = Robolectric.buildActivity(Activity.class).setup();
        client.registerAccountCallback(earlier.get(), account);
        client.registerAccountCallback(game, account);
        earlier.pause().stop().destroy();
        ActivityController<PluginActivity> page = loginPage();
        // Backing out of the login page without logging in gives a single "cancel" once the page
        // is destroyed.
        page.get().onBackPressed();
        page.pause().stop().destroy();
        assertEquals(Arrays.asList("cancel"), got);
    }

    @Test
    public void payOpensCashierAndDeliversTheResultOnce() throws Exception {
        // Logs in and closes the login page, then clears got so only pay lines remain.
        login("o1").pause().stop().destroy();
        got.clear();
        client.payV2(game, order("c1"), pay);
        ActivityController<PluginActivity> page = openPage(game);
        assertTrue(shadowOf(webView(page.get())).getLastLoadedUrl().startsWith("https://pay.vendor.example/vcoin/wap/cashier#?"));
        assertEquals("c1", param(page.get(), "cpOrderNumber"));
        assertEquals("600", param(page.get(), "orderAmount"));
        assertEquals("0", param(page.get(), "isDirectPay"));
        assertEquals("o1", param(page.get(), "openid"));
        assertEquals("vt-o1", param(page.get(), "token"));
        // The result alone delivers nothing; it arrives only once the page is closed and
        // destroyed.
        js(page.get(), "onPayResult", 0, "c1", "t1");
        assertTrue(got.isEmpty());
        js(page.get(), "close");
        page.pause().stop().destroy();
        assertEquals(Arrays.asList("pay 0 c1 t1"), got);
    }

    @Test
    public void payClosedWithoutResultAndRestartedPay() throws Exception {
        // No login first: pay still opens the cashier.
        client.payV2(game, order("c1"), pay);
        ActivityController<PluginActivity> page = openPage(game);
        // restartPay opens a second cashier for the same order. Destroying the first delivers
        // nothing, and destroying the second with no result gives -1 with a null transNo.
        js(page.get(), "restartPay", "c1", "ot");
        ActivityController<PluginActivity> again = openPage(game);
        assertEquals(param(page.get(), "cpOrderNumber"), param(again.get(), "cpOrderNumber"));
        page.pause().stop().destroy();
        assertTrue(got.isEmpty());
        again.pause().stop().destroy();
        assertEquals(Arrays.asList("pay -1 c1 null"), got);
    }

    @Test
    public void payNowUsesTheChannelAndRechargeIsRefused() throws Exception {
        // payNowV2 sets isDirectPay "1" and passes channel 3 as payChannel.
        client.payNowV2(game, order("c2"), pay, 3);
        ActivityController<PluginActivity> page = openPage(game);
        assertEquals("1", param(page.get(), "isDirectPay"));
        assertEquals("3", param(page.get(), "payChannel"));

        // Recharge is refused at once in local mode with -11 and a null info.
        client.recharge(game, new VivoRechargeInfo("appid1", "ext-o1"), (code, info) -> got.add("recharge " + code + " " + info));
        assertEquals(Arrays.asList("recharge -11 null"), got);
    }

    @Test
    public void exitConfirmReportsSessionAndCancelStays() throws Exception {
        client.exit(game, exit);
        // The negative button gives "exit cancel" and leaves the game running; the positive one
        // gives "exit confirm" and sends report 109.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        client.exit(game, exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("exit cancel", "exit confirm"), got);
        waitFor(() -> report("109") != null);
        // value is the session length and must fit in the time between the 108 and 109 startTimes,
        // e.g. span 1800 with session 900 passes, since 1800 − 900 < 1000.
        long session = Long.parseLong(report("109").params.get("value"));
        long span = Long.parseLong(report("109").params.get("startTime")) - Long.parseLong(report("108").params.get("startTime"));
        assertTrue(session >= 0 && session <= span && span - session < 1000);
    }

    @Test
    public void realNameInfoFromTheAuthService() throws Exception {
        VivoRealNameInfoCallback callback = new VivoRealNameInfoCallback() {
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                got.add("real " + isRealName + " " + age);
            }

            public void onGetRealNameInfoFailed() {
                got.add("failed");
            }
        };
        // Before login the answer is "failed" at once and no /isAuthed request is made.
        client.getRealNameInfo(game, callback);
        assertEquals(Arrays.asList("failed"), got);
        assertTrue(web.requestsTo("/isAuthed").isEmpty());

        login("o1").pause().stop().destroy();
        got.clear();
        // After login: no age known gives "failed", age 20 registered gives "real true 20", and
        // status 500 gives "failed". The request carries the vivotoken vt-o1.
        client.getRealNameInfo(game, callback);
        waitFor(() -> got.size() == 1);
        web.authedAges.put("o1", 20);
        client.getRealNameInfo(game, callback);
        waitFor(() -> got.size() == 2);
        web.failStatus = 500;
        client.getRealNameInfo(game, callback);
        waitFor(() -> got.size() == 3);
        assertEquals(Arrays.asList("failed", "real true 20", "failed"), got);
        assertEquals("vt-o1", web.requestsTo("/isAuthed").get(0).params.get("vivotoken"));
    }

    @Test
    public void ordersAreQueriedAndReported() throws Exception {
        // One got line per order, as "cpOrderNumber transNo resultCode".
        MissOrderEventHandler handler = orders -> {
            for (OrderResultInfo info : orders) {
                got.add(info.getCpOrderNumber() + " " + info.getTransNo() + " " + info.getResultCode());
            }
        };
        client.registerOrderResultEventHandler(game, handler);
        web.addOrder("c1", "t1", "600", 0);
        web.addOrder("c2", "t2", "600", 1);
        // The query for c1 delivers only c1; reporting c1 and c2 complete then delivers both.
        client.queryOrderResult("c1");
        waitFor(() -> got.size() == 1);
        client.reportOrderComplete(Arrays.asList("c1", "c2"), false);
        waitFor(() -> got.size() == 3);
        assertEquals(Arrays.asList("c1 t1 0", "c1 t1 0", "c2 t2 1"), got);
        // Index 1 is the request made by reportOrderComplete, which carries complete "1".
        UnionWebServices.Request reported = web.requestsTo("/queryOrders").get(1);
        assertEquals("appid1", reported.params.get("appId"));
        assertEquals("1", reported.params.get("complete"));
        waitFor(() -> report("9030") != null);
        // Report 9030 lists the completed orders comma-joined in custom2.
        assertEquals("c1,c2", report("9030").params.get("custom2"));
    }

    @Test
    public void jumpSecretaryVibrateAndCommunityAnswerLocally() {
        // Any jump in local mode only shows a toast.
        client.jumpTo(VivoConstants.JumpType.values()[0]);
        assertEquals("游客模式暂不支持此功能", ShadowToast.getTextOfLatestToast());
        client.registerSecretaryHandler(game, new SecretaryHandler() {
            public void onSecretaryEnable(boolean enable, int status) {
                got.add("secretary " + enable + " " + status);
            }

            public void onMessageCountChanged(int unreadCount) {
                got.add("unread " + unreadCount);
            }
        });
        client.queryVibrateStatus(status -> got.add("vibrate " + status));
        client.requestCommunityInfo((enabled, url, tip) -> got.add("community " + enabled + " [" + url + tip + "]"));
        // All three answer locally and at once. "[]" means url and tip are both empty strings,
        // since two nulls would print "nullnull".
        assertEquals(Arrays.asList("secretary false 4", "vibrate 3", "community false []"), got);
    }
}
