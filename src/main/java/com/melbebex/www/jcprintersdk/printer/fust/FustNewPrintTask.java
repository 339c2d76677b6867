/*
 * Holds one lazily created, shared FustNewPrintTask that adds nothing to the D11 new print task it
 * extends.
 */
package com.melbebex.www.jcprintersdk.printer.fust;

import com.melbebex.www.jcprintersdk.printer.d11.D11NewPrintTask;

public class FustNewPrintTask extends D11NewPrintTask {
    private static final String TAG = D11NewPrintTask.class.getSimpleName();
    protected static volatile FustNewPrintTask fustNewPrintTask;

    /**
     * Double-checked locking: the volatile field lets threads skip the lock once the single
     * instance has been published.
     */
    public static FustNewPrintTask getInstance() {
        if (fustNewPrintTask == null) {
            synchronized (FustNewPrintTask.class) {
                if (fustNewPrintTask == null) {
                    fustNewPrintTask = new FustNewPrintTask();
                }
            }
        }
        return fustNewPrintTask;
    }
}
