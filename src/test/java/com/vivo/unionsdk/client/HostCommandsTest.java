/*
 * Checks the commands the game sends to the host through DispatchClient in remote mode, and the
 * miss-order handler that receives queried orders. initRemote installs the host at a chosen
 * version code; the host records every command it receives, which sent() counts and lastCommand
 * reads. Host version 2000 gets every command. Versions 1000 and 500 get fewer commands, and some
 * calls take another route instead, such as starting an activity or sending the link as a plain
 * jump.
 */
package com.vivo.unionsdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.vivo.plugin.aidl.LoginAccInfoService;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoConstants.JumpType;
import com.vivo.unionsdk.open.VivoRoleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/** The miss-order handler, and the commands the game only sends. */
public class HostCommandsTest extends UnionTestBase {
    /**
     * One entry per handler call, holding that call's orders, so the number of calls and their
     * order are both checked.
     */
    private final List<List<String>> orders = new ArrayList<>();

    private void registerHandler() {
        client.registerOrderResultEventHandler(app, list -> {
            List<String> numbers = new ArrayList<>();
            for (OrderResultInfo order : list) {
                // Each order becomes "cpOrderNumber:transNo", e.g. "o1:t1".
                numbers.add(order.getCpOrderNumber() + ":" + order.getTransNo());
            }
            // Natural String order makes the check independent of delivery order inside one call:
            // ["o2:t2", "o1:t1"] becomes ["o1:t1", "o2:t2"].
            numbers.sort(null);
            orders.add(numbers);
        });
    }

    private int sent(int code) {
        // Counts every occurrence among all received commands, so a command sent twice gives 2.
        return Collections.frequency(codesSent(), code);
    }

    /** The commands an older host has no use for. */
    private void sendOptionalCommands() {
        client.showCoolLight(2);
        client.gameVibrate(5);
        client.cancelVibrate();
        client.jumpTo(JumpType.SECRETARY);
        client.jumpTo(JumpType.FORUM);
    }

    @Test
    public void missOrderHandlerReceivesQueriedOrders() throws Exception {
        // The handler is registered before the host is bound; the assertion after idle() still
        // expects exactly one registration command.
        initRemote(2000, false);
        registerHandler();
        idle();
        assertEquals(1, sent(CommandClient.CMD_MISS_ORDER_HANDLER));
        web.addOrder("o1", "t1", "600", 0);
        web.addOrder("o2", "t2", "100", 0);

        // A query for o1 hands the handler both orders the web side holds; reporting o2 complete
        // hands over only o2; the host's own HOST_QUERY_ORDER for o1 hands over only o1.
        client.queryOrderResult("o1");
        waitFor(() -> orders.size() == 1);
        client.reportOrderComplete(Arrays.asList("o2"), false);
        waitFor(() -> orders.size() == 2);
        host.sendToGame(CommandClient.HOST_QUERY_ORDER, Map.of("cpOrderNumber", "o1"));
        waitFor(() -> orders.size() == 3);

        assertEquals(Arrays.asList(Arrays.asList("o1:t1", "o2:t2"), Arrays.asList("o2:t2"), Arrays.asList("o1:t1")), orders);
        // Index 1 is the second /order/queryOrders request, the one made by reportOrderComplete.
        Map<String, String> report = web.requestsTo("/order/queryOrders").get(1).params;
        assertEquals("o2 1", report.get("cpOrderNumbers") + " " + report.get("complete"));
    }

    @Test
    public void oldHostHasNoMissOrder() {
        // At host version 500, neither the handler registration nor the order query goes out.
        initRemote(500, true);
        registerHandler();
        client.queryOrderResult("o1");
        idle();
        assertEquals(0, sent(CommandClient.CMD_MISS_ORDER_HANDLER));
        assertTrue(web.requestsTo("/order/queryOrders").isEmpty());
    }

