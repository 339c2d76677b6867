/*
 * Holds a Wi-Fi network name and password pair, both stored exactly as passed to the constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class WifiConfigureParameter {
    public String wifiName;
    public String wifiPassWord;

    public WifiConfigureParameter(String wifiName, String wifiPassWord) {
        this.wifiName = wifiName;
        this.wifiPassWord = wifiPassWord;
    }
}
