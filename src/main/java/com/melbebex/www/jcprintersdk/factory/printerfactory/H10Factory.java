/*
 * Specialises D11Factory for H10 printers by overriding all three factory methods. The print task
 * is always the shared H10V3PrintTask whatever the protocol. The getter and setter are built fresh
 * on each call with the protocol kept by the superclass constructor.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.printer.h10.H10PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.h10.H10PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.h10.H10V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class H10Factory extends D11Factory {

    public H10Factory(int protocol) {
        super(protocol);
    }

    @Override
    public PrintTask getPrintTask() {
        return H10V3PrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new H10PrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new H10PrinterInfoSetter(protocol);
    }

}
