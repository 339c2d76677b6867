/*
 * A singleton print task that reuses D11V3PrintTask's behaviour unchanged.
 */
package com.melbebex.www.jcprintersdk.printer.fust;

import com.melbebex.www.jcprintersdk.printer.d11.D11V3PrintTask;

public class FustV3PrintTask extends D11V3PrintTask {

    private static volatile FustV3PrintTask instance;

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock let
     * only one instance be created across threads.
     */
    public static FustV3PrintTask getInstance() {
        if (instance == null) {
            synchronized (FustV3PrintTask.class) {
                if (instance == null) {
                    instance = new FustV3PrintTask();
                }
            }
        }
        return instance;
    }
}
