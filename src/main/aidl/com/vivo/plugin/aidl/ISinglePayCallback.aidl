package com.vivo.plugin.aidl;

/** The host service's single pay answer for hosts older than 600. */
oneway interface ISinglePayCallback {
    void payResult(String transNo, boolean paySuccess, String resultCode, String payTime, String payType);
}
