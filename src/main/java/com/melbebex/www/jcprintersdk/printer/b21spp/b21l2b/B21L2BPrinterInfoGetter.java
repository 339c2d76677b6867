/*
 * Reads this model's Bluetooth address and serial number, gating both on version numbers in the
 * shared static OldPrinter.sPrinterInfo, so the results reflect whatever versions were stored
 * there earlier. Below hardware 5.0, the address query answers -3 without contacting the printer;
 * otherwise the parent handles it. The serial number is fetched and head-checked the same way as
 * in the C2B-ZX getter, then parsed in a mode chosen by software version.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b;

import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * B21L2B打印机信息获取类
 */
public class B21L2BPrinterInfoGetter extends B21PrinterInfoGetter {
    /**
     * B21L2B支持获取5位sn的最低版本号
     */
    public static final double SUPPORT_GET_PRINTER_FIVE_SN_B21_L2B = 4.0;

    /**
     * 带RFID参数默认构造函数
     */
    public B21L2BPrinterInfoGetter(int rfidLength) {
        super(rfidLength);
    }

    /**
     * 获取打印机蓝牙地址
     *
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return BluetoothAddressResult 结果bean
     */
    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(final OutputStream os, final InputStream is, Callback callback) {
        // For example, hardware 4.9 yields a result holding -3 and no request is sent, while 5.0
        // and above go to the parent.
        if (OldPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < 5.0) {
            return new BluetoothAddressResult(-3);
        } else {
            return super.getPrinterBluetoothAddress(os, is, callback);
        }
    }

    /**
     * 获取打印机sn
     *
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return Sn
     */
    @Override
    public String getPrinterSn(final OutputStream os, final InputStream is, Callback callback) {
        //获取打印机发的SN
        final GetResultBean resultBean = DataSend.printerSnGetterInstructionSend(os, is, Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (resultBean.state != 0) {
            return String.valueOf(resultBean.state);
        }
        //读取的sn转化成字符串
        byte[] snData = DataCheck.parseContainHeadData(resultBean.data, Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (snData == null) {
            return "-1";
        }
        // Software below 4.0, e.g. 3.9, parses with true; at 4.0 or above the false mode applies,
        // the same mode the C2B-ZX getter uses.
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < SUPPORT_GET_PRINTER_FIVE_SN_B21_L2B) {
            return DataCheck.checkPrinterSn(snData, true);
        }
        return DataCheck.checkPrinterSn(snData, false);
    }
}
