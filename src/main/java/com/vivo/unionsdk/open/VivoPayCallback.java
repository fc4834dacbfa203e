package com.vivo.unionsdk.open;

/**
 * Receives a pay result: 0 success, -1 cancel or refused, -100 unknown (host gone), else the
 * host's failure code.
 */
public interface VivoPayCallback {
    /**
     * resultCode follows the codes above; orderResultInfo describes the order it applies to.
     */
    void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo);
}
