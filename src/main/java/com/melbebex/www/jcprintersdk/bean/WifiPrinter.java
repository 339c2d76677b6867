package com.melbebex.www.jcprintersdk.bean;

/**
 * A printer found on the local network.
 */
public class WifiPrinter {
    public String printerName;
    public String ipAddress;
    public int port;
    public int available;
}
