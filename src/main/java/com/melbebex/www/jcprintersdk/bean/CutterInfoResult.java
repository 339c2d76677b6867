/*
 * Adds a serial number and a count to BaseResult; one constructor passes an error code to the
 * parent.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * description: 切纸刀信息
 * file: CutterInfoResult
 */

public class CutterInfoResult extends BaseResult {

    public String serialNumber;

    public int count;

    public CutterInfoResult(int errrorCode) {
        super(errrorCode);
    }

    public CutterInfoResult() {
    }
}
