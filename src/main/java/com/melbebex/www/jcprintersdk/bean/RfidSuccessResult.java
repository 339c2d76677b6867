/*
 * A result holding successNumber out of totalNumber beside the inherited code.
 */
package com.melbebex.www.jcprintersdk.bean;

public class RfidSuccessResult extends BaseResult {
    public int successNumber;
    public int totalNumber;

    public RfidSuccessResult() {
    }

    public RfidSuccessResult(int code) {
        super(code);
    }
}
