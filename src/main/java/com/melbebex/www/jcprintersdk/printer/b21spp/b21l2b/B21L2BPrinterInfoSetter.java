/*
 * Adds nothing to the B21 setter; it only forwards the RFID length to the parent constructor.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;

/**
 * B21L2B打印机信息设置
 */
public class B21L2BPrinterInfoSetter extends B21PrinterInfoSetter {
    /**
     * 带RFID参数默认构造函数
     */
    public B21L2BPrinterInfoSetter(int rfidLength) {
        super(rfidLength);
    }
}
