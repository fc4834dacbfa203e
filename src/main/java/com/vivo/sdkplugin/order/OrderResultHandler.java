package com.vivo.sdkplugin.order;

import android.content.Context;

import com.vivo.sdkplugin.missorder.MissOrderClient;
import com.vivo.unionsdk.open.MissOrderEventHandler;

import java.util.Collections;
import java.util.List;

/**
 * The local client's order queries: the same order service as {@link MissOrderClient}, with the
 * game's app id.
 */
public class OrderResultHandler extends MissOrderClient {

    public OrderResultHandler(Context context, MissOrderEventHandler handler) {
        super(context, handler);
    }

    /**
     * Like queryOrder, but appId is sent whenever it is not empty.
     */
    public void queryOrder(String cpOrderNo, String appId) {
        query(appId, Collections.singletonList(cpOrderNo), false);
    }

    /**
     * Reports the orders as delivered and hands back their state.
     */
    public void reportOrders(List<String> cpOrderNos, String appId) {
        query(appId, cpOrderNos, true);
    }

    /**
     * True only for orders that some answer to this instance has returned.
     */
    public boolean checkOrderResults(List<String> cpOrderNos) {
        return checkOrders(cpOrderNos);
    }
}
