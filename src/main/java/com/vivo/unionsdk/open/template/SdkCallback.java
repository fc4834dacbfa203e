package com.vivo.unionsdk.open.template;

import java.util.Map;

/**
 * Receives a query result as a map: "errCode" ("0" on success), "errInfo" and the result values.
 */
public interface SdkCallback {
    /**
     * Any errCode other than "0" is a failure, and errInfo describes it.
     */
    void onSdkResult(Map<String, String> result);
}
