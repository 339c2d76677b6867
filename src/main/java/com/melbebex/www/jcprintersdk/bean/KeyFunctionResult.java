package com.melbebex.www.jcprintersdk.bean;

import java.util.List;

public class KeyFunctionResult extends BaseResult {
    public List<KeyFunction> keyFunctions;

    public KeyFunctionResult() {
    }

    public KeyFunctionResult(int code) {
        super(code);
    }

    /**
     * One key of the printer and the function it is set to.
     */
    public static class KeyFunction {
        public int keyIndex;
        public int functionValue;

        public KeyFunction(int keyIndex, int functionValue) {
            this.keyIndex = keyIndex;
            this.functionValue = functionValue;
        }
    }
}
