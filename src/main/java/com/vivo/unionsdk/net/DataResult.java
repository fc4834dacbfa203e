/*
 * Holds what a ResponseParser builds from a response body: two integer codes, a message and an
 * untyped data object, each set and read with no checks, so unset ints read as 0.
 */
package com.vivo.unionsdk.net;

/**
 * What a ResponseParser made of a response body; subclasses add their own fields.
 */
public class DataResult {
    private int code;
    private int respCode;
    private String msg;
    /**
     * Untyped, so a reader casts it to whatever its own parser stored.
     */
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getRespCode() {
        return respCode;
    }

    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
