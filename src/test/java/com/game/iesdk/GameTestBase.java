package com.game.iesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.vivo.mobilead.unified.base.AdStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game's host page as the app does and reads what the engine and the log received. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    static final String WUCHU = "{\"wuchu\":true}";
    /**
     * Filled once per field, the first time this runs, so later tests go back to the values seen
     * before any test changed them.
     */
    private static final Map<Field, Object> FIRST_VALUES = new HashMap<>();

    ActivityController<AppActivity> host;

    /** The game keeps its state in statics, which Robolectric keeps between tests: put back the first values. */
    @Before
    public void freshGame() throws IllegalAccessException {
        for (Class<?> type : new Class<?>[] {AdTool.class, SdkTool.class, Constant.class, AppActivity.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only non-final statics are reset. Finals are left as they are.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    if (!FIRST_VALUES.containsKey(field)) {
                        FIRST_VALUES.put(field, field.get(null));
                    }
                    field.set(null, FIRST_VALUES.get(field));
                }
            }
        }
        AdStandIn.reset();
        // Drops scripts left by an earlier test, so onlyScript sees only this test's.
        CocosJavascriptJavaBridge.takeScripts();
    }

    /** The app's start: the launcher page created, started and shown; the ads it preloads answer. */
    AppActivity start() {
        host = Robolectric.buildActivity(AppActivity.class).setup();
        // Runs the ad callbacks posted to the main looper before the page is returned.
        idle();
        return host.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String accepted(String result) {
        return message(result, true);
    }

    static String refused(String result) {
        return message(result, false);
    }

    private static String message(String result, boolean success) {
        try {
            JSONObject object = new JSONObject(result);
            // The whole result is the assertion message, so a failure shows the full JSON.
            assertEquals(result, success, object.getBoolean("success"));
            return object.getString("message");
        } catch (JSONException e) {
            // A result that is not JSON fails the test as an assertion rather than erroring out.
            throw new AssertionError(result, e);
        }
    }

    /** The one script the engine received since the last look. */
    static String onlyScript() {
        List<String> scripts = CocosJavascriptJavaBridge.takeScripts();
        assertEquals(scripts.toString(), 1, scripts.size());
        return scripts.get(0);
    }

    static long logged(String text) {
        // Substring match, so one log line can count for several texts that it contains.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }
}
