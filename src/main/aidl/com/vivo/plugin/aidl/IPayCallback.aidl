package com.vivo.plugin.aidl;

/** The host service's pay and recharge answers for hosts older than 600. */
oneway interface IPayCallback {
    void payResult(String transNo, boolean paySuccess, String resultCode, String payTime, String payType);
    void rechargeResult(String transNo, boolean rechargeSuccess, String resultCode, String recharge, String payType);
}
