package com.vivo.unionsdk.utils;

import android.content.Context;
import android.util.Log;

import com.vivo.unionsdk.log.FileLogger;
import com.vivo.unionsdk.log.LogUploadManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's logger. Each line goes to logcat under its own tag, to FileLogger (written once
 * setLog has started it) and, formatted, to LogUploadManager.handleLog, which keeps the lines whose
 * tag is in its upload lists.
 */
public class LOG {
    /** Used for log times and log file names; guarded by itself. */
    public static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    private static volatile String prefix = "";

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable th) {
        Log.d(tag, prefix + msg, th);
        FileLogger.debug(tag, msg, th);
        LogUploadManager.handleLog(tag, formatLog("D", tag, msg, th));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, prefix + msg);
        FileLogger.info(tag, msg, null);
        LogUploadManager.handleLog(tag, formatLog("I", tag, msg, null));
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable th) {
        Log.w(tag, prefix + msg, th);
        FileLogger.warn(tag, msg, th);
        LogUploadManager.handleLog(tag, formatLog("W", tag, msg, th));
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable th) {
        Log.e(tag, prefix + msg, th);
        FileLogger.error(tag, msg, th);
        LogUploadManager.handleLog(tag, formatLog("E", tag, msg, th));
    }

    /**
     * Marks every later logcat line with the invoker mode, e.g. "[SDKTOAPK] ".
     */
    public static void init(LogPrefix logPrefix) {
        prefix = "[" + logPrefix.name() + "] ";
    }

    /**
     * Starts collecting: a fresh upload queue in LogUploadManager and a new log file in FileLogger.
     */
    public static void setLog(Context context) {
        LogUploadManager.initLogQueue(context);
        FileLogger.initLogFile();
    }

    /**
     * One record: "time level/tag: msg", a line break, then the stack trace if any.
     */
    public static String formatLog(String level, String tag, String msg, Throwable th) {
        String time;
        synchronized (sDateFormat) {
            time = sDateFormat.format(new Date());
        }
        StringBuilder sb = new StringBuilder();
        sb.append(time).append(' ').append(level).append('/').append(tag).append(": ").append(msg).append('\n');
        if (th != null) {
            sb.append(Log.getStackTraceString(th));
        }
        return sb.toString();
    }

    public enum LogPrefix {
        SDKTOAPK
    }
}
