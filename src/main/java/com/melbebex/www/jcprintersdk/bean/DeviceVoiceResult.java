/*
 * Carries level alongside the inherited code; it is 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class DeviceVoiceResult extends BaseResult {
    public int level;

    public DeviceVoiceResult() {
    }

    public DeviceVoiceResult(int code) {
        super(code);
    }
}
