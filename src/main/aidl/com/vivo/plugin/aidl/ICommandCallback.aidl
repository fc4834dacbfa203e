package com.vivo.plugin.aidl;

/** Commands the host service sends to the game: a command code and its JSON params. */
oneway interface ICommandCallback {
    void doCommandCallback(int code, String data);
}
