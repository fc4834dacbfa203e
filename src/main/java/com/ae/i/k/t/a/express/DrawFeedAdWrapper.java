package com.ae.i.k.t.a.express;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

/**
 * Wraps a TTDrawFeedAd with the provider id and ad type its events are reported under.
 */
public class DrawFeedAdWrapper extends AdWrapperBase<TTDrawFeedAd> implements TTDrawFeedAd {
    /**
     * Keeps the ad, provider id and ad type unchanged; none is checked.
     */
    public DrawFeedAdWrapper(TTDrawFeedAd instance, String providerId, int adType) {
        super(instance, providerId, adType);
    }
}
