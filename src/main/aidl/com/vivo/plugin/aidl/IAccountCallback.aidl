package com.vivo.plugin.aidl;

/** The host service's account answers for hosts older than 600. */
oneway interface IAccountCallback {
    void loginCancel();
    void loginResult(String openId, String authToken, String phone);
    void updateCancel();
}
