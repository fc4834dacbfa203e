/*
 * Drives a DispatchClient against a host app that the test installs, and checks two things: what
 * the client sends to that host and what reaches the game's callbacks. Most tests call start to
 * install a host of a chosen version, open an activity and init the SDK. idle() then lets the
 * binding and the queued work run, and the commands the host recorded are read back through
 * lastCommand and codesSent. Every callback appends a short line to the shared got list, so each
 * test asserts on that list in order. The host version picks the path: 2000 takes every jump, 621
 * is used for refused pays, and 500 goes through the compat registration.
 */
package com.vivo.unionsdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ServiceConnection;
import android.os.Looper;

import com.vivo.plugin.aidl.LoginAccInfoService;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRechargeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Remote mode through DispatchClient: init, login, pay and exit answered by the host stand-in. */
public class RemoteAccountPayTest extends UnionTestBase {
    /**
     * Records only the result code, as "sign <code>", so assertions need not know the open id.
     */
    private final SignPayResultCallback sign = (code, openId) -> got.add("sign " + code);
    /**
     * Set by start, or directly by a test that sets up by hand; every client call passes it as the
     * calling activity.
     */
    private Activity activity;

    /** The host installed with this version, the game's activity up, the SDK initialised (not yet bound). */
    private void start(long hostVersion) {
        // The version given here decides which protocol the client speaks with this host for the
        // rest of the test.
        host = installHost(hostVersion);
        activity = startActivity();
        client = new DispatchClient();
        // No idle() follows, so the host is still unbound when start returns; calls made right
        // after start are queued and replayed once the binding completes.
        client.initSdk(app, "app-1", null, null, null);
        // Registered before any login so that the host's login and logout answers have a callback
        // to reach.
        client.registerAccountCallback(activity, account);
    }

    /**
     * The amount 600 is in hundredths, and the pre-1500 host path sends it as 6.00.
     */
    private static VivoPayInfo order(String cpOrderNo, String extUid, String agreementNo) {
        return new VivoPayInfo.Builder().setAppId("app-1").setCpOrderNo(cpOrderNo).setOrderAmount("600")
                .setExtUid(extUid).setCpAgreementNo(agreementNo).build();
    }

    /**
     * Null until the host has received a jump; tests use the null to prove that nothing was sent.
     */
    private Map<String, String> lastJump() {
        return host.lastCommand(CommandClient.CMD_JUMP);
    }

    @Test
    public void initRegistersWithTheHostAndRestoresTheKeptLogin() throws Exception {
        AccountManager.getInstance().init(app);
        // Two kept logins: the other package's entry supplies the parent token "pt" for open id
        // p-1, and the game's own entry names p-1 as its parent, so the restore command joins the
        // two into o-1 t-1 p-1 pt.
        AccountManager.getInstance().saveLoginResult("other.game",
                LoginResult.fromJson(new JSONObject("{openid:'p-1',authtoken:'pt'}")), null);
        AccountManager.getInstance().saveLoginResult(app.getPackageName(),
                LoginResult.fromJson(new JSONObject("{openid:'o-1',authtoken:'t-1',parentopenid:'p-1'}")), null);
        start(2000);
        idle();

        String pkg = app.getPackageName();
        // Two registrations in order: the command one carries package, app id, -1 and 4920, then
        // the client one carries the package.
        assertEquals(Arrays.asList("command " + pkg + " app-1 -1 4920", "client " + pkg), host.registrations);
        assertTrue(UnionManager.getInstance().getInvokerState().isConnected());
        // Launch, reconnect and restore-login must be the first three codes sent, in exactly this
        // order.
        assertEquals(Arrays.asList(CommandClient.CMD_CLIENT_LAUNCH, CommandClient.CMD_RECONNECT_REMOTE,
                CommandClient.CMD_RESTORE_LOGIN), codesSent().subList(0, 3));
        Map<String, String> restore = host.lastCommand(CommandClient.CMD_RESTORE_LOGIN);
        assertEquals("o-1 t-1 p-1 pt", restore.get("openId") + " " + restore.get("authToken") + " "
                + restore.get("parentOpenId") + " " + restore.get("parentAuthToken"));
    }

    @Test
    public void loginAskedBeforeReadyWaitsBehindTheInitDialogAndIsReplayed() {
        start(2000);
        // Both logins are asked before the host is bound; they wait behind the init dialog instead
        // of failing.
        client.login(activity);
        client.login(activity);
        // Running only the main looper shows the dialog but does not finish the bind, so no jump
        // has been recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(lastJump());

        // A full idle completes the bind, dismisses every shown dialog, and replays the waiting
        // login as a jump of type 2.
        idle();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        assertEquals("2", lastJump().get("j_type"));
    }

