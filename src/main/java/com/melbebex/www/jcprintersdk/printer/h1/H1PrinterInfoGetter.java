/*
 * A getter identical to H10PrinterInfoGetter; the protocol value goes straight to its constructor.
 */
package com.melbebex.www.jcprintersdk.printer.h1;

import com.melbebex.www.jcprintersdk.printer.h10.H10PrinterInfoGetter;

public class H1PrinterInfoGetter extends H10PrinterInfoGetter {
    public H1PrinterInfoGetter(int protocol) {
        super(protocol);
    }
}
