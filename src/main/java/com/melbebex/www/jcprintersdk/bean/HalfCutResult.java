/*
 * Carries cutDepth alongside the inherited code; it is 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class HalfCutResult extends BaseResult {
    public int cutDepth;

    public HalfCutResult() {
    }

    public HalfCutResult(int code) {
        super(code);
    }
}
