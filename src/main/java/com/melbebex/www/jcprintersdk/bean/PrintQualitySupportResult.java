/*
 * Carries mode alongside the inherited code; it stays 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrintQualitySupportResult extends BaseResult {
    public int mode;

    public PrintQualitySupportResult() {
    }

    public PrintQualitySupportResult(int code) {
        super(code);
    }
}
