/*
 * Tests what the SDK does once the privacy agreement is known, and how it manages dynamic launcher
 * shortcuts. The agreement can come before init (report 108 plus the upgrade check) or after it
 * (report 142, host registration and, on a vivo phone, a shortcut request). The base class's web
 * fake serves config and shortcut items, records each request and can be made to fail with a
 * status. The manufacturer, the privacy state and SDK_INT are changed between calls to push
 * setDynamicShortcuts into each of its outcomes. Every status it passes back is appended to one
 * list in call order.
 */
package com.vivo.unionsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.vivo.plugin.aidl.LoginAccInfoService;
import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.client.DispatchClient;
import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.shortcuts.ui.ShortcutsRouterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import standin.UnionWebServices.Request;

public class PrivacyAndShortcutsTest extends UnionTestBase {
    /**
     * JUnit makes a fresh instance per test, so this list starts empty each time; assertions read
     * it as the ordered sequence of callbacks.
     */
    private final List<Integer> statuses = new ArrayList<>();

    private SharedPreferences appState() {
        return app.getSharedPreferences("union_app_state", Context.MODE_PRIVATE);
    }

    /**
     * The agreement flag is written before initSdk runs, so init reads it as already given; the
     * key joins "privacyAgreed_" with the package name.
     */
    private LoginAccInfoService init(boolean agreed) throws Exception {
        LoginAccInfoService host = installHost(2000);
        if (agreed) {
            appState().edit().putBoolean("privacyAgreed_" + app.getPackageName(), true).commit();
        }
        new DispatchClient().initSdk(app, "appid", new HashMap<String, String>(), null, null);
        idle();
        return host;
    }

    /**
     * Blocks until a report with this key appears, then returns the params of the first one.
     */
    private Map<String, String> report(String key) throws Exception {
        waitFor(() -> findReport(key) != null);
        return findReport(key);
    }

    private Map<String, String> findReport(String key) {
        List<Request> found = reports(key);
        return found.isEmpty() ? null : found.get(0).params;
    }

    @Test
    public void privacyAgreedAtInitReports108LoadsConfigAndChecksUpgrade() throws Exception {
        web.config.put("APKModelList", "all");
        init(true);
        // Both the stored model-list flag and the upgrade check come in asynchronously after init,
        // so the test waits for both.
        waitFor(() -> appState().contains("APKModelList") && !web.requestsTo("/base/sdkUpdateCheck").isEmpty());
        assertEquals("--", report("108").get("value"));
        assertEquals("1", report("108").get("appType"));
        assertTrue(appState().getBoolean("APKModelList", false));
        idle();
        assertTrue(web.requestsTo("/union/dynamicShortcuts").isEmpty());
    }

    @Test
    public void privacyAgreedLaterReports142StartsInvokerAndSetsShortcutsOnVivo() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        web.config.put("H5ModelList", "phone-x,robolectric");
        // The stored state is set to not agreed with appType 2, which later shows up as appType
        // "2" in report 142.
        PrivacyManager.getInstance().updatePrivacyState(false, 2);
        LoginAccInfoService host = init(false);
        assertTrue(host.registrations.isEmpty());

        // A later agreement sends report 142 with value "1", registers with the host and loads the
        // H5 model list. The list names "robolectric", the test device model, so the stored flag
        // becomes true. It skips the upgrade check.
        PrivacyManager.getInstance().onPrivacyAgreed(app);
        assertEquals("1", report("142").get("value"));
        assertEquals("2", report("142").get("appType"));
        waitFor(() -> !host.registrations.isEmpty() && appState().getBoolean("H5ModelList", false)
                && !web.requestsTo("/union/dynamicShortcuts").isEmpty());
        assertTrue(web.requestsTo("/base/sdkUpdateCheck").isEmpty());
        assertEquals(Boolean.TRUE, UnionManager.getInstance().dynamicShortcutsFlagValue);

