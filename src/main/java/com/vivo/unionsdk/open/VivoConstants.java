package com.vivo.unionsdk.open;

/**
 * Holder for constant types the game passes to SDK calls.
 */
public class VivoConstants {

    /**
     * Pages the game can jump to with jumpTo.
     */
    public enum JumpType {
        FORUM, SECRETARY
    }
}
