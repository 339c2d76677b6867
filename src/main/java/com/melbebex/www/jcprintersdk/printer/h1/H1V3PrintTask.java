/*
 * A singleton print task that inherits all its behaviour from H10V3PrintTask.
 */
package com.melbebex.www.jcprintersdk.printer.h1;

import com.melbebex.www.jcprintersdk.printer.h10.H10V3PrintTask;

public class H1V3PrintTask extends H10V3PrintTask {

    private static H1V3PrintTask instance;

    /**
     * Creates the instance lazily; the null check is repeated inside the class lock so concurrent
     * first callers do not each construct one.
     */
    public static H1V3PrintTask getInstance() {
        if (instance == null) {
            synchronized (H1V3PrintTask.class) {
                if (instance == null) {
                    instance = new H1V3PrintTask();
                }
            }
        }
        return instance;
    }
}
