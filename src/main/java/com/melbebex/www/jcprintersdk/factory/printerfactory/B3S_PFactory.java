/*
 * Supplies the print task and info getter from the b3s_p package, but the info setter from the
 * b3s_zx package. Only the getter and setter take the protocol, and both are built anew on each
 * call.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.b3s_p.B3SPPrintTask;
import com.melbebex.www.jcprintersdk.printer.b3s_p.B3sPPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b3s_zx.B3sZXPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B3S_PFactory extends AbstractFactory {


    public B3S_PFactory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrintTask getPrintTask() {
        return B3SPPrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B3sPPrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // The setter returned here is the same class that B3SZXFactory returns.
        return new B3sZXPrinterInfoSetter(protocol);
    }
}
