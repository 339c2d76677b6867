/*
 * Carries level alongside the inherited code; it stays 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class BluetoothVoiceResult extends BaseResult {
    public int level;

    public BluetoothVoiceResult() {
    }

    public BluetoothVoiceResult(int code) {
        super(code);
    }
}
