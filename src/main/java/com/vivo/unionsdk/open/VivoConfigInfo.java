package com.vivo.unionsdk.open;

import com.vivo.unionsdk.utils.Helpers;

import java.util.Map;

/**
 * Init options taken from the params the game hands to initSdk: "appType" (0, 1 or 2; -1 when not
 * given) and "selfCheck" ("false" turns the self-test off).
 */
public class VivoConfigInfo {
    private int appType = -1;
    private boolean selfCheck = true;
    private InitCallback initCallback;

    /**
     * A null map keeps the defaults; only keys that are present change anything.
     */
    public void fromMap(Map<String, String> params) {
        if (params == null) {
            return;
        }
        // Not a number: keeps the current type.
        appType = Helpers.stringToInt(params.get("appType"), appType);
        if (params.containsKey("selfCheck")) {
            // Any value but "false", in any case, leaves the self-test on, and so does a null
            // value.
            selfCheck = !"false".equalsIgnoreCase(params.get("selfCheck"));
        }
    }

    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    public boolean isSelfCheck() {
        return selfCheck;
    }

    public int getAppType() {
        return appType;
    }
}
