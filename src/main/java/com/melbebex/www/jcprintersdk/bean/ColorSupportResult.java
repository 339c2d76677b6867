/*
 * Carries colorSupport alongside the inherited code; it stays 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class ColorSupportResult extends BaseResult {
    public int colorSupport;

    public ColorSupportResult() {
    }

    public ColorSupportResult(int code) {
        super(code);
    }
}
