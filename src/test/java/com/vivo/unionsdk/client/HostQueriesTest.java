/*
 * Checks the host-backed queries the game can make, from real-name info to phone number, and how
 * each is refused. Rec implements every callback involved and writes one line into got per answer.
 * reply() sets the host's answer for a command code before the queries run, and queryAll fires all
 * ten queries and idles once. The cases are a bound host at 2000, an older host at 600, a host not
 * yet bound, and no host app at all.
 */
package com.vivo.unionsdk.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.vivo.plugin.aidl.LoginAccInfoService;
import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.open.FaceVerifyCallback;
import com.vivo.unionsdk.open.GameTaskCallback;
import com.vivo.unionsdk.open.GameTaskInfo;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.open.VivoCallback;
import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.template.SdkCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/** The host's query features (real-name info to phone number) and their refusals. */
public class HostQueriesTest extends UnionTestBase {
    /**
     * One Rec serves every query, so got holds all the answers in the order they arrive.
     */
    private final Rec rec = new Rec();

    @Before
    public void vivoPhone() {
        // Build.MANUFACTURER is "vivo" in every test of this class.
        ShadowBuild.setManufacturer("vivo");
    }

    /**
     * Arguments alternate between key and value: reply(c, "a", "1", "b", "2") stores {a=1, b=2}.
     * An odd count throws at the last key.
     */
    private void reply(int code, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Stored per code, so a second reply for the same code replaces the first.
        host.replies.put(code, params);
    }

    /** Every query the game can make, in one go. */
    private void queryAll() {
        // The queries are made through both DispatchClient and the UnionManager singleton.
        UnionManager manager = UnionManager.getInstance();
        client.getRealNameInfo(game, rec);
        client.requestCommunityInfo(rec);
        client.queryVibrateStatus(rec);
        client.sendCommand(app, "c1", "p1", rec);
        client.registerSecretaryHandler(app, rec);
        manager.registerGameTaskCallback(app, rec);
        // notifyGameTask comes after registerGameTaskCallback, so the task reply has a callback to
        // reach.
        manager.notifyGameTask(app, new GameTaskInfo("t1", "e1"));
        manager.queryFaceVerifyResult(app, rec);
        manager.queryMsChannelResult(app, rec);
        manager.queryPhoneNumResult(app, "a1", rec);
        idle();
    }

    @Test
    public void queriesReachHostAndRepliesReachGame() throws Exception {
        initRemote(2000, true);
        // The host reports openId "o1" and the game logs in first; the phone-number query is
        // refused when not logged in (see the last test but one).
        host.openId = "o1";
        client.login(game);
        idle();
        reply(CommandClient.CMD_GET_REAL_NAME, "isRealName", "true", "age", "20");
        reply(CommandClient.CMD_REQUEST_COMMUNITY, "enable", "true", "switchUrl", "u1");
        reply(CommandClient.CMD_QUERY_VIBRATE, "status", "3");
        reply(CommandClient.CMD_UNION, "ret", "0", "msg", "ok");
        reply(CommandClient.CMD_REGISTER_SECRETARY, "enable", "true", "status", "0");
        reply(CommandClient.CMD_GAME_TASK_NOTIFY, "event", "onGameTaskStart");
        reply(CommandClient.CMD_QUERY_FACE_VERIFY, "code", "0", "timestamp", "123");
        reply(CommandClient.CMD_QUERY_MS_CHANNEL, "errCode", "0", "msChannel", "m1");
        reply(CommandClient.CMD_QUERY_PHONE_NUM, "errCode", "0", "phoneNum", "138", "phoneAuth", "x");
        queryAll();
        host.sendToGame(CommandClient.HOST_SECRETARY_UNREAD, Map.of("unreadCount", "4"));
        idle();

        // got follows the order the answers arrive, not the order the queries were made: the
        // secretary answer comes first although it was registered fifth. The SdkCallback maps show
        // keys renamed from the reply, e.g. msChannel becomes ms_channel.
        assertEquals(Arrays.asList("secretary true 0", "taskStart t1", "face 0 123", "{errCode=0, ms_channel=m1}",
                "{errCode=0, phone_auth=x, phone_num=138}", "realName true 20", "community true u1 null",
                "vibrate 3", "callback c1 0 ok", "unread 4"), got);
        // The game's params, task extInfo and phone openId are forwarded unchanged in the
        // commands.
        assertEquals("p1", host.lastCommand(CommandClient.CMD_UNION).get("params"));
        assertEquals("e1", host.lastCommand(CommandClient.CMD_GAME_TASK_NOTIFY).get("extInfo"));
        assertEquals("a1", host.lastCommand(CommandClient.CMD_QUERY_PHONE_NUM).get("openId"));
    }

