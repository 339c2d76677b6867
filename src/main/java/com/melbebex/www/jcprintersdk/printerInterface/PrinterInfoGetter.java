/*
 * Declares the base query contract a printer implementation answers: print mode, Bluetooth
 * address, device information, cover state, versions, serial, battery, calibration, label type,
 * density, volume, speed, language, area code, shutdown time, voice switches, logs, module info,
 * print history and RFID data. Every method that talks to the device takes the output stream and
 * then the input stream, and many also take a Callback next to the return value. Results come back
 * as int, String, result beans, a HashMap or a list of HashMaps.
 */
package com.melbebex.www.jcprintersdk.printerInterface;

import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothModuleResult;
import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.PositioningCalibrationResult;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResultV2;
import com.melbebex.www.jcprintersdk.bean.WifiModuleResult;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * The three isSupport methods take no streams, so they answer without any exchange with the
 * device. getCoverStatus alone takes a timeout, a retry count and a GlobalCallback instead of a
 * Callback. getPrinterRfidParameters and getPrinterRfidParameter also take a cmd string; the first
 * returns a list of maps and the second a single map.
 */
public interface PrinterInfoGetter {

    /**
     * 获取打印模式
     *
     * @param callback 反馈回调
     */
    int getPrintMode(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取打印机蓝牙地址
     *
     * @param callback 反馈回调
     */
    BluetoothAddressResult getPrinterBluetoothAddress(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取打印机信息
     *
     * @param callback 反馈回调
     */
    PrinterInfo getPrinterInformation(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取打印机盒盖状态
     *
     * @param timeout 超时时间
     * @param times   超时重传次数
     */
    CoverStatusResult getCoverStatus(OutputStream os, InputStream is, int timeout, int times, GlobalCallback globalCallback);

    /**
     * Returns the software version as a plain String rather than a result bean, and takes a
     * Callback like most getters here.
     */
    String getPrinterSoftWareVersion(OutputStream os, InputStream is, Callback callback);

    /**
     * getPrinterHardWareVersionV2 declares the same parameters and return type, so implementations
     * must supply both variants, and callers choose which one to use.
     */
    String getPrinterHardWareVersion(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取打印机SN
     */
    String getPrinterSn(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取防伪密钥
     */
    String getAntiCounterfeiKey(OutputStream os, InputStream is);

    /**
     * 获取打印机电量
     */
    int getPrinterElectricity(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取位置校准结果
     */
    PositioningCalibrationResult getPositioningCalibrationResult(OutputStream os, InputStream is);

    /**
     * 获取标签支持类型
     */
    int getLabelType(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取打印浓度
     */
    int getPrinterDensity(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取音量等级
     */
    int getVolumeLevel(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取打印机速度
     */
    int getPrinterSpeed(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取打印机语言
     */
    int getPrinterLanguage(OutputStream os, InputStream is, Callback callback);

    /**
     * 区号
     */
    int getAreaCode(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取自动关机时间
     */
    int getAutoShutDownTime(OutputStream os, InputStream is, Callback callback);

    /**
     * 获取设备语音开关
     */
    int getDeviceVoice(OutputStream os, InputStream is);

    /**
     * 获取蓝牙打印机语音开关
     */
    int getBluetoothVoice(OutputStream os, InputStream is);

    /**
     * 获取打印机日志信息
     */
    PrinterLogResultV2 getPrinterLogV2(OutputStream os, InputStream is);

    /**
     * 获取打印机硬件版本
     */
    String getPrinterHardWareVersionV2(OutputStream os, InputStream is, Callback callback);

    /**
     * 是否支持设置耗材类型
     */
    boolean isSupportSetMaterial();

    /**
     * 获取蓝牙模块信息
     */
    BluetoothModuleResult getBluetoothModuleInfos(OutputStream os, InputStream is);

    /**
     * 获取wifi模块信息
     */
    WifiModuleResult getWifiModuleInfos(OutputStream os, InputStream is);

    /**
     * 获取打印历史信息
     */
    HashMap<String, Object> getPrintingHistory(OutputStream os, InputStream is, Callback callback);

    /**
     * 是否支持获取打印历史信息
     */
    boolean isSupportGetPrinterHistory();

    /**
     * 获取RFID成功次数
     */
    HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream os, InputStream is, Callback callback);

    /**
     * 是否支持获取RFID成功次数
     */
    boolean isSupportGetPrinterSuccessRfid();

    /**
     * 读取打印机rfid参数列表
     */
    List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream os, InputStream is, Callback callback, String cmd);

    /**
     * 读取打印机rfid参数
     */
    HashMap<String, Object> getPrinterRfidParameter(OutputStream os, InputStream is, Callback printCallback, String cmd);

}
