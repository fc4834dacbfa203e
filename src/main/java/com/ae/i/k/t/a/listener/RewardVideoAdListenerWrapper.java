/*
 * Wraps the SDK reward video load listener, reporting each load through ReportUtil and handing the
 * caller RewardVideoAdWrapper objects. Error and cache callbacks are forwarded without a report.
 */
package com.ae.i.k.t.a.listener;

import com.ae.i.k.t.a.express.RewardVideoAdWrapper;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.vivo.mobilead.util.ReportUtil;

public class RewardVideoAdListenerWrapper extends AdListenerBase implements TTAdNative.RewardVideoAdListener {
    private TTAdNative.RewardVideoAdListener listener;

    public RewardVideoAdListenerWrapper(TTAdNative.RewardVideoAdListener listener, String providerId, int adType) {
        super(providerId, adType);
        this.listener = listener;
    }

    @Override
    public void onError(int code, String msg) {
        if(listener != null){
            listener.onError(code, msg);
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        // Reported before the listener check, so the response is counted even when nobody is
        // listening.
        ReportUtil.reportTTAdResponse(providerId, adType);
        if(listener != null){
            // A null ad stays null rather than being wrapped.
            listener.onRewardVideoAdLoad(ttRewardVideoAd == null ? null : new RewardVideoAdWrapper(ttRewardVideoAd, providerId, adType));
        }
    }

    @Override
    public void onRewardVideoCached() {
        if(listener != null){
            listener.onRewardVideoCached();
        }
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
        if(listener != null){
            // Makes a second wrapper for the cached ad, separate from the one passed at load, so
            // identity checks between the two fail.
            listener.onRewardVideoCached(ttRewardVideoAd == null ? null : new RewardVideoAdWrapper(ttRewardVideoAd, providerId, adType));
        }
    }
}
