/*
 * Exposes one lazily created ProtocolV5PrinterTask; the volatile field with double-checked locking
 * lets threads create it once and see it fully built.
 */
package com.melbebex.www.jcprintersdk.printer.common;

import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV5PrinterTask;

public class CommonPrintTask extends ProtocolV5PrinterTask {

    protected static final String TAG = "CommonPrintTask";
    private static volatile CommonPrintTask commonPrintTask;

    public static CommonPrintTask getInstance() {
        if (commonPrintTask == null) {
            synchronized (CommonPrintTask.class) {
                if (commonPrintTask == null) {
                    commonPrintTask = new CommonPrintTask();
                }
            }
        }
        return commonPrintTask;
    }
}
