/*
 * An OnBaseData event carrying errorCode and printState; the no-argument constructor leaves both
 * at 0.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnPrintError extends OnBaseData {
    public int errorCode;
    public int printState;

    public OnPrintError() {
    }

    public OnPrintError(int errorCode, int printState) {
        this.errorCode = errorCode;
        this.printState = printState;
    }
}