    @Test
    public void commandsReachHost() {
        initRemote(2000, true);
        client.reportRoleInfo(new VivoRoleInfo("r1", "10", "hero", "s1", "area"));
        // The FORUM jump is sent twice: once here and once after registerLoginInfo, and
        // lastCommand checks the later one.
        sendOptionalCommands();
        idle();
        client.registerLoginInfo(game, "o2", "tok2", "type2", "sign2");
        idle();
        client.jumpTo(JumpType.FORUM);
        idle();

        assertEquals("hero s1", host.lastCommand(CommandClient.CMD_ROLE_INFO).get("roleName") + " "
                + host.lastCommand(CommandClient.CMD_ROLE_INFO).get("serviceAreaId"));
        assertEquals("2", host.lastCommand(CommandClient.CMD_SHOW_COOL_LIGHT).get("level"));
        assertEquals("5", host.lastCommand(CommandClient.CMD_GAME_VIBRATE).get("effectID"));
        // The product is 1 only when each of the two commands was sent exactly once; 2 × 1 or 0 ×
        // 1 fails.
        assertEquals(1, sent(CommandClient.CMD_CANCEL_VIBRATE) * sent(CommandClient.CMD_SHOW_SECRETARY));
        assertEquals("2 true", host.lastCommand(CommandClient.CMD_JUMP).get("j_type") + " "
                + host.lastCommand(CommandClient.CMD_JUMP).get("loginFromAssist"));
        // TreeMap sorts the keys, so the printed order is fixed whatever map the host stored.
        assertEquals("{accountType=type2, authToken=tok2, openId=o2, sign=sign2}",
                new TreeMap<>(host.lastCommand(CommandClient.CMD_REGISTER_LOGIN)).toString());
        // Besides the command, registerLoginInfo stores the login in AccountManager under the
        // app's package.
        assertEquals("o2", AccountManager.getInstance().getLoginResult(app.getPackageName()).getOpenId());
        assertEquals("FORUM", host.lastCommand(CommandClient.CMD_JUMP_INDIRECT).get("jumpType"));

        // Role info reported between reset() and the next initSdk never reaches the host: the last
        // roleId stays "r1". The new init sends a second client-launch command.
        client.reset();
        client.reportRoleInfo(new VivoRoleInfo("r2", "1", "b", "s", "a"));
        client.initSdk(app, "app1", new HashMap<>(), null, null);
        idle();
        assertEquals("r1", host.lastCommand(CommandClient.CMD_ROLE_INFO).get("roleId"));
        assertEquals(2, sent(CommandClient.CMD_CLIENT_LAUNCH));
    }

    @Test
    public void oldHostCommandsAndPendingLoginInfo() {
        // The host at 1000 is not yet bound, so the login info is not sent at once, and the forum
        // jump starts an activity from the game with j_type "26". After idle() the held login info
        // arrives.
        initRemote(1000, false);
        client.registerLoginInfo(game, "o2", "tok2", "type2", "sign2");
        assertNull(host.lastCommand(CommandClient.CMD_REGISTER_LOGIN));
        client.jumpTo(JumpType.FORUM);
        assertEquals("26", shadowOf(game).getNextStartedActivity().getStringExtra("j_type"));
        idle();
        assertNotNull(host.lastCommand(CommandClient.CMD_REGISTER_LOGIN));

        sendOptionalCommands();
        idle();
        // At host version 1000, none of these five command codes is sent.
        int[] unsupported = {CommandClient.CMD_SHOW_COOL_LIGHT, CommandClient.CMD_GAME_VIBRATE,
                CommandClient.CMD_CANCEL_VIBRATE, CommandClient.CMD_SHOW_SECRETARY, CommandClient.CMD_JUMP_INDIRECT};
        for (int code : unsupported) {
            assertEquals(0, sent(code));
        }
        // Sent after binding, the forum jump goes as CMD_JUMP with j_type "1" and an h5_link
        // ending in the app's package name.
        Map<String, String> forum = host.lastCommand(CommandClient.CMD_JUMP);
        assertEquals("1", forum.get("j_type"));
        assertTrue(forum.get("h5_link").endsWith("packName=" + app.getPackageName()));
    }
}
