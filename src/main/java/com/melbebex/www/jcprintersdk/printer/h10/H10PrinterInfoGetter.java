/*
 * A getter identical to D11PrinterInfoGetter; the protocol value goes straight to its constructor.
 */
package com.melbebex.www.jcprintersdk.printer.h10;

import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoGetter;

public class H10PrinterInfoGetter extends D11PrinterInfoGetter {
    public H10PrinterInfoGetter(int protocol) {
        super(protocol);
    }
}
