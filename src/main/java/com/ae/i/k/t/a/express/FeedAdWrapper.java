package com.ae.i.k.t.a.express;

import com.bytedance.sdk.openadsdk.TTFeedAd;

/**
 * Wraps a TTFeedAd with the provider id and ad type its events are reported under.
 */
public class FeedAdWrapper extends AdWrapperBase<TTFeedAd> implements TTFeedAd {
    /**
     * Keeps the ad, provider id and ad type exactly as passed.
     */
    public FeedAdWrapper(TTFeedAd instance, String providerId, int adType) {
        super(instance, providerId, adType);
    }
}
