/*
 * Each call builds a new plain B21 info getter with an RFID length of 0, so this model is read
 * exactly as a B21.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21c2w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

/**
 * 获取B21C2W打印机信息类，用于获取打印机信息
 */
public class B21C2WPrinterInfoGetter {
    /**
     * 获取b21c2w打印机信息配置信息类
     *
     * @return PrinterInfoGetter
     */
    public static PrinterInfoGetter getB21C2WPrinterInfoGetter() {
        return new B21PrinterInfoGetter(0);
    }
}
