/*
 * Carries level alongside the inherited code; the code-only constructor leaves it 0.
 */
package com.melbebex.www.jcprintersdk.bean;

public class AutoShutDownTimeResult extends BaseResult {
    public int level;

    public AutoShutDownTimeResult() {
    }

    public AutoShutDownTimeResult(int code) {
        super(code);
    }
}
