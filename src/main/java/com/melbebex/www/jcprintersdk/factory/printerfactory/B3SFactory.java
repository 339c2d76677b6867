/*
 * Picks the B3S print task, info getter and info setter from the protocol given at construction.
 * Only protocol 1 changes the print task, and every other value shares the base task. The getter
 * and setter are created fresh on each call.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.b3s.B3SPrintNewTask;
import com.melbebex.www.jcprintersdk.printer.b3s.B3SPrintTask;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B3SFactory extends AbstractFactory {
    /**
     * This class declares its own protocol field, which the constructor and all three getters in
     * this class read.
     */
    int protocol;

    public B3SFactory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrintTask getPrintTask() {
        // Example: protocol 1 gives the new task, while 0 or 2 falls through to the base task.
        if (protocol == 1) {
            return B3SPrintNewTask.getInstance();
        }
        return B3SPrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B3sPrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B3sPrinterInfoSetter(protocol);
    }
}
