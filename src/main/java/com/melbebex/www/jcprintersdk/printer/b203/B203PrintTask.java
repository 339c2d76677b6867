/*
 * A singleton print task that inherits all its behaviour from B21C2BZXPrintTask.
 */
package com.melbebex.www.jcprintersdk.printer.b203;

import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrintTask;

public class B203PrintTask extends B21C2BZXPrintTask {

    private static B203PrintTask instance;

    /**
     * Creates the instance lazily on the first call; the null check is repeated inside the class
     * lock so concurrent first callers do not each construct one.
     */
    public static B203PrintTask getInstance() {
        if (instance == null) {
            synchronized (B203PrintTask.class) {
                if (instance == null) {
                    instance = new B203PrintTask();
                }
            }
        }
        return instance;
    }
}
