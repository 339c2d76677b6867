/*
 * Builds B1 print task, info getter and info setter from a protocol number. There are only two
 * print tasks, split at protocol 3. The getter and setter receive the same protocol on each call.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.b1.B1PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b1.B1PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b1.B1V3PrintTask;
import com.melbebex.www.jcprintersdk.printer.b1.B1V4PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B1Factory extends AbstractFactory {

    /**
     * Assigns the field inherited from AbstractFactory, which all three getters here read.
     */
    public B1Factory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrintTask getPrintTask() {
        // Any value below 3, including 0 and negatives, uses the V3 task, while 3 and above (for
        // example 4) use the V4 task.
        if (protocol < 3) {
            return B1V3PrintTask.getInstance();
        }
        return B1V4PrintTask.getInstance();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B1PrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B1PrinterInfoSetter(protocol);
    }
}
