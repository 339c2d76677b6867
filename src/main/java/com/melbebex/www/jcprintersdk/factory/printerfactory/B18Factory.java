/*
 * Maps a protocol number to B18 print task, info getter and info setter, storing the protocol
 * through D11Factory's constructor. Only protocol 2 changes which print task comes back. The
 * getter and setter are new instances on each call, both carrying the protocol.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.b18.B18NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.b18.B18PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b18.B18PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b18.B18V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B18Factory extends D11Factory {
    public B18Factory(int protocol) {
        super(protocol);
    }

    @Override
    public PrintTask getPrintTask() {
        if (protocol == 1) {
            return B18NewPrintTask.getInstance();
        } else if (protocol == 2) {
            return B18V3PrintTask.getInstance();
        }
        // Any protocol other than 1 or 2, including 0 and 3, gets the same task as protocol 1, so
        // this factory has no separate base B18 task.
        return B18NewPrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B18PrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B18PrinterInfoSetter(protocol);
    }
}
