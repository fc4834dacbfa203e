/*
 * Writes log records to a dated text file in a "vivounion" folder under the app's external files
 * directory. The public level methods only post a task to one background HandlerThread, and
 * writeRecord runs there. As a result the stream, writer and openFileName are touched on that
 * single thread. initLogFile must run first: it starts the thread, creates the handler and sets
 * the file name, and until then every post fails silently and the record is lost. A new file gets
 * a device and app header before its first record.
 */
package com.vivo.unionsdk.log;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.unionsdk.dynamic.client.internal.HostContextHolder;
import com.vivo.unionsdk.dynamic.client.internal.HostEnvironment;
import com.vivo.unionsdk.report.ReportSender;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public class FileLogger {
    /**
     * Set by initLogFile and read on the log thread. The AtomicReference makes a newly set name
     * visible across those threads.
     */
    private static final AtomicReference<String> fileName = new AtomicReference<>();
    private static final HandlerThread logThread = new HandlerThread("V_UnionLogThread");
    private static Handler logHandler = null;
    private static FileOutputStream fileStream = null;
    private static BufferedWriter fileWriter = null;
    private static String openFileName = null;

    public static void error(String tag, String msg, final Throwable th) {
        postWrite("E", tag, msg, th);
    }

    public static void info(String tag, String msg, final Throwable th) {
        postWrite("I", tag, msg, th);
    }

    /**
     * Calling it again reuses the running thread and handler and only replaces the file name. The
     * next record then switches files if the formatted time differs.
     */
    public static void initLogFile() {
        try {
            if (!logThread.isAlive()) {
                logThread.start();
            }
            if (logHandler == null) {
                logHandler = new Handler(logThread.getLooper());
            }
            fileName.set("log_vivounion_" + LOG.sDateFormat.format(Long.valueOf(System.currentTimeMillis())) + ".txt");
        } catch (Throwable e) {
        }
    }

    /**
     * Records are written in post order because the handler's looper runs tasks one at a time. If
     * logHandler is still null, the post throws and the exception is swallowed.
     */
    private static void postWrite(final String level, final String tag, final String msg, final Throwable th) {
        try {
            logHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeRecord(level, tag, msg, th);
                    } catch (Throwable th) {
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * Returns without writing when no file name is set, there is no host context, or external
     * storage gives no directory.
     */
    private static void writeRecord(String level, String tag, String msg, Throwable th) {
        if (TextUtils.isEmpty(fileName.get())) {
            return;
        }
        Context ctx = HostContextHolder.getContext();
        if (ctx == null) {
            return;
        }
        File baseDir = ctx.getExternalFilesDir(null);
        if (baseDir == null) {
            return;
        }
        File path = new File(baseDir, "vivounion");
        if (!path.exists()) {
            path.mkdirs();
        }
        try {
            File logFile = new File(path, fileName.get());
            // Checked before the stream is opened, because opening in append mode creates the file
            // and would hide that it is new.
            boolean noFile = !logFile.exists();
            // The stream is opened once per file name and then kept open; a new name from
            // initLogFile closes it and opens the new file.
            if (!logFile.getName().equals(openFileName)) {
                if (fileWriter != null) {
                    fileWriter.close();
                }
                fileStream = new FileOutputStream(logFile, true);
                fileWriter = new BufferedWriter(new OutputStreamWriter(fileStream));
                openFileName = logFile.getName();
            }
            // Header failures are swallowed so the record itself is still written.
            if (noFile) {
                try {
                    writeHeader(ctx, fileWriter);
                    fileWriter.write("\n");
                } catch (Throwable e) {
                }
            }
            // Flushed after each record, so no record stays in memory.
            fileWriter.write(LOG.formatLog(level, tag, msg, th));
            fileWriter.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void debug(String tag, String msg, final Throwable th) {
        postWrite("D", tag, msg, th);
    }

    /**
     * The last header line has no newline; the caller adds it. Any exception is rethrown to the
     * inner catch in writeRecord.
     */
    private static void writeHeader(Context context, BufferedWriter fw) {
        String userId;
        try {
            userId = ReportSender.getInstance(context).getUserId();
            String productName = Device.getProductName();
            fw.write("manufacturer: " + Build.MANUFACTURER + "\n");
            fw.write("productName: " + productName + "\n");
            fw.write("packageName: " + context.getPackageName() + "\n");
            fw.write("gameVersionCode: " + Helpers.getAppVersionCode(context, context.getPackageName()) + "\n");
            fw.write("gameVersionName: " + Helpers.getAppVersionName(context, context.getPackageName()) + "\n");
            fw.write("userId: " + userId + "\n");
            fw.write("hostVersion: " + HostEnvironment.getInstance().getHostVersion() + "\n");
            fw.write("currentVersion: 4.9.2.0\n");
            fw.write("currentTime: " + LOG.sDateFormat.format(new Date()));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static void warn(String tag, String msg, final Throwable th) {
        postWrite("W", tag, msg, th);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
