/*
 * An OnBaseData event carrying paperStatus, which is given to its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnPaperStatus extends OnBaseData {
    public int paperStatus;

    public OnPaperStatus(int paperStatus) {
        this.paperStatus = paperStatus;
    }
}
