package com.vivo.unionsdk.open;

/**
 * Answers a dynamic-shortcuts request with its status: 1 added, negative codes for the reasons it
 * was not.
 */
public interface DynamicShortcutsCallback {
    /**
     * Only 1 means added; every other value gives a reason it was not.
     */
    void onDynamicShortcutsStatus(int status);
}
