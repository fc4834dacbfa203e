package com.vivo.unionsdk.open;

/**
 * Receives the host's answer to a command sent with sendCommand, under the command's code.
 */
public interface VivoCallback {
    /**
     * code is the command's own code, so one callback can tell several commands apart.
     */
    void onCallbackResult(String code, String result, String message);
}
