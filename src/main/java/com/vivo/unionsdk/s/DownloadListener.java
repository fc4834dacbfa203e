package com.vivo.unionsdk.s;

import com.vivo.unionsdk.net.DataLoadError;

import java.io.InputStream;

/**
 * Answered on the download's worker thread; the stream is closed once onDownloadSucceeded returns.
 */
public interface DownloadListener {
    void onDownloadSucceeded(InputStream inputStream);

    /**
     * No stream is handed over on failure; error carries the reason.
     */
    void onDataLoadFailed(DataLoadError error);
}
