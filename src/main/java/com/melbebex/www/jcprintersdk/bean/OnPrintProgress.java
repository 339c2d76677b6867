package com.melbebex.www.jcprintersdk.bean;

/**
 * A page printed: its 1-based index, the copy count, the ribbon length it used and the EPC written.
 */
public class OnPrintProgress extends OnBaseData {
    public int pageIndex;
    public int quantityIndex;
    public double ribbonUsed;
    public String rfid;
    public int waitTime;

    public OnPrintProgress() {
    }

    public OnPrintProgress(int pageIndex, int quantityIndex) {
        this.pageIndex = pageIndex;
        this.quantityIndex = quantityIndex;
    }
}
