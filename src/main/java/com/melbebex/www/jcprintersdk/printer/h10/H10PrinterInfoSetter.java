/*
 * A setter identical to D11PrinterInfoSetter; the protocol value goes straight to its constructor.
 */
package com.melbebex.www.jcprintersdk.printer.h10;

import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoSetter;

public class H10PrinterInfoSetter extends D11PrinterInfoSetter {
    public H10PrinterInfoSetter(int protocol) {
        super(protocol);
    }
}
