/*
 * Provides the B3SZX print task, info getter and info setter. The print task is fixed whatever the
 * protocol. The getter and setter are created on each call and carry the protocol passed to the
 * constructor.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.b3s_zx.B3SZXPrintTask;
import com.melbebex.www.jcprintersdk.printer.b3s_zx.B3sZXPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b3s_zx.B3sZXPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B3SZXFactory extends AbstractFactory {

    public B3SZXFactory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrintTask getPrintTask() {
        // The same task is returned for any protocol, so no version check happens here.
        return B3SZXPrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B3sZXPrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B3sZXPrinterInfoSetter(protocol);
    }
}
