/*
 * Carries mac alongside the inherited code; the two-argument constructor fills both, and the
 * code-only one leaves mac null.
 */
package com.melbebex.www.jcprintersdk.bean;

public class BluetoothAddressResult extends BaseResult {
    public String mac;

    public BluetoothAddressResult() {
    }

    public BluetoothAddressResult(int code) {
        super(code);
    }

    public BluetoothAddressResult(int code, String mac) {
        super(code);
        this.mac = mac;
    }
}
