/*
 * Carries density alongside the inherited code; it stays 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrintDensityResult extends BaseResult {
    public int density;

    public PrintDensityResult() {
    }

    public PrintDensityResult(int code) {
        super(code);
    }
}
