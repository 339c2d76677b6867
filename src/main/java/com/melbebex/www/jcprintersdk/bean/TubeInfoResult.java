/*
 * A result carrying a tube type code and a float width beside the inherited code.
 */
package com.melbebex.www.jcprintersdk.bean;

public class TubeInfoResult extends BaseResult {
    public int type;
    public float width;

    public TubeInfoResult() {
    }

    public TubeInfoResult(int code) {
        super(code);
    }
}
