package com.vivo.unionsdk.open;

import java.util.List;

/**
 * Receives the orders the union order service returns for a miss-order query or report.
 */
public interface MissOrderEventHandler {
    /**
     * A single call receives the whole list returned by one query or report.
     */
    void process(List<OrderResultInfo> orderResultInfos);
}
