package com.vivo.unionsdk.net;

/**
 * Why a request gave no result: a connection failure, an HTTP status other than 2xx, a result
 * code the parser refused, or a body that could not be parsed.
 */
public class DataLoadError extends Exception {

    /**
     * Message-only form, used when a parser refuses a result code.
     */
    public DataLoadError(String message) {
        super(message);
    }

    public DataLoadError(String message, Throwable cause) {
        super(message, cause);
    }
}
