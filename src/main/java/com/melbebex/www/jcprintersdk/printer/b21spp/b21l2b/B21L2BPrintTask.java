package com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;

public class B21L2BPrintTask {

    /**
     * Like B21L2W, the L2B shares the B21 print task instance.
     */
    public static PrintTask getInstance() {
        return B21PrintTask.getInstance();
    }
}
