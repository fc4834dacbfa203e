package com.vivo.unionsdk.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.utils.LOG;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Fetches shortcut icons; called on the shortcut loader's worker thread.
 */
public class ShortcutBuilder {

    /**
     * Returns null for an empty url or when the icon cannot be fetched or decoded, so the caller
     * falls back to its default icon.
     */
    public Bitmap buildIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // A failed connect or read throws and ends in the catch below, giving null.
            HttpURLConnection conn = HttpRequest.connect(url, null, null);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, which the caller also
                // treats as no icon.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs whether decoding returned or threw, so the connection is released either
                // way.
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            LOG.e("ShortcutBuilder", "buildIcon failed: " + url, e);
            return null;
        }
    }
}
