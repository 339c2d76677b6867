package com.melbebex.www.jcprintersdk.printerInterface;

import com.melbebex.www.jcprintersdk.bean.BaseResult;
import com.melbebex.www.jcprintersdk.bean.CloudParam;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Printer settings over the given streams. Most return an int status. Some take a Callback for
 * feedback.
 */
public interface PrinterInfoSetter {
    /**
     * 标签标识
     *
     * @param labelType 标签类型
     * @param callback  反馈回调
     */
    int setLabelType(int labelType, String labelSign, OutputStream os, InputStream is, Callback callback);

    /**
     * 防伪开关
     *
     * @param on       防伪开关
     * @param callback 反馈回调
     */
    int setAntiLevel(int on, OutputStream os, InputStream is, Callback callback);

    /**
     * 打印位置校准
     *
     * @param adjustment 位置校准
     * @param callback   反馈回调
     */
    int setPositioningCalibration(int adjustment, OutputStream os, InputStream is, Callback callback);

    /**
     * 重置打印机
     *
     * @param callback 反馈回调
     */
    int setPrinterReset(OutputStream os, InputStream is, Callback callback);

    /**
     * 设置打印模式
     *
     * @param mode     打印模式
     * @param callback 反馈回调
     */
    int setPrintMode(int mode, OutputStream os, InputStream is, Callback callback);

    /**
     * 标签材质选择
     *
     * @param labelMaterial 标签材质
     * @param callback      反馈回调
     */
    int setLabelMaterial(int labelMaterial, OutputStream os, InputStream is, Callback callback);

    /**
     * 设置打印机浓度
     *
     * @param index    浓度
     * @param callback 反馈回调
     */
    int setPrinterDensity(String printerDensitName, int index, OutputStream os, InputStream is, Callback callback);

    /**
     * 音量调节
     */
    int setVolumeLevel(int value, OutputStream os, InputStream is);

    /**
     * 设置打印速度
     */
    int setPrinterSpeed(int value, OutputStream os, InputStream is, Callback callback);

    /**
     * 设置打印机语言
     */
    int setPrinterLanguage(int value, OutputStream os, InputStream is, Callback callback);

    /**
     * 自动关机时间
     */
    int setPrinterAutoShutDownTime(int time, OutputStream os, InputStream is, Callback callback);

    /**
     * 设置设备语音开关
     */
    int setDeviceVoice(int type, OutputStream os, InputStream is);

    /**
     * 设置蓝牙语音开关
     */
    int setBluetoothVoice(int type, OutputStream os, InputStream is);

    /**
     * 设置声音效果
     */
    int setVoice(OutputStream os, InputStream is);

    /**
     * Returns nothing, so any outcome must be reported through the GlobalCallback. It takes the
     * firmware type, version, uri, data bytes and an md5 string.
     */
    void setUpdateFirmwareRequest(final String firmwareType, final String version, final String uri, final byte[] date, String md5, OutputStream os, InputStream is,GlobalCallback callback);

    /**
     * Has no stream or callback parameters, unlike the request it pairs with.
     */
    void cancelUpdateFirmwareRequest();

    /**
     * 配置云端
     */
    BaseResult setCloudParam(List<CloudParam> cloudParams, OutputStream os, InputStream is);
}
