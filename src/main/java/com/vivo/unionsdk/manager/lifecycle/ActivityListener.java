package com.vivo.unionsdk.manager.lifecycle;

/**
 * Told of each state change of the game's front activity; the states are ActivityTracker's.
 */
public interface ActivityListener {
    /**
     * Receives one of ActivityTracker's STATE_ values; when the last started activity stops,
     * STATE_STOP comes first, then STATE_BACKGROUND.
     */
    void onStateChanged(int state);
}
