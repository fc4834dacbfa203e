package com.vivo.unionsdk.net;

/**
 * Answered on the worker thread that ran the request.
 */
public interface DataLoadListener {
    void onDataLoadSucceeded(DataResult result);

    /**
     * Both HTTP and parse failures end here, instead of in onDataLoadSucceeded.
     */
    void onDataLoadFailed(DataLoadError error);
}
