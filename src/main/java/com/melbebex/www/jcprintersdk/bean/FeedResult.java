/*
 * Carries feedCode, which is separate from the inherited code; it defaults to 0.
 */
package com.melbebex.www.jcprintersdk.bean;

public class FeedResult extends BaseResult {
    public int feedCode;

    public FeedResult() {
    }

    public FeedResult(int code) {
        super(code);
    }
}
