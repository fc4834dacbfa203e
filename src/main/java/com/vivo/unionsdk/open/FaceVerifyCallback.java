package com.vivo.unionsdk.open;

/**
 * Receives the face-verify state and the time it was taken; code 2 when the query could not be made.
 */
public interface FaceVerifyCallback {
    /**
     * Code 2 means no query result; any other code is the verify state.
     */
    void onGetFaceVerifyResult(int code, long timestamp);
}
