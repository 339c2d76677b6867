/*
 * An OnBaseData event carrying isPaused, which is given to its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnPrintPause extends OnBaseData {
    public boolean isPaused;

    public OnPrintPause(boolean isPaused) {
        this.isPaused = isPaused;
    }
}
