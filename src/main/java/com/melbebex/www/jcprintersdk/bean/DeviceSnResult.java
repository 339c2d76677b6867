/*
 * Carries sn alongside the inherited code; sn is null until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class DeviceSnResult extends BaseResult {
    public String sn;

    public DeviceSnResult() {
    }

    public DeviceSnResult(int code) {
        super(code);
    }
}
