/*
 * Selects P1 print components by protocol, storing the value in the inherited protocol field.
 * Protocol 1 yields the shared P1NewPrintTask, 2 the shared P1V3PrintTask, and any other value,
 * including 0 or negatives, P1PrintTask. Getter and setter are new objects on every call, each
 * given the same protocol.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.p1.P1NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrintTask;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.p1.P1V3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class P1Factory extends AbstractFactory {

    public P1Factory(int protocol) {
        super();
        this.protocol = protocol;
    }

    @Override
    public PrintTask getPrintTask() {
        if (protocol == 1) {
            return P1NewPrintTask.getInstance();
        } else if(protocol == 2){
            return P1V3PrintTask.getInstance();
        }
        return P1PrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new P1PrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new P1PrinterInfoSetter(protocol);
    }


}
