/*
 * Extends H10Factory but overrides every factory method, so none of the H10 choices reach callers.
 * The print task is always the shared H1V3PrintTask, and each getter or setter call builds a new
 * H1 helper with the stored protocol.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.h1.H1PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.h1.H1PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.h1.H1V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class H1Factory extends H10Factory {

    public H1Factory(int protocol) {
        super(protocol);
    }

    @Override
    public PrintTask getPrintTask() {
        return H1V3PrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new H1PrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new H1PrinterInfoSetter(protocol);
    }
}
