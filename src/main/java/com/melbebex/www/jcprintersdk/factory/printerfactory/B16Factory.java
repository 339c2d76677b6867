/*
 * Chooses the B16 print task, info getter and info setter from the protocol number given at
 * construction, storing it through D11Factory's constructor. Protocol 1 and 2 select the newer
 * print tasks, and any other value falls back to the base task. A new getter and a new setter are
 * built on each call, both carrying the same protocol.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.b16.B16NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.b16.B16PrintTask;
import com.melbebex.www.jcprintersdk.printer.b16.B16PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b16.B16PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b16.B16V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B16Factory extends D11Factory {
    public B16Factory(int protocol) {
        super(protocol);
    }

    @Override
    public PrintTask getPrintTask() {
        // Example: protocol 1 returns the new task and protocol 2 skips this branch to return the
        // V3 task, while 0 or 3 reaches the final return.
        if (protocol == 1) {
            return B16NewPrintTask.getInstance();
        } else if (protocol == 2) {
            return B16V3PrintTask.getInstance();
        }
        return B16PrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B16PrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B16PrinterInfoSetter(protocol);
    }
}
