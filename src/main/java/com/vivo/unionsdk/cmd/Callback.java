package com.vivo.unionsdk.cmd;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the host's reply to a command, registered in CommandClient under the reply's code.
 */
public abstract class Callback {

    private final int code;
    /**
     * Replaced as a whole for each reply, so a value from an earlier reply never leaks into the
     * next.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public Callback(int code) {
        this.code = code;
    }

    /**
     * @param isAlive true when the reply came from the host, false when CommandClient answers
     *                locally because no host link exists (the params are then empty)
     */
    protected abstract void doExec(Context context, boolean isAlive);

    protected String getParam(String key) {
        // Null for a missing key, and for a key the host sent as JSON null.
        return params.get(key);
    }

    int getCode() {
        return code;
    }

    void setParams(Map<String, String> params) {
        // Kept as passed, without a copy.
        this.params = params;
    }
}
