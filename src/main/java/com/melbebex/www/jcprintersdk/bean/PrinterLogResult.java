/*
 * A result with the inherited code plus one log string.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrinterLogResult extends BaseResult {
    public String log;

    public PrinterLogResult() {
    }

    public PrinterLogResult(int code) {
        super(code);
    }
}
