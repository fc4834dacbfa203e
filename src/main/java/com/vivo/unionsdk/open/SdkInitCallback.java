package com.vivo.unionsdk.open;

/**
 * The game's SDK init callback; handed to initSdk and kept by the client.
 */
public interface SdkInitCallback {
}
