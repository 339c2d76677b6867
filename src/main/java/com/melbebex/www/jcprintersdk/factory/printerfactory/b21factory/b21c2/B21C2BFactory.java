/*
 * Chooses one of three shared print tasks by protocol number, and on every call builds a new info
 * getter and setter, each given that protocol.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21SppFactory;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BNewPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXNewPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B21C2BFactory extends AbstractB21SppFactory {

    /**
     * protocol is inherited from AbstractB21SppFactory and set once here.
     */
    public B21C2BFactory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrintTask getPrintTask() {
        // Protocol 1 gives B21C2BNewPrintTask, and 2 or higher (for example 3) gives
        // B21C2BZXNewPrintTask. Zero or any negative value falls through to B21C2BPrintTask.
        if (protocol == 1) {
            return B21C2BNewPrintTask.getInstance();
        } else if (protocol >= 2) {
            return B21C2BZXNewPrintTask.getInstance();
        } else {
            return B21C2BPrintTask.getInstance();
        }
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B21C2BPrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B21C2BPrinterInfoSetter(protocol);
    }
}
