package com.vivo.unionsdk.open;

/**
 * Receives a sign result: -3 invalid sign info, -1 no access, else the host's code.
 */
public interface SignPayResultCallback {
    /**
     * resultCode follows the codes above; agreementNo is handed back with it.
     */
    void onSignPayResult(int resultCode, String agreementNo);
}
