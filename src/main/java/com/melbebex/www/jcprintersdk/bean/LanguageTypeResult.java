/*
 * Carries languageType alongside the inherited code; it stays 0 until assigned.
 */
package com.melbebex.www.jcprintersdk.bean;

public class LanguageTypeResult extends BaseResult {
    public int languageType;

    public LanguageTypeResult() {
    }

    public LanguageTypeResult(int code) {
        super(code);
    }
}
