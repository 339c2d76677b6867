/*
 * Carries model alongside the inherited code; it stays 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrintQualityResult extends BaseResult {
    public int model;

    public PrintQualityResult() {
    }

    public PrintQualityResult(int code) {
        super(code);
    }
}
