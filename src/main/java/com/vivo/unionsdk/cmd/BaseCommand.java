package com.vivo.unionsdk.cmd;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A command the game hands to the host service: a code (see CommandClient) and string params,
 * sent as one JSON object.
 */
public abstract class BaseCommand {

    private final int code;
    /**
     * A later addParam or addParams with the same key replaces the earlier value. HashMap keeps no
     * order, so the JSON key order is not fixed.
     */
    private final Map<String, String> params = new HashMap<String, String>();

    public BaseCommand(int code) {
        this.code = code;
    }

    /**
     * Runs the command in this process. CommandClient calls it when no host link exists; the
     * commands here have no local work by default.
     */
    protected void doExec(Context context, String fromPackageName) {
    }

    protected void addParams(Map<String, String> params) {
        // A null map adds nothing; otherwise its keys overwrite any already set.
        if (params != null) {
            this.params.putAll(params);
        }
    }

    protected void addParam(String key, String value) {
        params.put(key, value);
    }

    public int getCode() {
        return code;
    }

    /** The params as the JSON text handed to IRemoteService.doCommand. */
    public String getData() {
        return new JSONObject(params).toString();
    }

    @Override
    public String toString() {
        // Used in logs, e.g. "GameVibrateCommand(10015)".
        return getClass().getSimpleName() + "(" + code + ")";
    }
}
