/*
 * A result with a second error field, errCode, kept apart from the code passed to BaseResult; the
 * two-argument constructor sets both.
 */
package com.melbebex.www.jcprintersdk.bean;

public class WifiModuleOTAResult extends BaseResult {
    public int errCode;

    public WifiModuleOTAResult() {
    }

    public WifiModuleOTAResult(int code) {
        super(code);
    }

    public WifiModuleOTAResult(int code, int errCode) {
        super(code);
        this.errCode = errCode;
    }
}