    @Test
    public void oldHostRefusesWithoutAsking() {
        // Host version 600, bound.
        initRemote(600, true);
        queryAll();

        // Every query except community is answered in the SDK with a failure value, e.g. face code
        // 2 with timestamp 0, and errCode 4 for both map queries.
        assertEquals(Arrays.asList("secretary false 2", "taskFail t1 -5", "face 2 0",
                "{errCode=4, errInfo=current union apk not support}", "{errCode=4, errInfo=current union apk not support}",
                "realNameFailed", "vibrate 2", "callback c1 -1 "), got);
        assertEquals("1006", shadowOf(game).getNextStartedActivity().getStringExtra("j_type"));
        // Community is the only query that reaches this host, and no community line appears in
        // got.
        assertEquals(Arrays.asList(CommandClient.CMD_REQUEST_COMMUNITY), queriesSent());
    }

    @Test
    public void notReadyAndLoggedOutRefusals() {
        // Host not bound: six refusals arrive, realName, community and sendCommand add no line,
        // and no query reaches the host.
        initRemote(2000, false);
        queryAll();

        assertEquals(Arrays.asList("secretary false 1", "taskFail t1 -6", "face 2 0", "{errCode=3, errInfo=not init}",
                "{errCode=3, errInfo=not init}", "vibrate 1"), got);
        assertEquals(Arrays.asList(), queriesSent());
        got.clear();
        // Made again after queryAll's idle(), the same query is now refused at once with errCode 5
        // ("is not login") instead of errCode 3.
        UnionManager.getInstance().queryPhoneNumResult(app, "a1", rec);
        assertEquals(Arrays.asList("{errCode=5, errInfo=is not login}"), got);
    }

    @Test
    public void withoutTheHostAppTheGameTaskFailsAtOnce() {
        // No installHost here, so the host package does not exist.
        new DispatchClient().initSdk(app, "app1", new HashMap<>(), null, null);
        UnionManager.getInstance().registerGameTaskCallback(app, rec);
        idle();
        // The two spaces mean an empty task id, since a null would print "null"; the error code is
        // -4.
        assertEquals(Arrays.asList("taskFail  -4"), got);
    }

    /**
     * codesSent builds a new list, so removeIf leaves the host's record alone. Codes numerically
     * below CMD_QUERY_VIBRATE are dropped.
     */
    private List<Integer> queriesSent() {
        List<Integer> codes = codesSent();
        codes.removeIf(code -> code < CommandClient.CMD_QUERY_VIBRATE);
        return codes;
    }

    /**
     * One got line per callback; onSdkResult prints the map through a TreeMap, so {phone_num=138,
     * errCode=0} prints as {errCode=0, phone_num=138}.
     */
    private class Rec implements VivoRealNameInfoCallback, VivoCommunityCallback, VibrateStatusCallback, VivoCallback,
            SecretaryHandler, GameTaskCallback, FaceVerifyCallback, SdkCallback {
        public void onGetRealNameInfoSucc(boolean isRealName, int age) {
            got.add("realName " + isRealName + " " + age);
        }

        public void onGetRealNameInfoFailed() {
            got.add("realNameFailed");
        }

        public void onCommunityResult(boolean enabled, String switchUrl, String unableTip) {
            got.add("community " + enabled + " " + switchUrl + " " + unableTip);
        }

        public void onReceivedVibrateStatus(int status) {
            got.add("vibrate " + status);
        }

        public void onCallbackResult(String code, String result, String message) {
            got.add("callback " + code + " " + result + " " + message);
        }

        public void onSecretaryEnable(boolean enable, int status) {
            got.add("secretary " + enable + " " + status);
        }

        public void onMessageCountChanged(int unreadCount) {
            got.add("unread " + unreadCount);
        }

        public void onGameTaskStart(String taskId) {
            got.add("taskStart " + taskId);
        }

        public void onGameTaskFail(String taskId, int errorCode) {
            got.add("taskFail " + taskId + " " + errorCode);
        }

        public void onGameTaskEnd(String taskId, int code) {
            got.add("taskEnd " + taskId + " " + code);
        }

        public void onGetFaceVerifyResult(int code, long timestamp) {
            got.add("face " + code + " " + timestamp);
        }

        public void onSdkResult(Map<String, String> result) {
            got.add(new TreeMap<>(result).toString());
        }
    }
}
