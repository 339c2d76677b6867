/*
 * An OnBaseData event carrying errorCode, which is given to its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnLightingErrorCode extends OnBaseData {
    public int errorCode;

    public OnLightingErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
