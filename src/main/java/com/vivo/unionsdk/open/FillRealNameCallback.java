package com.vivo.unionsdk.open;

/**
 * Receives 1 when the user filled in the real-name info, 2 when not.
 */
public interface FillRealNameCallback {
    /**
     * Only 1 means filled; 2 covers every case where the info was not filled.
     */
    void onRealNameStatus(int status);
}
