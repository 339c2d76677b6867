/*
 * A result carrying the Wi-Fi module's type and version as strings beside the inherited code.
 */
package com.melbebex.www.jcprintersdk.bean;

public class WifiModuleResult extends BaseResult {
    public String type;
    public String version;

    public WifiModuleResult() {
    }

    public WifiModuleResult(int code) {
        super(code);
    }
}
