/*
 * Carries two support flags and maxTemplateCount alongside the inherited code; the flags default
 * to false and the count to 0.
 */
package com.melbebex.www.jcprintersdk.bean;

public class LocalTemplateSupportResult extends BaseResult {
    public boolean isSupportLocalTemplate;
    public boolean isSupportTemplateLog;
    public int maxTemplateCount;

    public LocalTemplateSupportResult() {
    }

    public LocalTemplateSupportResult(int code) {
        super(code);
    }
}
