package com.melbebex.www.jcprintersdk.callback;

/**
 * Printers found by a Bluetooth or Wi-Fi search, one at a time, then the end of the search.
 */
public interface SearchCallback<T> {
    void onScan(T printer);

    void onFinish();
}
