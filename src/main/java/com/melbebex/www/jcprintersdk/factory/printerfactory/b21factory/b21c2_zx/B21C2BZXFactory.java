/*
 * Picks between an old and a new shared print task from a software version string and the static
 * printer type on OldPrinter. The getter and setter are built new on each call with the protocol
 * number.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2_zx;

import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21SppFactory;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXNewPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B21C2BZXFactory extends AbstractB21SppFactory {
    protected String softwareVersion = "0.0";

    public B21C2BZXFactory(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public PrintTask getPrintTask() {
        double version = 0.0;
        try {
            // A null or non-numeric version throws, is caught, and leaves version at 0.0. The
            // default "0.0" gives the same result, so a type-775 printer gets the old task until a
            // real version is set.
            version = Double.parseDouble(softwareVersion);
        } catch (Exception e) {
        }

        //软件版本号 <= 33.05 且机型为 775 时使用旧版打印任务
        if (version <= 33.05 && OldPrinter.sPrinterType == 775) {
            // With type 775, "33.05" returns this old task, while "33.10" parses to 33.1 and goes
            // to the new one.
            return B21C2BZXPrintTask.getInstance();
        } else {
            return B21C2BZXNewPrintTask.getInstance();
        }
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B21C2BZXPrinterInfoGetter(protocol);
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B21C2BZXPrinterInfoSetter(protocol);
    }

    /**
     * The version is read on every getPrintTask call, so it must be set before that call to affect
     * the choice.
     */
    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
