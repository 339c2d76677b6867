package com.melbebex.www.jcprintersdk.bean;

/**
 * A printer found by a search, as JCPrintApi hands it to its ScanCallback.
 */
public class PrinterDevice {
    public String deviceName;
    public String deviceAddress;
    public String deviceIp;
    public int port;
    public int connNum;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }
}
