package com.melbebex.www.jcprintersdk.bean;

/**
 * Firmware upgrade state: errorCode 0 with a progress percentage while sending, other codes for the outcome.
 */
public class OnFirmwareUpgrade extends OnBaseData {
    public int errorCode;
    public int progress;

    public OnFirmwareUpgrade(int errorCode) {
        this.errorCode = errorCode;
    }

    public OnFirmwareUpgrade(int errorCode, int progress) {
        this.errorCode = errorCode;
        this.progress = progress;
    }
}
