/*
 * A singleton print task that reuses D11V3PrintTask's behaviour unchanged.
 */
package com.melbebex.www.jcprintersdk.printer.b16;

import com.melbebex.www.jcprintersdk.printer.d11.D11V3PrintTask;

public class B16V3PrintTask extends D11V3PrintTask {

    private static volatile B16V3PrintTask instance;

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock let
     * only one instance be created across threads.
     */
    public static B16V3PrintTask getInstance() {
        if (instance == null) {
            synchronized (B16V3PrintTask.class) {
                if (instance == null) {
                    instance = new B16V3PrintTask();
                }
            }
        }
        return instance;
    }
}
