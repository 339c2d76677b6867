/*
 * Carries coverStatus alongside the inherited code; it stays 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class CoverStatusResult extends BaseResult {
    public int coverStatus;

    public CoverStatusResult() {
    }

    public CoverStatusResult(int code) {
        super(code);
    }
}
