/*
 * A result carrying template information as a single string beside the inherited code.
 */
package com.melbebex.www.jcprintersdk.bean;

public class TemplateInfoResult extends BaseResult {
    public String templateInfo;

    public TemplateInfoResult() {
    }

    public TemplateInfoResult(int code) {
        super(code);
    }
}
