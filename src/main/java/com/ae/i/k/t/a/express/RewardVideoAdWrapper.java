package com.ae.i.k.t.a.express;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Wraps a TTRewardVideoAd with the provider id and ad type its events are reported under.
 */
public class RewardVideoAdWrapper extends AdWrapperBase<TTRewardVideoAd> implements TTRewardVideoAd {
    /**
     * Keeps the ad, provider id and ad type unchanged; null is not rejected here.
     */
    public RewardVideoAdWrapper(TTRewardVideoAd instance, String providerId, int adType) {
        super(instance, providerId, adType);
    }
}
