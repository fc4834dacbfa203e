package com.ae.i.k.t.a.express;

import com.bytedance.sdk.openadsdk.TTNativeAd;

/**
 * Wraps a TTNativeAd with the provider id and ad type its events are reported under.
 */
public class NativeAdWrapper extends AdWrapperBase<TTNativeAd> implements TTNativeAd {
    /**
     * Keeps the ad, provider id and ad type unchanged; none is checked.
     */
    public NativeAdWrapper(TTNativeAd instance, String providerId, int adType) {
        super(instance, providerId, adType);
    }
}
