/*
 * Supplies the B203 print task, info getter and info setter, inheriting from the B21 SPP factory
 * base. The print task ignores the protocol. Only the getter and setter receive the protocol, and
 * each is built anew on every call.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21SppFactory;
import com.melbebex.www.jcprintersdk.printer.b203.B203PrintTask;
import com.melbebex.www.jcprintersdk.printer.b203.B203PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b203.B203PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B203Factory extends AbstractB21SppFactory {


    public B203Factory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrintTask getPrintTask() {

        // Every protocol value yields this same task, so the protocol here only affects info
        // getting and setting.
        return B203PrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B203PrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B203PrinterInfoSetter(protocol);
    }
}
