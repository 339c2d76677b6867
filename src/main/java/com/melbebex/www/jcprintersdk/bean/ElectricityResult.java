/*
 * Carries level alongside the inherited code; it is 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class ElectricityResult extends BaseResult {
    public int level;

    public ElectricityResult() {
    }

    public ElectricityResult(int code) {
        super(code);
    }
}
