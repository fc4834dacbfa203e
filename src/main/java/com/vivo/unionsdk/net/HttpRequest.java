/*
 * Runs HTTP calls with HttpURLConnection on a worker thread and answers listeners on that same
 * thread. request and post go through load: the params are form-encoded at once, then on the
 * worker connect opens the call, the body is read as UTF-8 text and given to the ResponseParser,
 * and the listener gets either the result or a DataLoadError. download shares connect but gives
 * the listener the open stream and repeats the connect on IO failure. connect is the one place
 * that sets timeouts, headers and the POST body and turns a non-2xx status into an IOException.
 */
package com.vivo.unionsdk.net;

import com.vivo.unionsdk.s.DownloadListener;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HttpURLConnection requests run on a worker thread; listeners are answered on that thread.
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each may wait up to 15
     * seconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GET with the params as the query string.
     */
    public static void request(String url, Map<String, String> params, DataLoadListener listener,
                               ResponseParser parser) {
        load(url, params, false, listener, parser);
    }

    /**
     * POST with the params as a url-encoded form body.
     */
    public static void post(String url, Map<String, String> params, DataLoadListener listener,
                            ResponseParser parser) {
        load(url, params, true, listener, parser);
    }

    /**
     * GETs the url (params as the query, headers as request properties, both may be null) and hands
     * the open body stream to the listener, trying up to attempts times before it fails.
     */
    public static void download(final String url, final int attempts, Map<String, String> params,
                                final DownloadListener listener, final Map<String, String> headers) {
        // Built once before the loop, so every attempt asks for the same URL; with null or empty
        // params withQuery leaves the url unchanged.
        final String fullUrl = withQuery(url, encode(params));
        ThreadUtils.runOnWorkerThread(new SafetyTask() {
            @Override
            public void doTask() {
                IOException last = null;
                // Math.max makes attempts of 0 or less still try once; attempts 3 allows up to
                // three connects before the failure callback.
                for (int i = 0; i < Math.max(1, attempts); i++) {
                    HttpURLConnection conn = null;
                    InputStream in;
                    try {
                        conn = connect(fullUrl, null, headers);
                        in = conn.getInputStream();
                    } catch (IOException e) {
                        // Only the latest failure is kept, so the final error carries the cause of
                        // the last attempt.
                        last = e;
                        // conn is still null when openConnection or connect itself threw;
                        // otherwise getInputStream failed on an open connection that must be
                        // dropped before retrying.
                        if (conn != null) {
                            conn.disconnect();
                        }
                        continue;
                    }
                    // The listener must read the stream during this call, since it is closed and
                    // the connection dropped as soon as the listener returns; an exception thrown
                    // by the listener is not caught here and is not retried.
                    try {
                        listener.onDownloadSucceeded(in);
                    } finally {
                        close(in);
                        conn.disconnect();
                    }
                    // One successful connect ends the task, so the failure callback below runs
                    // only when every attempt threw.
                    return;
                }
                LOG.e(TAG, "download failed: " + fullUrl, last);
                // Called only after all attempts failed, with the last IOException as the cause.
                listener.onDataLoadFailed(new DataLoadError("download failed: " + fullUrl, last));
            }
        });
    }

    /**
     * Opens a GET (or a form POST when postBody is not null) and checks for a 2xx status; the
     * caller reads and disconnects. Used directly by callers that are already on a worker thread.
     */
    public static HttpURLConnection connect(String url, String postBody, Map<String, String> headers)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Any non-null body, even an empty string, makes this a POST; null keeps the default GET.
        if (postBody != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                // The body must be written before getResponseCode, which sends the request and
                // reads the status.
                out.write(postBody.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        int status = conn.getResponseCode();
        // The caller never receives conn on this path, so it is disconnected here; a 404, for
        // example, throws, which load reports as a failure and download retries.
        if (status < 200 || status >= 300) {
            conn.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return conn;
    }

    private static void load(final String url, Map<String, String> params, final boolean post,
                             final DataLoadListener listener, final ResponseParser parser) {
        // The params are encoded now, so later changes by the caller do not reach the request.
        final String form = encode(params);
        ThreadUtils.runOnWorkerThread(new SafetyTask() {
            @Override
            public void doTask() {
                DataResult result;
                try {
                    // For POST the encoded form goes in the body, for GET it is appended to the
                    // URL.
                    HttpURLConnection conn = post ? connect(url, form, null)
                            : connect(withQuery(url, form), null, null);
                    String body;
                    try {
                        body = readText(conn.getInputStream());
                    } finally {
                        // Disconnects even when reading fails; readText has already closed the
                        // stream.
                        conn.disconnect();
                    }
                    // parse may throw DataLoadError for a refused result code, or JSONException
                    // for a bad body, which the second catch wraps.
                    result = parser.parse(body);
                } catch (DataLoadError e) {
                    listener.onDataLoadFailed(e);
                    return;
                } catch (Exception e) {
                    LOG.e(TAG, "request failed: " + url, e);
                    listener.onDataLoadFailed(new DataLoadError(String.valueOf(e), e));
                    return;
                }
                // Outside the try, so an exception from onDataLoadSucceeded is not turned into a
                // failure callback.
                listener.onDataLoadSucceeded(result);
            }
        });
    }

    /**
     * Pairs follow the map's iteration order; a null value is sent as an empty one, e.g. {a="x y",
     * b=null} gives "a=x+y&b=", and null params give "".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported.
        }
        return sb.toString();
    }

    private static String withQuery(String url, String query) {
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are gathered first and decoded once at the end, so a UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when a read fails.
            close(in);
        }
    }

    /**
     * Close errors are dropped, since the data was already read or the failure already reported.
     */
    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
