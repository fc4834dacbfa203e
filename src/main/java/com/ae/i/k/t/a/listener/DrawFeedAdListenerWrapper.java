/*
 * Wraps the SDK draw feed load listener so that each load is reported through ReportUtil and each
 * loaded ad reaches the caller as a DrawFeedAdWrapper with the same provider id and ad type.
 */
package com.ae.i.k.t.a.listener;

import com.ae.i.k.t.a.express.DrawFeedAdWrapper;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.vivo.mobilead.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

public class DrawFeedAdListenerWrapper extends AdListenerBase implements TTAdNative.DrawFeedAdListener {
    private TTAdNative.DrawFeedAdListener listener;

    public DrawFeedAdListenerWrapper(TTAdNative.DrawFeedAdListener listener, String providerId, int adType) {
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
    public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
        // Reported first, even for an empty list or when no listener is set; errors are not
        // reported.
        ReportUtil.reportTTAdResponse(providerId, adType);

        // Always a fresh list: null or empty input gives an empty list, and a null entry stays
        // null at its index.
        List<TTDrawFeedAd> result = new ArrayList<>();
        if(list != null && !list.isEmpty()){
            for (TTDrawFeedAd ad: list ) {
                result.add( ad == null ? null : new DrawFeedAdWrapper(ad, providerId, adType));
            }
        }

        if(listener != null){
            listener.onDrawFeedAdLoad(result);
        }
    }
}
