package com.vivo.unionsdk.utils;

import org.json.JSONObject;

/**
 * Null-safe reads from a JSONObject. A missing key gives null, false or -1.
 */
public class JsonParser {

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONObject(key);
    }

    /**
     * Accepts a JSON boolean or the strings "true" and "false".
     */
    public static boolean getBoolean(JSONObject obj, String key) {
        return obj != null && obj.optBoolean(key, false);
    }

    public static String getString(JSONObject obj, String key) {
        return obj == null || obj.isNull(key) ? null : obj.optString(key);
    }

    public static int getInt(JSONObject obj, String key) {
        return obj == null ? -1 : obj.optInt(key, -1);
    }

    public static long getLong(JSONObject obj, String key) {
        return obj == null ? -1L : obj.optLong(key, -1L);
    }
}
