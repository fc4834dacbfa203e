/*
 * Wraps the SDK full-screen video load listener so that a load is reported through ReportUtil and
 * the ad reaches the caller as a FullScreenVideoAdWrapper. Cache callbacks are forwarded without a
 * report.
 */
package com.ae.i.k.t.a.listener;

import com.ae.i.k.t.a.express.FullScreenVideoAdWrapper;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.vivo.mobilead.util.ReportUtil;

public class FullScreenVideoAdListenerWrapper extends AdListenerBase implements TTAdNative.FullScreenVideoAdListener {
    private TTAdNative.FullScreenVideoAdListener listener;

    public FullScreenVideoAdListenerWrapper(TTAdNative.FullScreenVideoAdListener listener, String providerId, int adType) {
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
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        // Reported before the null check on the listener, so it is counted even with no listener
        // set.
        ReportUtil.reportTTAdResponse(providerId, adType);
        if(listener != null){
            // A null ad is passed on as null instead of being wrapped.
            listener.onFullScreenVideoAdLoad(ttFullScreenVideoAd == null? null : new FullScreenVideoAdWrapper(ttFullScreenVideoAd, providerId, adType));
        }
    }

    @Override
    public void onFullScreenVideoCached() {
        if(listener != null){
            listener.onFullScreenVideoCached();
        }
    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
        if(listener != null){
            // Builds a new wrapper, distinct from the one given at load, so the two objects the
            // caller receives are not the same instance.
            listener.onFullScreenVideoCached(ttFullScreenVideoAd == null ? null : new FullScreenVideoAdWrapper(ttFullScreenVideoAd, providerId, adType));
        }
    }
}
