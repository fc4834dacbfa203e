package com.ae.i.k.t.a.express;

/**
 * Holds the caller's listener an adapter forwards to (null until one is set), with the position id
 * and ad type the adapter reports under.
 */
public class ListenerHolder<L> {
    protected String posId;
    protected int adType;
    protected L listener;

    public ListenerHolder(String posId, int adType) {
        this.posId = posId;
        this.adType = adType;
    }

    /**
     * Replaces any earlier listener; passing null leaves the adapter with no listener to forward
     * to.
     */
    public void setListener(L listener) {
        this.listener = listener;
    }
}
