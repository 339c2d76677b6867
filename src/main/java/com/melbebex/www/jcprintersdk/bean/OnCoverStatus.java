/*
 * An OnBaseData event carrying coverStatus, which is given to its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnCoverStatus extends OnBaseData {
    public int coverStatus;

    public OnCoverStatus(int coverStatus) {
        this.coverStatus = coverStatus;
    }
}
