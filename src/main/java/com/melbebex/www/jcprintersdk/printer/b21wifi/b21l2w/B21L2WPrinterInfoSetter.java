/*
 * Builds a new B21PrinterInfoSetter with argument 0 on each call and returns it as a
 * PrinterInfoSetter.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21l2w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B21L2WPrinterInfoSetter {


    public static PrinterInfoSetter getB21L2WPrinterInfoSetter() {
        return new B21PrinterInfoSetter(0);
    }
}
