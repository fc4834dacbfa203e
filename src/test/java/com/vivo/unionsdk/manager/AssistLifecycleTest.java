/*
 * Checks that the floating assist view follows the game activity's lifecycle, and when a
 * backgrounded game asks the host to log out. Each test first calls init, which sets the host and
 * game fields that the helpers read. The tests then drive the activity through pause, stop,
 * restart and resume. After each step they count the assist views in the window and read back the
 * last parameters the host received for a command code. With appType "0" a stop sends only a hide
 * command. With appType "1" a stop followed by idle asks for a logout.
 */
package com.vivo.unionsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.vivo.plugin.aidl.LoginAccInfoService;
import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.client.DispatchClient;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The floating assist view follows the game's lifecycle; a game left in the background asks for a logout. */
public class AssistLifecycleTest extends UnionTestBase {
    private LoginAccInfoService host;
    private ActivityController<Activity> game;

    /**
     * The SDK is initialised and idled before the activity is built, so the setup's resume reaches
     * an SDK that is already running.
     */
    private void init(String appType) {
        host = installHost(2000);
        new DispatchClient().initSdk(app, "app1", Map.of("appType", appType), null, null);
        idle();
        game = Robolectric.buildActivity(Activity.class).setup();
    }

    /**
     * Matches views by content description, so the result is the number of assist views attached
     * to the game's decor view: 1 while shown, 0 while hidden.
     */
    private int assistViews() {
        ArrayList<View> found = new ArrayList<>();
        game.get().getWindow().getDecorView().findViewsWithText(found, "assist", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.size();
    }

    /**
     * Gives null both when the host never got that command and when the command lacks the key.
     */
    private String lastSent(int code, String key) {
        Map<String, String> params = host.lastCommand(code);
        return params == null ? null : params.get(key);
    }

    @Test
    public void viewShownOnResumeHiddenOnPauseAndStop() throws Exception {
        init("0");
        assertEquals(1, assistViews());
        assertEquals("[Activity Resume]", lastSent(CommandClient.CMD_SHOW_ASSIST, "about"));

        game.pause();
        assertEquals(0, assistViews());
        // A pause hides the view and sends a hide command whose postTime is "200".
        assertEquals("200", lastSent(CommandClient.CMD_HIDE_ASSIST, "postTime"));
        game.resume();
        assertEquals(1, assistViews());

        game.pause().stop();
        idle();
        assertEquals("[Activity Stop]", lastSent(CommandClient.CMD_HIDE_ASSIST, "about"));
        // With appType "0" a full stop hides the view but never requests a logout.
        assertNull(host.lastCommand(CommandClient.CMD_REQUEST_LOGOUT));
        game.restart().resume();
        assertEquals(1, assistViews());

        // The host can hide or show the view on its own; status "1" with visible "false" removes
        // it, and "true" brings it back.
        host.sendToGame(CommandClient.HOST_ASSIST_VISIBLE, Map.of("status", "1", "visible", "false"));
        idle();
        assertEquals(0, assistViews());
        host.sendToGame(CommandClient.HOST_ASSIST_VISIBLE, Map.of("status", "1", "visible", "true"));
        idle();
        assertEquals(1, assistViews());
    }

    @Test
    public void backgroundAsksForLogoutUnlessBackSoon() {
        init("1");
        game.pause().stop();
        // Restarting before idle runs means the pending background work sees the game in front
        // again, so no logout is sent.
        game.restart().resume();
        idle();
        assertNull(host.lastCommand(CommandClient.CMD_REQUEST_LOGOUT));

        game.pause().stop();
        idle();
        assertEquals("20001", lastSent(CommandClient.CMD_REQUEST_LOGOUT, "requestCode"));
        game.restart().resume();
        assertEquals(1, assistViews());
    }
}
