/*
 * The static factory shares the class name but is a method, not a constructor; each call returns a
 * new B21 setter with RFID length 0.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * B21C3W打印机信息设置
 */
public class B21C3WPrinterInfoSetter {
    /**
     * 获取b21c3w打印机信息设置信息类
     *
     * @return PrinterInfoSetter
     */
    public static PrinterInfoSetter B21C3WPrinterInfoSetter() {
        return new B21PrinterInfoSetter(0);
    }
}
