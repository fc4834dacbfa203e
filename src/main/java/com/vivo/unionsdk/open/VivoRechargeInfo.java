package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/**
 * A recharge of the user's balance; the SDK gives it a transNo when it is sent.
 */
public class VivoRechargeInfo {
    private final String appId;
    private final String extUid;
    private String transNo;

    public VivoRechargeInfo(String appId, String extUid) {
        this.appId = appId;
        this.extUid = extUid;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getTransNo() {
        return transNo;
    }

    /**
     * Unlike VivoPayInfo, all three keys are put even when null, so "transNo" maps to null until
     * setTransNo.
     */
    public Map<String, String> toMapParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("extuid", extUid);
        params.put("transNo", transNo);
        return params;
    }
}
