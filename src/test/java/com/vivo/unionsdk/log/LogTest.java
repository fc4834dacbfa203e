/*
 * Tests LOG together with LogUploadManager. Lines written through LOG are collected, filtered by
 * whichever login or pay tag set is active, and uploaded as report 439 with a log_scene number.
 * Uploads are capped per day by a count kept under logUploadRecord in the union_app_state
 * preferences, and the file logger writes a header followed by the lines into a file under
 * vivounion in the external files directory.
 */
package com.vivo.unionsdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import standin.UnionWebServices.Request;

public class LogTest extends UnionTestBase {

    private List<Request> uploads() {
        // The log uploads are the reports filed under event id 439.
        return reports("439");
    }

    @Test
    public void taggedLinesAreUploadedAsReport439WithTheirScene() throws Exception {
        LOG.setLog(app);
        LOG.d("UnionManager", "common line");
        LOG.i("WebActivity", "login line before its tags");
        // Lines with a login or pay tag are dropped until their tag set is initialised; the
        // untagged UnionManager line is kept anyway.
        LogUploadManager.initLoginTags(app);
        LOG.w("WebActivity", "login line");
        LOG.e("PayManager", "pay line before its tags");
        // With the login tags active, this upload is sent with log_scene "1".
        LogUploadManager.clearLogsAndUpload(true, app);
        waitFor(() -> uploads().size() == 1);
        String logs = uploads().get(0).params.get("logs_upload");
        assertTrue(logs, logs.contains(" D/UnionManager: common line\n") && logs.contains(" W/WebActivity: login line\n"));
        assertFalse(logs, logs.contains("before its tags"));
        assertEquals("1", uploads().get(0).params.get("log_scene"));

        LogUploadManager.initPayTags(app);
        LOG.e("PayManager", "pay line");
        LOG.w("WebActivity", "login line after logout");
        // resetLogs sends the pay-scene batch as log_scene "2". It holds only lines logged since
        // the previous upload, and the WebActivity line is still kept while the pay tags are
        // active.
        LogUploadManager.resetLogs(true, app);
        waitFor(() -> uploads().size() == 2);
        logs = uploads().get(1).params.get("logs_upload");
        assertTrue(logs, logs.contains(" E/PayManager: pay line\n") && logs.contains("login line after logout"));
        assertFalse(logs, logs.contains("common line"));
        assertEquals("2", uploads().get(1).params.get("log_scene"));
    }

    @Test
    public void atMostFiveUploadsADay() throws Exception {
        LOG.setLog(app);
        // Six requests but only five uploads: the stored count stops the sixth.
        for (int i = 0; i < 6; i++) {
            LogUploadManager.clearLogsAndUpload(true, app);
        }
        waitFor(() -> uploads().size() == 5);
        // The sleep gives a late sixth upload time to show up before the cap is asserted.
        Thread.sleep(100);
        assertEquals(5, uploads().size());
        assertTrue(app.getSharedPreferences("union_app_state", Context.MODE_PRIVATE)
                .getString("logUploadRecord", "").contains("\"count\":5"));
    }

    @Test
    public void aRecordOfAnotherDayStartsAfreshAndVivoPhonesCollectNothing() throws Exception {
        // A record dated two days back with count 5 belongs to another day, so the cap is reset
        // and an upload goes through.
        app.getSharedPreferences("union_app_state", Context.MODE_PRIVATE).edit().putString("logUploadRecord",
                "{\"day\":" + (System.currentTimeMillis() - 2 * 86400000L) + ",\"count\":5}").commit();
        LOG.setLog(app);
        LogUploadManager.clearLogsAndUpload(true, app);
        waitFor(() -> uploads().size() == 1);

        // Once LOG is set up again under this manufacturer string, nothing is collected or
        // uploaded, and the upload count stays at 1.
        ShadowBuild.setManufacturer("vivo");
        LOG.setLog(app);
        LOG.d("UnionManager", "on a vivo phone");
        LogUploadManager.clearLogsAndUpload(true, app);
        Thread.sleep(100);
        idle();
        assertEquals(1, uploads().size());
    }

    @Test
    public void fileLoggerWritesItsFile() throws Exception {
        LOG.setLog(app);
        LOG.i("LogTest", "a line");
        File dir = new File(app.getExternalFilesDir(null), "vivounion");
        // The file is written asynchronously, so the test waits until the directory holds a single
        // file with content.
        waitFor(() -> dir.list() != null && dir.list().length == 1 && new File(dir, dir.list()[0]).length() > 0);
        String text = new String(Files.readAllBytes(new File(dir, dir.list()[0]).toPath()), StandardCharsets.UTF_8);
        // The header lines (manufacturer, packageName) come first, and the log line comes last in
        // the same " I/Tag: message" form the uploads use.
        assertTrue(text, text.startsWith("manufacturer: ") && text.contains("packageName: " + app.getPackageName()));
        assertTrue(text, text.endsWith(" I/LogTest: a line\n"));
    }
}
