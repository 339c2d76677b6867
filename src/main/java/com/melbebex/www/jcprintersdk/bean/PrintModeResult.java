/*
 * Carries mode alongside the inherited code; it is 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrintModeResult extends BaseResult {
    public int mode;

    public PrintModeResult() {
    }

    public PrintModeResult(int code) {
        super(code);
    }
}
