/*
 * Chooses the D101 print task by protocol and builds a D101 getter and setter carrying that
 * protocol, storing it through D11Factory's constructor. It keeps D11Factory's three-way split: 1
 * and 2 pick the newer tasks, and anything else picks the base task. All three methods are
 * overridden, so none of D11's own objects are returned.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.d101.D101NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.d101.D101PrintTask;
import com.melbebex.www.jcprintersdk.printer.d101.D101PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.d101.D101PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.d101.D101V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class D101Factory extends D11Factory {


    public D101Factory(int protocol) {
        super(protocol);
    }

    @Override
    public PrintTask getPrintTask() {
        // Example: protocol 1 returns the new task, 2 returns the V3 task, and 0 or 3 falls to the
        // base task below.
        if (protocol == 1) {
            return D101NewPrintTask.getInstance();
        } else if (protocol == 2) {
            return D101V3PrintTask.getInstance();
        }
        return D101PrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new D101PrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new D101PrinterInfoSetter(protocol);
    }
}
