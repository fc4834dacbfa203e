/*
 * Holds the three account values, openid, extUid and token, that PayManager adds to the cashier
 * URL; they are set only in the constructor.
 */
package com.vivo.unionsdk.pay;

public class PayUserInfo {
    private String openid;
    private String extUid;
    private String token;

    public PayUserInfo(String openid, String extUid, String token) {
        this.openid = openid;
        this.extUid = extUid;
        this.token = token;
    }

    public String getExtUid() {
        return extUid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getToken() {
        return token;
    }

}
