/*
 * Selects one of four B32 print tasks by protocol number and builds a getter and setter tagged
 * with that protocol. The branches are tested in order. Protocols 1 and 2 match their own tasks
 * before the open-ended branch for 3 and above is tried.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.b32.B32NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.b32.B32PrintTask;
import com.melbebex.www.jcprintersdk.printer.b32.B32PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b32.B32PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b32.B32V3PrintTask;
import com.melbebex.www.jcprintersdk.printer.b32.B32V4PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B32Factory extends AbstractFactory {

    public B32Factory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrintTask getPrintTask() {
        if (protocol == 1) {
            return B32NewPrintTask.getInstance();
        } else if (protocol == 2) {
            return B32V3PrintTask.getInstance();
        }else if (protocol >= 3) {
            return B32V4PrintTask.getInstance();
        }
        // Reached only for 0 or negative protocols, because 1, 2 and everything from 3 upward
        // returned above.
        return B32PrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B32PrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B32PrinterInfoSetter(protocol);
    }
}
