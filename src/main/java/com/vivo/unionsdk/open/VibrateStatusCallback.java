package com.vivo.unionsdk.open;

/**
 * Receives the vibrate status: 1 not ready, 2 not supported, else the host's answer.
 */
public interface VibrateStatusCallback {
    /**
     * Status 1 or 2 comes from the SDK itself; any other value is the host's.
     */
    void onReceivedVibrateStatus(int status);
}
