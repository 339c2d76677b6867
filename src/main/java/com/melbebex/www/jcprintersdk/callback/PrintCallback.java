package com.melbebex.www.jcprintersdk.callback;

import java.util.Map;

/**
 * Print job feedback for JCPrintApi callers: page requests, progress, errors, pause and resume.
 */
public interface PrintCallback {
    void onBufferFree(int pageIndex, int bufferSize);

    void onProgress(int pageIndex, int quantityIndex, Map<String, Object> extra);

    void onError(int errorCode, int printState);

    void onPause(boolean isPaused);

    void onResume(boolean isResumed);

    void onPausing();

    void onCancelJob(boolean isSuccess);
}
