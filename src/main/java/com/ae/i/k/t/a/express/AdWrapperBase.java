package com.ae.i.k.t.a.express;

/**
 * Base of the ad wrappers: the wrapped ad, with the provider id and ad type its events are
 * reported under.
 */
public abstract class AdWrapperBase<T> {
    /**
     * The ad is kept as given, with no null check, and read directly by subclasses.
     */
    protected T ad;
    protected String providerId;
    protected int adType;

    public AdWrapperBase(T ad, String providerId, int adType) {
        this.ad = ad;
        this.providerId = providerId;
        this.adType = adType;
    }
}
