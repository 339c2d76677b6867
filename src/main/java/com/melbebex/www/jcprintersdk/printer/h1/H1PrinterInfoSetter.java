/*
 * A setter identical to H10PrinterInfoSetter; the protocol value goes straight to its constructor.
 */
package com.melbebex.www.jcprintersdk.printer.h1;

import com.melbebex.www.jcprintersdk.printer.h10.H10PrinterInfoSetter;

public class H1PrinterInfoSetter extends H10PrinterInfoSetter {
    public H1PrinterInfoSetter(int protocol) {
        super(protocol);
    }
}
