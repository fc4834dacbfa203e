/*
 * Wraps the SDK native ad load listener, reporting each load through ReportUtil and passing the
 * caller NativeAdWrapper objects carrying the same provider id and ad type.
 */
package com.ae.i.k.t.a.listener;

import com.ae.i.k.t.a.express.NativeAdWrapper;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.vivo.mobilead.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

public class NativeAdListenerWrapper extends AdListenerBase implements TTAdNative.NativeAdListener {
    private TTAdNative.NativeAdListener listener;

    public NativeAdListenerWrapper(TTAdNative.NativeAdListener listener, String providerId, int adType) {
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
    public void onNativeAdLoad(List<TTNativeAd> list) {
        // Counted for every load callback, including an empty one; onError does not report.
        ReportUtil.reportTTAdResponse(providerId, adType);

        // A new list is always passed on: null or empty input yields an empty list, and a null
        // entry keeps its place as null.
        List<TTNativeAd> result = new ArrayList<>();
        if(list != null && !list.isEmpty()){
            for (TTNativeAd ad: list ) {
                result.add( ad == null ? null : new NativeAdWrapper(ad, providerId, adType));
            }
        }

        if(listener != null){
            listener.onNativeAdLoad(result);
        }

    }
}
