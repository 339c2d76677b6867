/*
 * An OnBaseData event carrying paperRfidStatus, which is given to its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnPaperRfidStatus extends OnBaseData {
    public int paperRfidStatus;

    public OnPaperRfidStatus(int paperRfidStatus) {
        this.paperRfidStatus = paperRfidStatus;
    }
}
