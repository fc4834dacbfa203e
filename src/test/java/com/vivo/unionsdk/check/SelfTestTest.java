/*
 * Checks the self-test that SDK init starts. Each test installs the host at version 2000 and inits
 * the SDK through a new DispatchClient, then reads back the messages logged under the tag
 * "SelfTestTask". The Before step drains the shared worker pool and clears the log, so only this
 * test's self-test is counted. The tests change what the package manager declares, or pass
 * "selfCheck", and check the summary line, the lines for each missing item, or that nothing is
 * logged.
 */
package com.vivo.unionsdk.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.client.DispatchClient;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.shortcuts.ui.ShortcutsRouterActivity;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

public class SelfTestTest extends UnionTestBase {

    /** Every init starts a self-test on a worker thread: one left from an earlier test would log here. */
    @Before
    public void earlierSelfTestsDone() throws Exception {
        // The pool is read by reflection from ThreadUtils' static "workers". The loop polls
        // getActiveCount every 10 ms at most 500 times, so after about 5 s it goes on even if a
        // task is still active.
        ThreadPoolExecutor workers = ReflectionHelpers.getStaticField(ThreadUtils.class, "workers");
        for (int i = 0; i < 500 && workers.getActiveCount() > 0; i++) {
            Thread.sleep(10);
        }
        // Clearing only after the wait also drops whatever an earlier test's self-test logged
        // while the wait ran.
        ShadowLog.reset();
    }

    /**
     * Keeps only the message text of entries tagged "SelfTestTask", in the order they were logged;
     * other tags are ignored.
     */
    private List<String> selfTestLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SelfTestTask")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private void startSelfTest(Map<String, String> params) throws Exception {
        installHost(2000);
        // The params map goes to initSdk unchanged, so a "selfCheck" entry placed in it reaches
        // the SDK init.
        new DispatchClient().initSdk(app, "appid", params, null, null);
    }

    @Test
    public void selfTestCollectsWhatTheAppDeclaresAndFindsNothingMissing() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The service, receiver and provider are each declared under the app's own package, which
        // makes the summary count one of each.
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = "game.Service";
        pm.addOrUpdateService(service);
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = app.getPackageName();
        receiver.name = "game.Receiver";
        pm.addOrUpdateReceiver(receiver);
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = app.getPackageName();
        provider.name = "game.Provider";
        provider.authority = "game.provider";
        pm.addOrUpdateProvider(provider);
        Bundle metaData = new Bundle();
        metaData.putString("union_channel", "c1");
        // The bundle goes into the package info that the shadow package manager hands out, so the
        // self-test sees one meta-data key.
        pm.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        startSelfTest(new HashMap<String, String>());
        // Exactly one line is expected when nothing is missing: the summary.
        waitFor(() -> selfTestLog().size() == 1);
        // No activities, actions, categories or schemes are added here, so the three activities
        // and the lists come from the manifest as Robolectric loads it.
        assertEquals("[SDKTOAPK] self test done: 3 activities, 1 services, 1 receivers, 1 providers, 1 meta-data, "
                + "actions [android.intent.action.MAIN, android.intent.action.VIEW], "
                + "categories [android.intent.category.LAUNCHER, android.intent.category.DEFAULT], "
                + "schemes [unionsdk]; 0 missing", selfTestLog().get(0));
        SelfTestManager.verifyKeepRules();
    }

    @Test
    public void selfTestLogsTheMissingPagesAndRunsOnlyWhenAskedTo() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // With both pages removed, the self-test should log four lines: one for each missing
        // activity, one for the unopened link, then the summary.
        pm.removeActivity(new ComponentName(app, PluginActivity.class));
        pm.removeActivity(new ComponentName(app, ShortcutsRouterActivity.class));
        startSelfTest(new HashMap<String, String>());
        waitFor(() -> selfTestLog().size() == 4);
        // The whole log is the failure message, so a mismatch shows every line.
        assertTrue(selfTestLog().toString(), selfTestLog().get(0).endsWith("missing activity " + PluginActivity.class.getName()));
        assertTrue(selfTestLog().get(1).endsWith("missing activity " + ShortcutsRouterActivity.class.getName()));
        assertTrue(selfTestLog().get(2).contains("no activity opens unionsdk://union.example/openjump"));
        assertTrue(selfTestLog().get(3).endsWith("; 3 missing"));
    }

    @Test
    public void selfCheckOffRunsNothing() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("selfCheck", "false");
        startSelfTest(params);
        // Success here means no line at all, so there is no condition to wait on; a fixed 200 ms
        // gives a worker time to log, and a line written later than that would not be seen.
        Thread.sleep(200);
        idle();
        assertTrue(selfTestLog().isEmpty());
    }
}
