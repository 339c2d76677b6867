/*
 * Declares the extended write operations a printer implementation must provide on top of
 * PrinterInfoSetter: tube width, key functions, tracheal calibration and length, network setup,
 * half cut, paper offset and reverse feed, firmware update, local templates, clock and time
 * format. Any value argument comes first, followed by the output and input streams, and no method
 * takes a Callback.
 */
package com.melbebex.www.jcprintersdk.printerInterface;

import com.melbebex.www.jcprintersdk.bean.BaseResult;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateSettings;
import com.melbebex.www.jcprintersdk.bean.OutNetParameter;
import com.melbebex.www.jcprintersdk.bean.TubeInfoResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Nine methods return an int status. Five return BaseResult instead: setPaperOffset, setOutNet,
 * reversePrinterFeed, setUpdateType and setWifiModuleOTA. Callers must handle both forms.
 */
public interface AutoPrinterInfoSetter extends PrinterInfoSetter {
    /**
     * 设置管宽
     */
    int setTubeTypeAndWidth(TubeInfoResult tubeInfoResult, OutputStream os, InputStream is);

    /**
     * 设置按键功能
     */
    int setKeyFunction(int keyType, int function, OutputStream os, InputStream is);

    /**
     * 气管标定
     */
    int setTrachealCalibration(OutputStream os, InputStream is);

    /**
     * 设置气管拉升长度
     */
    int setTrachealLength(float value, OutputStream os, InputStream is);

    /**
     * 开启蓝牙配网模式
     */
    int setBluetoothDistributionNetwork(String ssid, String pwd, OutputStream os, InputStream is);

    /**
     * 设置半切配置
     */
    int setHalfCut(int open, OutputStream os, InputStream is);

    /**
     * 设置纸张偏移量
     */
    BaseResult setPaperOffset(float paperOffSet, OutputStream os, InputStream is);

    /**
     * 设置外网参数
     */
    BaseResult setOutNet(OutNetParameter outNetParameter, OutputStream os, InputStream is);

    /**
     * 回退纸张
     */
    BaseResult reversePrinterFeed(OutputStream os, InputStream is);

    /**
     * 设置升级/下载
     */
    BaseResult setUpdateType(int type, OutputStream os, InputStream is);

    /**
     * wifi模块固件升级
     */
    BaseResult setWifiModuleOTA(String updateBag, OutputStream os, InputStream is);

    /**
     * 设置本地模版
     */
    int setLocalTemplate(List<LocalTemplateSettings> localTemplateSettings, OutputStream os, InputStream is);

    /**
     * 设置系统时间
     */
    int setPrinterTime(int[] printerTimeArray, OutputStream os, InputStream is);

    /**
     * 设置当前时间格式
     */
    int setCurrentTimeFormat(int timeFormat, OutputStream os, InputStream is);
}
