/*
 * Carries areaCode alongside the inherited code; it stays 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class AreaCodeResult extends BaseResult {
    public int areaCode;

    public AreaCodeResult() {
    }

    public AreaCodeResult(int code) {
        super(code);
    }
}
