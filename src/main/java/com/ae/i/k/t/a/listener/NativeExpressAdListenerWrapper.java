/*
 * Wraps the SDK native express load listener so that each load is reported through ReportUtil and
 * each ad reaches the caller as a NativeExpressAdWrapper. Each of those wrappers installs its own
 * reporting interaction listener on the ad.
 */
package com.ae.i.k.t.a.listener;

import com.ae.i.k.t.a.express.NativeExpressAdWrapper;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.vivo.mobilead.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAdListenerWrapper extends AdListenerBase implements TTAdNative.NativeExpressAdListener {
    private TTAdNative.NativeExpressAdListener listener;

    public NativeExpressAdListenerWrapper(TTAdNative.NativeExpressAdListener listener, String providerId, int adType) {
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
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // The response is reported before any wrapping and even when no listener is set.
        ReportUtil.reportTTAdResponse(providerId, adType);
        // Null or empty input becomes an empty list; a null entry is kept as null so indexes match
        // the SDK's list.
        List<TTNativeExpressAd> result = new ArrayList<>();
        if(list != null && !list.isEmpty()){
            for (TTNativeExpressAd ad : list) {
                result.add(ad == null ? null : new NativeExpressAdWrapper(ad, providerId, adType));
            }
        }
        if(listener != null){
            listener.onNativeExpressAdLoad(result);
        }
    }
}
