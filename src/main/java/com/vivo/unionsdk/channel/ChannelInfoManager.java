package com.vivo.unionsdk.channel;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.utils.LOG;

/**
 * The game's distribution channel, read once from the application meta-data "union_channel"
 * through the SDK's top activity; "" while it cannot be read yet or the game declares none.
 */
public class ChannelInfoManager {
    /**
     * Null until read once, then the value or an empty string; it is never reloaded.
     */
    private volatile String channelInfo;

    private static class Holder {
        private static final ChannelInfoManager INSTANCE = new ChannelInfoManager();
    }

    public static ChannelInfoManager getInstance() {
        return Holder.INSTANCE;
    }

    public String getChannelInfo() {
        if (channelInfo == null) {
            loadChannelInfo();
        }
        return channelInfo == null ? "" : channelInfo;
    }

    /**
     * Does nothing once loaded, or while there is no top activity to read from.
     */
    public void loadChannelInfo() {
        if (channelInfo != null) {
            return;
        }
        Activity activity = UnionManager.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get("union_channel");
            // A non-string value, such as a number, is stored as its text.
            channelInfo = value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            LOG.e("ChannelInfoManager", "loadChannelInfo failed", e);
        }
    }
}