    @Test
    public void withoutTheHostAppNothingIsPulledUpAndALoginGetsTheInitFailedToast() {
        // No installHost here, so the client has no host to bind: login starts no activity and
        // shows exactly one toast.
        activity = startActivity();
        client = new DispatchClient();
        client.initSdk(app, "app-1", null, null, null);
        client.login(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void loginAnswerIsSavedAndReachesTheGame() {
        start(2000);
        idle();
        // The values the host answers a login with; AccountManager keeps the token for this
        // package and the game sees "login type-1 o-1 t-1".
        host.openId = "o-1";
        host.authToken = "t-1";
        host.accountType = "type-1";
        client.login(activity);
        idle();

        // A login started by the game itself is sent with loginFromAssist as the string "false".
        assertEquals("false", lastJump().get("loginFromAssist"));
        assertEquals(Collections.singletonList("login type-1 o-1 t-1"), got);
        assertEquals("t-1", AccountManager.getInstance().getLoginResult(app.getPackageName()).getAuthToken());
        assertTrue(codesSent().contains(CommandClient.CMD_CLIENT_LOGIN));
    }

    @Test
    public void cancelAndLogoutReachTheGame() throws Exception {
        start(2000);
        idle();
        client.login(activity);
        idle();
        // Code 1 reaches the game as "logout 1"; the line before it, "cancel", is recorded after
        // the login made with no account set on the host.
        host.sendToGame(CommandClient.HOST_LOGOUT, Collections.singletonMap("code", "1"));
        idle();
        // Other codes only take the floating view down.
        host.sendToGame(CommandClient.HOST_LOGOUT, Collections.singletonMap("code", "7"));
        idle();

        assertEquals(Arrays.asList("cancel", "logout 1"), got);
    }

    @Test
    public void paysSendTheirJumpsAndTheHostsResultsReachTheGame() throws Exception {
        start(2000);
        // Asked before the host is bound: replayed once ready.
        client.payV2(activity, order("c-1", null, null), pay);
        // payChoice is set after the call but before idle, so it is already in place when the
        // queued pay is replayed; it comes back as the code in "pay <code> ...".
        host.payChoice = 0;
        idle();
        assertEquals("39 c-1 600", lastJump().get("j_type") + " " + lastJump().get("cpOrderNumber")
                + " " + lastJump().get("orderAmount"));

        // The config pushed from the host before payNowV2 does not stop the jump: it still goes
        // out as type 40, with frontPayType taken from the last argument, 2.
        host.sendToGame(CommandClient.HOST_ASSIST_CONFIG, Collections.singletonMap("maxPrice", "100"));
        host.payChoice = 7;
        client.payNowV2(activity, order("c-2", "e-2", null), pay, 2);
        idle();
        assertEquals("40 2 e-2", lastJump().get("j_type") + " " + lastJump().get("frontPayType")
                + " " + lastJump().get("extuid"));

        // A -1 from the host is passed to the game unchanged.
        host.payChoice = -1;
        client.payWithhold(activity, order("c-3", "e-3", "a-3"), pay);
        idle();
        assertEquals("45 a-3", lastJump().get("j_type") + " " + lastJump().get("cpAgreementNo"));

        host.payChoice = 0;
        // A recharge jumps as type 13 with isRecharge "true"; its callback line carries no order
        // number and a 0 in the last slot.
        client.recharge(activity, new VivoRechargeInfo("app-1", "e-4"), pay);
        idle();
        assertEquals("13 true e-4", lastJump().get("j_type") + " " + lastJump().get("isRecharge")
                + " " + lastJump().get("extuid"));

        // A sign pay jumps as type 49 with its agreement number; the sign callback gets the host's
        // payChoice, still 0 from the recharge step.
        client.paySign(activity, new SignPayInfo.Builder().setAppId("app-1").setCpAgreementNo("a-5")
                .setVivoSignature("sig").build(), sign);
        idle();
        assertEquals("49 a-5", lastJump().get("j_type") + " " + lastJump().get("cpAgreementNo"));

        // The host's pay answers put the order number in the second slot of each line.
        assertEquals(Arrays.asList("pay 0 c-1 null", "pay 7 c-2 null", "pay -1 c-3 null", "pay 0 null 0",
                "sign 0"), got);
    }

    @Test
    public void refusedPaysAnswerAtOnceAndSendNothing() {
        // Against a 621 host every call below is answered with an error code and no jump is
        // recorded. The payV2 lacks an order number and the withhold lacks an agreement number;
        // both paySigns lack a signature or the whole info and get -3.
        start(621);
        idle();
        client.payV2(activity, order(null, null, null), pay);
        client.payWithhold(activity, order("c-2", "e-2", null), pay);
        client.paySign(activity, new SignPayInfo.Builder().setAppId("app-1").setCpAgreementNo("a-3").build(), sign);
        client.paySign(activity, null, sign);
        client.recharge(activity, new VivoRechargeInfo("app-1", "e-4"), pay);
        idle();

        assertEquals(Arrays.asList("pay -1 null null", "pay -1 c-2 null", "sign -3", "sign -3", "pay -1 null 0"), got);
        assertNull(lastJump());
    }

    @Test
    public void hostDisconnectAnswersEveryPendingPayAndTheNextPayRebinds() {
        start(2000);
        idle();
        // With a null payChoice the host leaves every pay unanswered, so all three stay pending
        // until the disconnect.
        host.payChoice = null;
        client.payV2(activity, order("c-1", null, null), pay);
        client.payNowV2(activity, order("c-2", null, null), pay, 1);
        client.recharge(activity, new VivoRechargeInfo("app-1", "e-3"), pay);
        idle();
        // Each pending pay, the recharge included, is answered with -100 and carries its order
        // number in the last slot; the list is sorted so the check does not depend on the order of
        // those answers.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(LoginAccInfoService.COMPONENT);
        }
        Collections.sort(got);
        assertEquals(Arrays.asList("pay -100 null 0", "pay -100 null c-1", "pay -100 null c-2"), got);

        got.clear();
        host.commands.clear();
        host.payChoice = 0;
        // The next pay first rebinds, so reconnect is the first code sent, and then the pay is
        // answered normally.
        client.payV2(activity, order("c-4", null, null), pay);
        idle();
        assertEquals(CommandClient.CMD_RECONNECT_REMOTE, (int) codesSent().get(0));
        assertEquals(Collections.singletonList("pay 0 c-4 null"), got);

        // The host goes and comes back by itself: the pay sent on the rebind is not sent again.
        host.commands.clear();
        // Disconnect and reconnect happen in one pass with a fresh binder; no jump may follow
        // afterwards.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(LoginAccInfoService.COMPONENT);
            connection.onServiceConnected(LoginAccInfoService.COMPONENT, host.onBind(null));
        }
        idle();
        assertFalse(codesSent().contains(CommandClient.CMD_JUMP));
    }

