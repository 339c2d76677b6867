/*
 * Maps a protocol number to the D11 print task, info getter and info setter. It is also the base
 * for the B16, B18, D101 and D110 factories, which reuse its constructor and override all three
 * methods. Protocols 1 and 2 select newer print tasks, and every other value selects the base one.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.d11.D11NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.d11.D11V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class D11Factory extends AbstractFactory {

    /**
     * Stores the protocol in the field inherited from AbstractFactory. The subclasses depend on
     * this through their super(protocol) calls.
     */
    public D11Factory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrintTask getPrintTask() {
        // Example: protocol 2 fails this test and returns the V3 task, while 0 or 3 reaches the
        // base task.
        if (protocol == 1) {
            return D11NewPrintTask.getInstance();
        } else if (protocol == 2) {
            return D11V3PrintTask.getInstance();
        }
        return D11PrintTask.getInstance();
    }


    @Override
    public PrinterInfoGetter getPrinterGetter() {
        // A new getter is made on every call, so each call returns a distinct object.
        return new D11PrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new D11PrinterInfoSetter(protocol);
    }
}
