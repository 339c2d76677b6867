/*
 * A singleton print task that inherits all its behaviour from D11V3PrintTask.
 */
package com.melbebex.www.jcprintersdk.printer.h10;

import com.melbebex.www.jcprintersdk.printer.d11.D11V3PrintTask;

public class H10V3PrintTask extends D11V3PrintTask {

    private static H10V3PrintTask instance;

    /**
     * Creates the instance lazily; the null check is repeated inside the class lock so concurrent
     * first callers do not each construct one.
     */
    public static H10V3PrintTask getInstance() {
        if (instance == null) {
            synchronized (H10V3PrintTask.class) {
                if (instance == null) {
                    instance = new H10V3PrintTask();
                }
            }
        }
        return instance;
    }
}