        // A new start: the agreement kept by the app runs the pass action at init.
        resetSdk();
        init(false);
        assertEquals("--", report("108").get("value"));
        waitFor(() -> !web.requestsTo("/api/sdk/config").isEmpty());
    }

    private static JSONObject item(String id, int position) throws Exception {
        return new JSONObject().put("id", id).put("type", 0).put("title", "t" + id)
                .put("linkAddr", "https://game.example/" + id).put("position", position);
    }

    private ShortcutInfo gameShortcut(String id) {
        return new ShortcutInfo.Builder(app, id).setShortLabel(id)
                .setIntent(new Intent(Intent.ACTION_VIEW)).build();
    }

    private List<ShortcutInfo> shortcuts() {
        return app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
    }

    @Test
    public void dynamicShortcutsAreAddedWithinTheRoomLeftAndRemoved() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        init(false);
        // The game's own two shortcuts take room that the SDK must leave for them.
        app.getSystemService(ShortcutManager.class).addDynamicShortcuts(Arrays.asList(gameShortcut("g1"), gameShortcut("g2")));
        // Server items are a at position 3, b at 1 and c at 2. Only b and c fit, with ranks 0 and
        // 1.
        web.shortcuts.addAll(Arrays.asList(item("a", 3), item("b", 1), item("c", 2)));

        UnionManager.getInstance().setDynamicShortcuts(app, true, statuses::add);
        waitFor(() -> !statuses.isEmpty());
        assertEquals(Arrays.asList(1), statuses);
        assertEquals(app.getPackageName(), web.requestsTo("/union/dynamicShortcuts").get(0).params.get("packageName"));
        // Room for 4 less the game's 2: the first two by position, ranked in that order.
        List<String> added = new ArrayList<>();
        // The SDK's shortcuts follow the game's two in the dynamic list, so the view skips the
        // first two entries.
        for (ShortcutInfo info : shortcuts().subList(2, shortcuts().size())) {
            added.add(info.getId() + "@" + info.getRank() + " " + info.getIntent().getComponent().getClassName()
                    + " " + info.getIntent().getStringExtra("linkAddr"));
        }
        String router = ShortcutsRouterActivity.class.getName();
        assertEquals(Arrays.asList("vivo_union_shortcut_b@0 " + router + " https://game.example/b",
                "vivo_union_shortcut_c@1 " + router + " https://game.example/c"), added);

        // Loaded less than a day ago: no request and no status.
        UnionManager.getInstance().setDynamicShortcuts(app, true, statuses::add);
        idle();
        assertEquals(1, web.requestsTo("/union/dynamicShortcuts").size());
        // Removing happens at once, with status 1 again and no wait. Only the SDK's entries go,
        // leaving g2 last.
        UnionManager.getInstance().setDynamicShortcuts(app, false, statuses::add);
        assertEquals(Arrays.asList(1, 1), statuses);
        assertEquals("g2", shortcuts().get(shortcuts().size() - 1).getId());
    }

    @Test
    public void dynamicShortcutsAnswerWhyNoneWereAdded() throws Exception {
        UnionManager manager = UnionManager.getInstance();
        // The expected codes follow these calls in turn: a null context gives -1, a manufacturer
        // other than vivo -3, no privacy agreement -9, SDK_INT 24 -2, and four game shortcuts
        // already filling the room -5.
        manager.setDynamicShortcuts(null, true, statuses::add);
        manager.setDynamicShortcuts(app, true, statuses::add);
        ShadowBuild.setManufacturer("vivo");
        PrivacyManager.getInstance().updatePrivacyState(false, 1);
        manager.setDynamicShortcuts(app, true, statuses::add);
        PrivacyManager.getInstance().updatePrivacyState(true, 1);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        manager.setDynamicShortcuts(app, true, statuses::add);
        // SDK_INT is put back to 35 so later calls pass the version check.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        List<ShortcutInfo> game = new ArrayList<>();
        for (String id : new String[] {"g1", "g2", "g3", "g4"}) {
            game.add(gameShortcut(id));
        }
        app.getSystemService(ShortcutManager.class).addDynamicShortcuts(game);
        manager.setDynamicShortcuts(app, true, statuses::add);
        assertEquals(Arrays.asList(-1, -3, -9, -2, -5), statuses);

        app.getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
        init(false);
        // With the SDK initialised, the loads end in -7, a server status of 500 gives -6 and a
        // contextMenuSwitch of "0" from fresh config gives -4.
        manager.setDynamicShortcuts(app, true, statuses::add);
        waitFor(() -> statuses.size() == 6);
        web.failStatus = 500;
        manager.setDynamicShortcuts(app, true, statuses::add);
        waitFor(() -> statuses.size() == 7);
        web.config.put("contextMenuSwitch", "0");
        web.failStatus = 0;
        ConfigManager.getInstance().requestConfig(app.getPackageName(), () -> manager.setDynamicShortcuts(app, true, statuses::add));
        waitFor(() -> statuses.size() == 8);
        // Running the invalid-data task directly on a load listener reports -8 through the same
        // callback.
        new InvalidDataTask(new ShortcutsLoadListener(manager, app, statuses::add, 4)).run();
        assertEquals(Arrays.asList(-1, -3, -9, -2, -5, -7, -6, -4, -8), statuses);
    }
}
