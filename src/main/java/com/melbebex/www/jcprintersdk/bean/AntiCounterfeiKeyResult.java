/*
 * Carries keyString alongside the inherited code; the code-only constructor leaves keyString null.
 */
package com.melbebex.www.jcprintersdk.bean;

public class AntiCounterfeiKeyResult extends BaseResult {
    public String keyString;

    public AntiCounterfeiKeyResult() {
    }

    public AntiCounterfeiKeyResult(int code) {
        super(code);
    }
}
