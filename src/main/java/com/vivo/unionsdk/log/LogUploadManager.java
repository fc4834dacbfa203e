/*
 * Collects selected log messages in a bounded in-memory queue and sends them as a report. Three
 * tag lists decide which tags are kept; they are filled from comma-separated strings in
 * AppStateStore, with built-in defaults, and handleLog routes each message by its tag.
 * initLogQueue creates the queue, and the flush, reset and clear methods upload its contents with
 * a scene number and empty it. Uploads are limited per day by a record persisted in AppStateStore.
 * The uploadEnabled flag, refreshed by each init method, gates both collection and upload.
 */
package com.vivo.unionsdk.log;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.AppStateStore;
import com.vivo.unionsdk.report.ReportHelper;
import com.vivo.unionsdk.utils.Helpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class LogUploadManager {
    private static final List<String> loginTags = new CopyOnWriteArrayList<>();
    private static final List<String> commonTags = new CopyOnWriteArrayList<>();
    private static final List<String> payTags = new CopyOnWriteArrayList<>();
    /**
     * Null until initLogQueue runs, and until then every offer and upload is skipped. Each call
     * replaces it, dropping the messages it held.
     */
    private static LimitedQueue<String> logQueue = null;
    private static UploadRecord uploadRecord;
    private static final AtomicBoolean uploadEnabled = new AtomicBoolean(true);

    /**
     * Reads the capacity from the stored "logLimitNumber" string, "200" when missing. A parse
     * failure also gives 200, so "abc" yields 200 while "0" yields a queue that keeps nothing.
     */
    private static int getLogLimit(Context ctx) {
        try {
            return Integer.parseInt(AppStateStore.getInstance(ctx).getString("logLimitNumber", "200"));
        } catch (Throwable e) {
            return 200;
        }
    }

    /**
     * True only when the stored switch parses as true and Helpers.isVivoMobile returns false.
     * Boolean.parseBoolean treats anything but "true", ignoring case, as false, and any exception
     * also gives false.
     */
    private static boolean isUploadEnabled(Context ctx) {
        try {
            return Boolean.parseBoolean(AppStateStore.getInstance(ctx).getString("logUploadSwitch", "true")) && !Helpers.isVivoMobile();
        } catch (Throwable th) {
            return false;
        }
    }

    private static void refreshUploadEnabled(Context ctx) {
        uploadEnabled.set(isUploadEnabled(ctx));
    }

    private static void refreshCommonTags(Context ctx) {
        commonTags.clear();
        // Splits on commas without trimming, so a stored "A, B" gives the tag " B", which a tag of
        // B will not match.
        commonTags.addAll(Arrays.asList(AppStateStore.getInstance(ctx).getString("commonLogTags", "UnionActivity,SdkInitManager,ClientLoader,CookieShareManager,WebManager,UnionManager,SdkToApkInvoker").split(",")));
    }

    /**
     * Replaces the login tags but fills the common tags only when they are empty. A stored change
     * to the common list therefore takes effect only after something clears it.
     */
    public static void initLoginTags(Context ctx) {
        try {
            refreshUploadEnabled(ctx);
            if (!uploadEnabled.get()) {
                return;
            }
            loginTags.clear();
            loginTags.addAll(Arrays.asList(AppStateStore.getInstance(ctx).getString("loginLogTags", "WebManager,WebActivity,VivoAccountCallbackWrap").split(",")));
            if (commonTags.size() == 0) {
                refreshCommonTags(ctx);
            }
        } catch (Throwable th) {
        }
    }

    public static void initCommonTags(Context ctx) {
        try {
            refreshUploadEnabled(ctx);
            if (!uploadEnabled.get() || ctx == null) {
                return;
            }
            if (commonTags.size() == 0) {
                refreshCommonTags(ctx);
            }
        } catch (Throwable th) {
        }
    }

    public static void initPayTags(Context ctx) {
        try {
            refreshUploadEnabled(ctx);
            if (uploadEnabled.get() && ctx != null) {
                payTags.clear();
                payTags.addAll(Arrays.asList(AppStateStore.getInstance(ctx).getString("payLogTags", "WebManager,WebActivity,PayManager,VivoPayCallbackWrapper").split(",")));
                if (commonTags.size() == 0) {
                    refreshCommonTags(ctx);
                }
            }
        } catch (Throwable th) {
        }
    }

    public static void initLogQueue(Context ctx) {
        try {
            refreshUploadEnabled(ctx);
            logQueue = new LimitedQueue<>(getLogLimit(ctx));
            if (commonTags.size() == 0) {
                refreshCommonTags(ctx);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the pay and common tags even when uploading is disabled, and always empties the
     * queue.
     */
    public static void resetLogs(boolean upload, Context ctx) {
        try {
            payTags.clear();
            commonTags.clear();
            // Uploads before clearing, so the current queue contents are sent with scene 2, when
            // uploading is enabled.
            if (upload && uploadEnabled.get()) {
                uploadLogsNow(ctx, 2);
            }
            LimitedQueue<String> lq = logQueue;
            if (lq != null) {
                lq.clear();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uploads with scene 0. The queue is emptied only when an upload was requested, so with upload
     * false the collected messages stay for a later call.
     */
    public static void flushLogs(boolean upload, Context ctx) {
        try {
            commonTags.clear();
            if (!uploadEnabled.get()) {
                return;
            }
            if (upload) {
                uploadLogsNow(ctx, 0);
                LimitedQueue<String> lq = logQueue;
                if (lq != null) {
                    lq.clear();
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Uploads with scene 1. When uploading is enabled, the queue is emptied whether or not upload
     * is true; when disabled, it is left as is.
     */
    public static void clearLogsAndUpload(boolean upload, Context ctx) {
        try {
            loginTags.clear();
            commonTags.clear();
            if (!uploadEnabled.get()) {
                return;
            }
            if (upload) {
                uploadLogsNow(ctx, 1);
            }
            LimitedQueue<String> lq = logQueue;
            if (lq != null) {
                lq.clear();
            }
        } catch (Exception e) {
        }
    }

    private static void offerPayLog(String tag, String msg) {
        if (payTags.size() == 0) {
            return;
        }
        if (payTags.contains(tag)) {
            LimitedQueue<String> lq = logQueue;
            if (lq != null) {
                lq.offer(msg);
            }
        }
    }

    /**
     * Example: a stored record has day D and count 5. A call within 24 hours of D returns without
     * sending, while a later call starts a fresh record with count 0 and sends. The count is
     * stored only after sendReport returns, and any failure clears the queue.
     */
    private static void uploadLogs(Context ctx, int reason) {
        try {
            if (logQueue != null) {
                if (uploadRecord == null) {
                    uploadRecord = UploadRecord.fromJson(AppStateStore.getInstance(ctx).getUploadRecord());
                }
                // At most 5 uploads per day; start a new record once a day has passed.
                if (uploadRecord == null || System.currentTimeMillis() - uploadRecord.day > 86400000L) {
                    uploadRecord = new UploadRecord();
                    uploadRecord.day = System.currentTimeMillis();
                    uploadRecord.count = 0;
                }
                if (uploadRecord != null && uploadRecord.count >= 5) {
                    return;
                }
                HashMap<String, String> report = new HashMap<>();
                report.put("key", "439");
                // The queue's inherited toString joins the messages in queue order, as in "[m1,
                // m2]".
                report.put("logs_upload", logQueue.toString());
                report.put("log_scene", String.valueOf(reason));
                ReportHelper.sendReport(report, ctx);
                if (uploadRecord != null) {
                    uploadRecord.count++;
                    AppStateStore.getInstance(ctx).setUploadRecord(UploadRecord.toJson(uploadRecord));
                }
            }
        } catch (Throwable th) {
            logQueue.clear();
        }
    }

    private static void uploadLogsNow(Context ctx, int reason) {
        uploadLogs(ctx, reason);
    }

    private static void offerLoginLog(String tag, String msg) {
        if (loginTags.size() == 0) {
            return;
        }
        if (loginTags.contains(tag)) {
            LimitedQueue<String> lq = logQueue;
            if (lq != null) {
                lq.offer(msg);
            }
        }
    }

    /**
     * A tag in the common list is queued once through that branch and nothing else. Any other tag
     * is offered once for a login-tag match and once more for a pay-tag match, so a tag in both
     * lists is queued twice. Any exception turns collection off until an init method refreshes the
     * flag.
     */
    public static void handleLog(String tag, String msg) {
        try {
            if (!uploadEnabled.get()) {
                return;
            }
            if (commonTags.contains(tag)) {
                LimitedQueue<String> lq = logQueue;
                if (lq != null) {
                    lq.offer(msg);
                    return;
                }
                return;
            }
            offerLoginLog(tag, msg);
            offerPayLog(tag, msg);
        } catch (Throwable th) {
            uploadEnabled.set(false);
        }
    }

    /**
     * day is the start, in milliseconds, of the current 24-hour window, and count is the number of
     * uploads sent in it. It is stored as JSON under "day" and "count". fromJson returns null for
     * empty or unreadable text, which makes uploadLogs start a new window.
     */
    private static class UploadRecord {
        public long day;
        public int count;

        public static UploadRecord fromJson(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                UploadRecord record = new UploadRecord();
                JSONObject obj = new JSONObject(json);
                record.day = obj.getLong("day");
                record.count = obj.getInt("count");
                return record;
            } catch (Exception e) {
                return null;
            }
        }

        public static String toJson(UploadRecord rec) {
            if (rec == null) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("day", rec.day);
                obj.put("count", rec.count);
                return obj.toString();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
