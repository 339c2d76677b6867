/*
 * A result holding two usage counters, innerUse and outUse, as long values beside the inherited
 * code.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrinterUsageResult extends BaseResult {
    public long innerUse;
    public long outUse;

    public PrinterUsageResult() {
    }

    public PrinterUsageResult(int code) {
        super(code);
    }
}
