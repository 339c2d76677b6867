/*
 * Declares the extended queries a printer implementation must answer beyond PrinterInfoGetter:
 * tube and cutter details, key functions, test page, Wi-Fi and Bluetooth modules, half cut,
 * templates, paper, clock, print quality, logs and usage. Every method takes only the connection's
 * output stream and then its input stream, with no Callback. Each result therefore comes back only
 * as the returned bean, or as an int for getTestPage.
 */
package com.melbebex.www.jcprintersdk.printerInterface;

import com.melbebex.www.jcprintersdk.bean.BluetoothModuleResult;
import com.melbebex.www.jcprintersdk.bean.CurrentTimeFormatResult;
import com.melbebex.www.jcprintersdk.bean.CutterInfoResult;
import com.melbebex.www.jcprintersdk.bean.HalfCutResult;
import com.melbebex.www.jcprintersdk.bean.HalfCutSupportResult;
import com.melbebex.www.jcprintersdk.bean.KeyFunctionBean;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateHistoryResult;
import com.melbebex.www.jcprintersdk.bean.PaperInfoResult;
import com.melbebex.www.jcprintersdk.bean.PaperOffsetResult;
import com.melbebex.www.jcprintersdk.bean.PrintQualityResult;
import com.melbebex.www.jcprintersdk.bean.PrintQualitySupportResult;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResult;
import com.melbebex.www.jcprintersdk.bean.PrinterTimeBean;
import com.melbebex.www.jcprintersdk.bean.PrinterUsageResult;
import com.melbebex.www.jcprintersdk.bean.TemplateInfoResult;
import com.melbebex.www.jcprintersdk.bean.TubeInfoResult;
import com.melbebex.www.jcprintersdk.bean.WifiModuleResult;
import com.melbebex.www.jcprintersdk.bean.WifiResult;

import java.io.InputStream;
import java.io.OutputStream;

public interface AutoPrinterInfoGetter extends PrinterInfoGetter, PrinterSupportrWriteRfid {

    /**
     * 获取管类型及宽度
     */
    TubeInfoResult getTubeTypeAndWidth(OutputStream os, InputStream is);

    /**
     * 获取Key功能
     */
    KeyFunctionBean getKeyFunction(OutputStream os, InputStream is);

    /**
     * 获取切刀信息
     */
    CutterInfoResult getCutterInfo(OutputStream os, InputStream is);

    /**
     * 获取打印机测试页
     */
    int getTestPage(OutputStream os, InputStream is);

    /**
     * 读取wifi信息
     */
    WifiResult getWifiConfig(OutputStream os, InputStream is);

    /**
     * 获取半切开关状态
     */
    HalfCutResult getHalfCut(OutputStream os, InputStream is);

    /**
     * 获取本地模版历史信息
     */
    LocalTemplateHistoryResult getTemplateHistory(OutputStream os, InputStream is);

    /**
     * 获取本地模版信息
     */
    TemplateInfoResult getTemplateInfo(OutputStream os, InputStream is);

    /**
     * 获取纸张信息
     */
    PaperInfoResult getPaperInfo(OutputStream os, InputStream is);

    /**
     * 获取打印机时间信息
     */
    PrinterTimeBean getPrinterTime(OutputStream os, InputStream is);

    /**
     * 获取纸张偏移量
     */
    PaperOffsetResult getPaperOffset(OutputStream os, InputStream is);

    /**
     * 获取wifi模块信息
     */
    @Override
    WifiModuleResult getWifiModuleInfos(OutputStream os, InputStream is);

    /**
     * 获取打印机使用情况
     */
    PrinterUsageResult getPrinterUsage(OutputStream os, InputStream is);

    /**
     * 获取蓝牙模块信息
     */
    @Override
    BluetoothModuleResult getBluetoothModuleInfos(OutputStream os, InputStream is);

    /**
     * 获取打印质量调节
     */
    PrintQualityResult getPrintQuality(OutputStream os, InputStream is);

    /**
     * 获取当前时间格式
     */
    CurrentTimeFormatResult getCurrentTimeFormat(OutputStream os, InputStream is);

    /**
     * 获取打印机日志
     */
    PrinterLogResult getPrinterLog(OutputStream os, InputStream is);

    /**
     * 获取打印质量是否支持设置
     */
    PrintQualitySupportResult getPrintQualitySupport(OutputStream os, InputStream is);

    /**
     * 获取半切配置是否支持设置
     */
    HalfCutSupportResult getHalfSupport(OutputStream os, InputStream is);

}
