/*
 * Chooses among three D110 print tasks by protocol, and builds a D110 getter and setter with that
 * protocol on each call. The constructor defers to D11Factory, which stores the protocol. All
 * three methods are overridden here, so D11's printer objects are never returned from this class.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.d110.D110NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.d110.D110PrintTask;
import com.melbebex.www.jcprintersdk.printer.d110.D110PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.d110.D110PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.d110.D110V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class D110Factory extends D11Factory {

    public D110Factory(int protocol) {
        super(protocol);
    }

    @Override
    public PrintTask getPrintTask() {
        // Protocol 1 gives the new task and 2 gives the V3 task, while any other value (for
        // example 3) gets the base task.
        if (protocol == 1) {
            return D110NewPrintTask.getInstance();
        }else if (protocol == 2) {
            return D110V3PrintTask.getInstance();
        }
        return D110PrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new D110PrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new D110PrinterInfoSetter(protocol);
    }
}
