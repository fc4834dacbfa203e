package com.ae.i.k.t.a.listener;

/**
 * Base of the load listener wrappers: the provider id and ad type that responses are reported
 * under and loaded ads are wrapped with.
 */
public class AdListenerBase {
    protected String providerId;
    protected int adType;

    /**
     * The id and type are kept as given; an empty or null id is not checked.
     */
    public AdListenerBase(String providerId, int adType) {
        this.providerId = providerId;
        this.adType = adType;
    }
}
