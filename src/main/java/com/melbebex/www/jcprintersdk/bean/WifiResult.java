/*
 * A result carrying a Wi-Fi network name beside the inherited code.
 */
package com.melbebex.www.jcprintersdk.bean;

public class WifiResult extends BaseResult {
    public String wifiName;

    public WifiResult() {
    }

    public WifiResult(int code) {
        super(code);
    }
}
