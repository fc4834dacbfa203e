// Starts the game: AppActivity under Robolectric (the app's host here), then the JS bridge calls
// given as arguments (Name or Name=param), printing each result, each script the engine received
// and the log.
package com.game.iesdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric simulates AppActivity and the main looper in the JVM; main starts this class through
 * JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    /**
     * This is the index of the first ShadowLog entry not printed yet. ShadowLog keeps every log of
     * the run, so idleAndPrint prints from here on and moves it forward, and each line is printed
     * once.
     */
    private int printedLogs;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            // JUnitCore gives the test no access to main's args, so they pass through the "calls"
            // property joined by spaces; run() splits them again on whitespace.
            System.setProperty("calls", String.join(" ", args));
        }
        Result result = JUnitCore.runClasses(StartGame.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so AppActivity's SdkTool
        // hooks run before any call.
        Robolectric.buildActivity(AppActivity.class).setup();
        idleAndPrint("AppActivity started");
        // When no calls are given, "".split returns one empty string, which is why blank entries
        // are skipped.
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            if (call.isBlank()) {
                continue;
            }
            // Only the first '=' splits: "login" gives name "login" and param "", and "Name=x=y"
            // gives param "x=y".
            int split = call.indexOf('=');
            String name = split < 0 ? call : call.substring(0, split);
            String param = split < 0 ? "" : call.substring(split + 1);
            // Only a public static SdkTool method taking one String can be called. An unknown name
            // throws NoSuchMethodException, which fails the test and skips the remaining calls.
            Object result = SdkTool.class.getMethod(name, String.class).invoke(null, param);
            idleAndPrint(name + "(\"" + param + "\") returned " + result);
        }
    }

    private void idleAndPrint(String title) {
        // Work posted to the main looper runs first, so its scripts and logs appear under this
        // title.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + title);
        for (String script : CocosJavascriptJavaBridge.takeScripts()) {
            System.out.println("   engine received: " + script);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printedLogs < logs.size(); printedLogs++) {
            System.out.println("   log " + logs.get(printedLogs).tag + ": " + logs.get(printedLogs).msg);
        }
    }
}
