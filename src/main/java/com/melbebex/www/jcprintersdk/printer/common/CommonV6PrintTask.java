/*
 * Gives callers one shared CommonV6PrintTask, created on first use, whose whole printing flow
 * comes from ProtocolV6PrinterTask.
 */
package com.melbebex.www.jcprintersdk.printer.common;

import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV6PrinterTask;

public class CommonV6PrintTask extends ProtocolV6PrinterTask {

    protected static final String TAG = "CommonV6PrintTask";

    private static volatile CommonV6PrintTask commonPrintTask;


    /**
     * Double-checked locking on the volatile field means the constructor runs at most once, even
     * when several threads call this at the same time.
     */
    public static CommonV6PrintTask getInstance() {
        if (commonPrintTask == null) {
            synchronized (CommonV6PrintTask.class) {
                if (commonPrintTask == null) {
                    commonPrintTask = new CommonV6PrintTask();
                }
            }
        }
        return commonPrintTask;
    }

}
