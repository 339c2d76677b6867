/*
 * Carries labelType alongside the inherited code; it is 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class LabelTypeResult extends BaseResult {
    public int labelType;

    public LabelTypeResult() {
    }

    public LabelTypeResult(int code) {
        super(code);
    }
}
