package com.melbebex.www.jcprintersdk.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth printer by name and MAC address, with the signal strength it was found at.
 */
public class BluetoothPrinter {
    public String printerName;
    public String macAddress;
    public int rssi;
    public BluetoothDevice device;

    public BluetoothPrinter(String printerName, String macAddress, int rssi) {
        this.printerName = printerName;
        this.macAddress = macAddress;
        this.rssi = rssi;
    }
}
