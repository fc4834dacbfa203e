/*
 * Runs AuthenticTask and the game-order command against the host app that UnionTestBase provides.
 * Replies are set per command code in host.replies, and the commands the host received are read
 * back with host.lastCommand. The authentication callback and the order listener both add to
 * results, so the assertions read one list in call order. A host at version 2000 takes the command
 * path, while one at 1500 is sent to an upgrade page instead.
 */
package com.vivo.sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vivo.plugin.aidl.LoginAccInfoService;
import com.vivo.sdkplugin.callback.AuthenticCallback;
import com.vivo.sdkplugin.command.GameOrderCommand;
import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.client.DispatchClient;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.open.VivoPayInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/** The pay plug-in's authentication chain and game order, answered by the host. */
public class AuthenticTaskTest extends UnionTestBase {
    /**
     * Shared by both callbacks; it holds result codes, the pay info, or null.
     */
    private final List<Object> results = new ArrayList<>();
    private final AuthenticCallback callback = new AuthenticCallback() {
        @Override
        public void onAuthenticResult(int result) {
            results.add(result);
        }
    };
    private void init(long hostVersion) {
        initRemote(hostVersion, true);
    }

    private void authenticate(String hostResult, String token) {
        // The host's reply to authentication command 50201 carries the result code under test.
        host.replies.put(50201, Map.of("authenticOriginCode", "1", "authenticResultCode", hostResult));
        // Each call runs a new task with a fixed key, app id and open id, so only the token
        // varies; the idle that follows delivers the host's reply.
        new AuthenticTask(game, "k1", "app1", "o1", token, callback).proceed();
        idle();
    }

    @Test
    public void hostAuthenticatesAndGivesGameOrder() {
        init(2000);
        authenticate("0", "tok");
        assertEquals(Arrays.asList(0), results);
        // The command sent to the host carries the four inputs by name; a TreeMap sorts them so
        // the string has a fixed order.
        assertEquals("{appId=app1, key=k1, openId=o1, token=tok}", new TreeMap<>(host.lastCommand(50201)).toString());

        // The reply to game-order command 50203 carries success plus the order fields the pay info
        // is built from.
        host.replies.put(50203, Map.of("resultCode", "0", "cpOrderNumber", "c1", "orderAmount", "600",
                "productName", "gem", "payOperationType", "2"));
        GameOrderCommand order = new GameOrderCommand();
        order.setParams(Map.of("orderId", "c1"));
        UnionManager.getInstance().registerPayPluginListener(order, results::add, app.getPackageName());
        idle();
        // The pay info is the second entry in results, after the authentication result.
        Map<String, String> pay = ((VivoPayInfo) results.get(1)).toMapParams();
        assertEquals("c1 600 gem", pay.get("cpOrderNumber") + " " + pay.get("orderAmount") + " " + pay.get("productName"));
        // extParams is built as JSON that holds a sub-package name and the payOperationType from
        // the reply.
        assertEquals("{\"subPkgName\":\"com.vivo.game\",\"payOperationType\":\"2\"}", pay.get("extParams"));
        assertEquals("c1", host.lastCommand(50203).get("orderId"));
    }

    @Test
    public void failedStepsReachTheCallback() {
        init(2000);
        // Four failures: an empty token gives 100 without asking the host, a host code of 7 is
        // passed on as it is, a non-number gives 104, and -500 adds nothing to results but opens a
        // page of type 2.
        authenticate("0", "");
        authenticate("7", "tok");
        authenticate("x", "tok");
        authenticate("-500", "tok");
        assertEquals(Arrays.asList(100, 7, 104), results);
        assertEquals(3, java.util.Collections.frequency(codesSent(), 50201));
        assertEquals("2", shadowOf(game).getNextStartedActivity().getStringExtra("type"));

        // A failing order reply gives the listener null.
        host.replies.put(50203, Map.of("resultCode", "1"));
        UnionManager.getInstance().registerPayPluginListener(new GameOrderCommand(), results::add, app.getPackageName());
        idle();
        assertEquals(Arrays.asList(100, 7, 104, null), results);
    }

    @Test
    public void oldHostIsSentToUpgrade() {
        // A host below the needed version never receives the command: an upgrade page opens
        // (j_type 1002, type 1) and the callback gets nothing.
        init(1500);
        authenticate("0", "tok");
        Intent upgrade = shadowOf(game).getNextStartedActivity();
        assertEquals("1002 1", upgrade.getStringExtra("j_type") + " " + upgrade.getStringExtra("type"));
        assertNull(host.lastCommand(50201));
        assertEquals(Arrays.asList(), results);
    }
}
