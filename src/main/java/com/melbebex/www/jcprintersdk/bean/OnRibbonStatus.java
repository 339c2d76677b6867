/*
 * An OnBaseData event carrying ribbonStatus, which is given to its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnRibbonStatus extends OnBaseData {
    public int ribbonStatus;

    public OnRibbonStatus(int ribbonStatus) {
        this.ribbonStatus = ribbonStatus;
    }
}
