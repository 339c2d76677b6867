/*
 * An OnBaseData event carrying rssi, which is given to its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnWifiRssi extends OnBaseData {
    public int rssi;

    public OnWifiRssi(int rssi) {
        this.rssi = rssi;
    }
}
