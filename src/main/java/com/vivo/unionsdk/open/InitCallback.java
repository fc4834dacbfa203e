package com.vivo.unionsdk.open;

/**
 * The game's init callback; handed to initSdk and kept in {@link VivoConfigInfo}.
 */
public interface InitCallback {
}
