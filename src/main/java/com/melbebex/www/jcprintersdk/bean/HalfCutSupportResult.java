/*
 * Carries max and min alongside the inherited code; both stay 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class HalfCutSupportResult extends BaseResult {
    public int max;
    public int min;

    public HalfCutSupportResult() {
    }

    public HalfCutSupportResult(int code) {
        super(code);
    }
}
