/*
 * A singleton print task that inherits all its behaviour from D11NewPrintTask.
 */
package com.melbebex.www.jcprintersdk.printer.d110;

import com.melbebex.www.jcprintersdk.printer.d11.D11NewPrintTask;

public class D110NewPrintTask extends D11NewPrintTask {

    private static D110NewPrintTask instance;

    /**
     * Creates the instance lazily on the first call; the null check is repeated inside the class
     * lock so concurrent first callers do not each construct one.
     */
    public static D110NewPrintTask getInstance() {
        if (instance == null) {
            synchronized (D110NewPrintTask.class) {
                if (instance == null) {
                    instance = new D110NewPrintTask();
                }
            }
        }
        return instance;
    }
}
