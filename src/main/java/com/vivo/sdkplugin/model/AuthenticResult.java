/*
 * Data holder for an authentication response, extending DataResult with type, result code, origin
 * code, state and extra text. Each working setter only assigns and each getter only returns, with
 * no validation, so an unset int reads 0 and an unset string reads null.
 */
package com.vivo.sdkplugin.model;

import com.vivo.unionsdk.net.DataResult;

public class AuthenticResult extends DataResult {
    private int type;
    private int resultCode;
    private String originCode;
    private int state;
    private String extra;

    public void setStatus(int status) {

    }

    public void setMessage(String message) {

    }

    public String getOriginCode() {
        return originCode;
    }

    public void setOriginCode(String originCode) {
        this.originCode = originCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getState() {
        return state;
    }


    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
