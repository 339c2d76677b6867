package com.melbebex.www.jcprintersdk.bean;

/**
 * Result of a printer query: code 0 is success, other values are the SDK's error codes.
 */
public class BaseResult {
    public int code;

    public BaseResult() {
    }

    public BaseResult(int code) {
        this.code = code;
    }
}
