/*
 * Carries speed alongside the inherited code; it is 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrintSpeedResult extends BaseResult {
    public int speed;

    public PrintSpeedResult() {
    }

    public PrintSpeedResult(int code) {
        super(code);
    }
}
