package com.ae.i.k.t.a.express;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * Wraps a TTFullScreenVideoAd with the provider id and ad type its events are reported under.
 */
public class FullScreenVideoAdWrapper extends AdWrapperBase<TTFullScreenVideoAd> implements TTFullScreenVideoAd {
    /**
     * Keeps the ad, provider id and ad type unchanged; null is not rejected here.
     */
    public FullScreenVideoAdWrapper(TTFullScreenVideoAd instance, String providerId, int adType) {
        super(instance, providerId, adType);
    }
}
