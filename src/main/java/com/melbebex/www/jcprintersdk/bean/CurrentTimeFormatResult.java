/*
 * Carries timeFormat alongside the inherited code; it stays 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class CurrentTimeFormatResult extends BaseResult {
    public int timeFormat;

    public CurrentTimeFormatResult() {
    }

    public CurrentTimeFormatResult(int code) {
        super(code);
    }
}
