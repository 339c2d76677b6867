/*
 * Supplies the print task by delegating to B21PrintTask.getInstance, so no print logic lives here.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21l2w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;

public class B21L2WPrintTask {

    public static PrintTask getInstance() {
        return B21PrintTask.getInstance();
    }
}
