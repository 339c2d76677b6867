/*
 * Builds a new B21PrinterInfoGetter with argument 0 on each call and returns it as a
 * PrinterInfoGetter.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21l2w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

public class B21L2WPrinterInfoGetter {


    public static PrinterInfoGetter getB21L2WPrinterInfoGetter() {
        return new B21PrinterInfoGetter(0);
    }
}
