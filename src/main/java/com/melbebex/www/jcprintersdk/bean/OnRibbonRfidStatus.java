/*
 * An OnBaseData event carrying ribbonRfidStatus, which is given to its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnRibbonRfidStatus extends OnBaseData {
    public int ribbonRfidStatus;

    public OnRibbonRfidStatus(int ribbonRfidStatus) {
        this.ribbonRfidStatus = ribbonRfidStatus;
    }
}
