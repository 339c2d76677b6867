/*
 * Picks the Fust print task and info helpers from the protocol value given at construction.
 * getPrintTask returns a shared instance from each task class's getInstance: protocol 1 gives
 * FustNewPrintTask, 2 gives FustV3PrintTask, and every other value falls back to FustPrintTask.
 * The getter and setter are created anew on each call and receive the same protocol.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.fust.FustNewPrintTask;
import com.melbebex.www.jcprintersdk.printer.fust.FustPrintTask;
import com.melbebex.www.jcprintersdk.printer.fust.FustPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.fust.FustPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.fust.FustV3PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class FustFactory extends AbstractFactory {
    int protocol;
    public FustFactory(int protocol) {
        super();
        this.protocol = protocol;
    }

    @Override
    public PrintTask getPrintTask() {
        if (protocol == 1) {
            return FustNewPrintTask.getInstance();
        } else if (protocol == 2) {
            return FustV3PrintTask.getInstance();
        }
        return FustPrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new FustPrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new FustPrinterInfoSetter(protocol);
    }

}
