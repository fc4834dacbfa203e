/*
 * Describes one plugin build, ordered by versionCode alone, with a flat JSON form for storage;
 * fromJson reads back the same seven keys that toJson writes.
 */
package com.vivo.unionsdk.m.d;

import org.json.JSONObject;

public class VersionInfo implements Comparable<VersionInfo> {
    public String versionName;
    public int versionCode;
    public int apiVersion;
    public String apkPath;

    public String digest;

    public boolean hasInstalled;
    public int from;


    /**
     * A null argument counts as older, so any version beats an unset latest. Otherwise the sign of
     * the versionCode difference decides, e.g. 4920 against 4900 gives 20.
     */
    @Override
    public int compareTo(VersionInfo o) {
        if (o == null) {
            return 1;
        }

        return versionCode - o.versionCode;
    }

    /**
     * Returns an empty string if any put fails, including when info is null.
     */
    public static String toJson(VersionInfo info) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("versionName", info.versionName);
            jsonObject.put("versionCode", info.versionCode);
            jsonObject.put("apiVersion", info.apiVersion);
            jsonObject.put("apkPath", info.apkPath);
            jsonObject.put("digest", info.digest);
            jsonObject.put("from", info.from);
            jsonObject.put("hasInstalled", info.hasInstalled);
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Every key is required: a missing key, a wrong type or malformed text makes it return null
     * instead of throwing.
     */
    public static VersionInfo fromJson(String jsonString) {

        try {
            VersionInfo versionInfo = new VersionInfo();
            JSONObject jsonObject = new JSONObject(jsonString);
            versionInfo.versionName = jsonObject.getString("versionName");
            versionInfo.versionCode = jsonObject.getInt("versionCode");
            versionInfo.apiVersion = jsonObject.getInt("apiVersion");
            versionInfo.apkPath = jsonObject.getString("apkPath");
            versionInfo.digest = jsonObject.getString("digest");
            versionInfo.from = jsonObject.getInt("from");
            versionInfo.hasInstalled = jsonObject.getBoolean("hasInstalled");
            return versionInfo;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "VersionInfo{" + VersionInfo.toJson(this) + '}';
    }
}
