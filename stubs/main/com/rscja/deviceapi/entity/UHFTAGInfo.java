// Stand-in for Chainway's UHF device API: a tag as the reader reports it (EPC in hex, RSSI in dBm).
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private String epc;
    private String rssi;

    public UHFTAGInfo(String epc, String rssi) {
        this.epc = epc;
        this.rssi = rssi;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public String getRssi() {
        return rssi;
    }
}
