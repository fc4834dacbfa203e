/*
 * Checks the account freeze monitor. With the config turning it on at a 2-second interval and a
 * user logged in, it polls the frozen-state endpoint of the web server in UnionTestBase while the
 * game page is resumed, and it opens the freeze page (j_type 1005) when that user is frozen. pass
 * advances the main looper in 100 ms steps with short real sleeps so background work can answer,
 * freezePages drains the started intents, and checks counts requests to the endpoint. The monitor
 * is a singleton, so it is stopped after each test.
 */
package com.vivo.sdkplugin.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.JumpPageManager;
import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.client.DispatchClient;
import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.manager.WebManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FreezeMonitorTest extends UnionTestBase {
    /**
     * The game page, paused and resumed to move between background and foreground.
     */
    private ActivityController<Activity> game;

    /** Local mode with the freeze check on every 2 s, the game in front and user o1 logged in. */
    private void loginWithFreezeCheck() throws Exception {
        // Config values the monitor reads: the check is on and runs every 2 seconds.
        web.config.put("frozenFlag", "true");
        web.config.put("frozenInterval", "2");
        installHost(2000);
        // The consent flag for this package is set before the SDK is initialised.
        app.getSharedPreferences("union_app_state", Context.MODE_PRIVATE).edit()
                .putBoolean("privacyAgreed_" + app.getPackageName(), true).commit();
        DispatchClient client = new DispatchClient();
        client.initSdk(app, "appid", new HashMap<String, String>(), null, null);
        client.switchToLocal();
        game = Robolectric.buildActivity(Activity.class).setup();
        // Waits until the config fetched from the web server has arrived, since the interval comes
        // from it.
        waitFor(() -> "2".equals(ConfigManager.getInstance().getValue("frozenInterval", "")));
        // What the login page does once the user has logged in.
        LoginResult login = LoginResult.fromJson(new JSONObject().put("openid", "o1").put("vivotoken", "v1"));
        // Saving the account and reporting the login result is what starts the monitoring of open
        // id o1.
        AccountManager.getInstance().saveAccount(app.getPackageName(), login, null);
        WebManager.getInstance().onLoginResult(0, login, -1);
    }

    @After
    public void stopMonitor() {
        // Stops the singleton monitor so its timer does not run on into the next test.
        UnionAccountMonitor.getInstance().stopMonitor();
    }

    /** Lets this many seconds pass on the clock the monitor ticks by. */
    private void pass(long seconds) throws Exception {
        // Each second is ten 100 ms steps; the 5 ms sleeps give other threads time to answer.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** The freeze pages the game was asked to open since the last call. */
    private List<Intent> freezePages() {
        List<Intent> pages = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so looping until null drains the
        // queue, keeping only the freeze pages.
        for (Intent intent; (intent = shadowOf(game.get()).getNextStartedActivity()) != null; ) {
            if ("1005".equals(intent.getStringExtra("j_type"))) {
                pages.add(intent);
            }
        }
        return pages;
    }

    private int checks() {
        return web.requestsTo("/union/account/frozenState").size();
    }

    @Test
    public void aFrozenAccountGetsTheFreezePageOnce() throws Exception {
        web.frozenOpenIds.add("o1");
        loginWithFreezeCheck();
        pass(3);
        // In 3 seconds with a 2-second interval one check runs, and it sends the logged-in open
        // id.
        assertEquals(1, checks());
        assertEquals("o1", web.requestsTo("/union/account/frozenState").get(0).params.get("openid"));
        List<Intent> pages = freezePages();
        assertEquals(1, pages.size());

        // Robolectric only records the intent, so the freeze page is started by hand, with the
        // game paused first as it would be behind that page.
        game.pause();
        Activity freezePage = Robolectric.buildActivity(PluginActivity.class, pages.get(0)).setup().get();
        assertFalse(freezePage.isFinishing());
        assertTrue(((ViewGroup) freezePage.findViewById(android.R.id.content)).getChildAt(0) instanceof TextView);
        // The freeze page registers itself under the package name and code 1005.
        assertTrue(JumpPageManager.getInstance().hasPage(app.getPackageName(), 1005));
        game.resume();
        // After a frozen answer the monitor makes no further check and opens no second page, even
        // with the game back in front.
        pass(4);
        assertEquals(1, checks());
        assertTrue(freezePages().isEmpty());
    }

    @Test
    public void theMonitorTicksWhileTheGameIsInFront() throws Exception {
        loginWithFreezeCheck();
        // Five seconds at a 2-second interval give checks at 2 and 4 seconds.
        pass(5);
        assertEquals(2, checks());
        // While the game is paused, the monitor makes no checks.
        game.pause();
        pass(4);
        assertEquals(2, checks());
        game.resume();
        pass(3);
        assertEquals(4, checks());
        assertTrue(freezePages().isEmpty());
    }
}
