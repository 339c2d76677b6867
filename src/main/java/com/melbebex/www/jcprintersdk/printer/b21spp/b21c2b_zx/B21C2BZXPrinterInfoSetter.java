package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * B21C2B-ZX打印机信息设置
 */
public class B21C2BZXPrinterInfoSetter extends B21PrinterInfoSetter {
    /**
     * 带RFID参数默认构造函数
     */
    public B21C2BZXPrinterInfoSetter(int rfidLength) {
        // Only forwards the RFID length. Each override below sends its own command through
        // DataSend.
        super(rfidLength);
    }

    /**
     * 打印机校准
     *
     * @param i        校准方式
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return int 状态码
     */
    @Override
    public int setPositioningCalibration(int i, final OutputStream os, final InputStream is, Callback callback) {
        // The calibration mode goes to the printer unchanged. No range check is done here.
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(i, os, is);
    }

    /**
     * 设置打印机打印模式
     *
     * @param i        打印模式,当前只支持标签模式
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return 0:标签模式; -3:其他模式
     */
    @Override
    public int setPrintMode(int i, final OutputStream os, final InputStream is, Callback callback) {
        int statusCode;
        // No command is sent. Only 1 (label mode) is accepted and yields 0. Any other value yields
        // -3 and the streams are left untouched.
        if (i == 1) {
            statusCode = 0;
        } else {
            statusCode = -3;
        }
        return statusCode;
    }

    /**
     * 设置打印机省电时间
     *
     * @param i        时间
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return int 状态码
     */
    @Override
    public int setPrinterAutoShutDownTime(int i, final OutputStream os, final InputStream is, Callback callback) {
        // The time value is passed through unchecked.
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(i, os, is);
    }

    /**
     * 设置打印机浓度
     *
     * @param address  打印机地址(未使用)
     * @param i        打印机浓度
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return int 状态码
     */
    @Override
    public int setPrinterDensity(String address, int i, final OutputStream os, final InputStream is, Callback callback) {
        // address is ignored. Only the density value reaches the printer.
        return DataSend.printerDensitySetterInstructionSend(i, os, is);
    }

    /**
     * 设置打印机复位
     *
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return int 状态码
     */
    @Override
    public int setPrinterReset(final OutputStream os, final InputStream is, Callback callback) {
        // The reset is sent directly. The result is DataSend's status code.
        return DataSend.printerResetSetterInstructionSend(os, is);
    }

    /**
     * 设置打印机速度
     *
     * @param i        打印机速度
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return int 状态码
     */
    @Override
    public int setPrinterSpeed(int i, final OutputStream os, final InputStream is, Callback callback) {
        return DataSend.printerSpeedSetterInstructionSend(i, os, is);
    }
}
