package com.melbebex.www.jcprintersdk.callback;

import com.melbebex.www.jcprintersdk.bean.PrinterDevice;

/**
 * Printers found by a JCPrintApi search, one at a time, then the end of the search.
 */
public interface ScanCallback {
    void onScan(PrinterDevice printerDevice);

    void onFinish();
}
