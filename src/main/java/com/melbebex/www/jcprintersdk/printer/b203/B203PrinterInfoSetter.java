/*
 * A setter that behaves as B21C2BZXPrinterInfoSetter, passing the protocol level straight to it.
 */
package com.melbebex.www.jcprintersdk.printer.b203;

import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx.B21C2BZXPrinterInfoSetter;

public class B203PrinterInfoSetter extends B21C2BZXPrinterInfoSetter {
    public B203PrinterInfoSetter(int protocol) {
        super(protocol);
    }
}