    @Test
    public void exitGoesThroughTheHostsExitPage() {
        start(2000);
        idle();
        // exitConfirm picks the host's answer on its exit page, which is jump type 31: true gives
        // "exit confirm" and false gives "exit cancel".
        host.exitConfirm = true;
        client.exit(activity, exit);
        idle();
        assertEquals("31", lastJump().get("j_type"));
        host.exitConfirm = false;
        client.exit(activity, exit);
        idle();

        assertEquals(Arrays.asList("exit confirm", "exit cancel"), got);
    }

    @Test
    public void hostsBefore600AnswerThroughTheCompatCallbacksAndExitDirectly() {
        start(500);
        host.openId = "o-1";
        host.authToken = "t-1";
        host.payChoice = 0;
        client.login(activity);
        idle();
        // A 500 host gets only the compat registration, and its login reaches the game with
        // SdkConstants.ACCOUNT_TYPE rather than a type sent by the host.
        assertEquals(Collections.singletonList("compat " + app.getPackageName() + " 1"), host.registrations);
        // A guest pay on hosts before 1500: yuan amounts, the single-pay page.
        client.payV2(activity, order("c-2", null, null), pay);
        idle();
        // The amount of 600 goes out as 6.00 on the single-pay page, jump type 27; this pay's
        // answer puts c-2 in the last slot.
        assertEquals("27 6.00", lastJump().get("j_type") + " " + lastJump().get("orderAmount"));
        host.commands.clear();
        // On this host exit sends no jump, yet the game still receives "exit confirm".
        client.exit(activity, exit);
        idle();

        assertNull(lastJump());
        assertEquals(Arrays.asList("login " + SdkConstants.ACCOUNT_TYPE + " o-1 t-1", "pay 0 null c-2",
                "exit confirm"), got);
    }
}
