/*
 * Provides one process-wide entry point to a single printer object: every public call is forwarded
 * to it, so connection, job and settings state live there and are shared by every caller of
 * getInstance. Most methods return the printer object's result unchanged. The exceptions are
 * mm2Pix, which rounds millimetres up to whole pixels using getMultiple, and a few methods that
 * answer locally or log around the call. The printer object is created once in the constructor and
 * never replaced, so close does not give later connect calls a fresh object. Connection goes
 * through init, then a connect method (or a search method with a callback), and printing goes
 * through startJob, commitJob and endJob, with cancel, pause and resume in between; this class
 * checks none of that ordering itself.
 */
package com.melbebex.www.jcprintersdk;

import android.content.Context;

import com.melbebex.www.jcprintersdk.bean.AntiCounterfeiKeyResult;
import com.melbebex.www.jcprintersdk.bean.AreaCodeResult;
import com.melbebex.www.jcprintersdk.bean.AutoShutDownTimeResult;
import com.melbebex.www.jcprintersdk.bean.BaseResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothModuleResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothPrinter;
import com.melbebex.www.jcprintersdk.bean.BluetoothVoiceResult;
import com.melbebex.www.jcprintersdk.bean.CloudParam;
import com.melbebex.www.jcprintersdk.bean.ColorSupportResult;
import com.melbebex.www.jcprintersdk.bean.CommitJobParameter;
import com.melbebex.www.jcprintersdk.bean.ConfigBean;
import com.melbebex.www.jcprintersdk.bean.ConsumablesInfo;
import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.CurrentTimeFormatResult;
import com.melbebex.www.jcprintersdk.bean.CutterInfoResult;
import com.melbebex.www.jcprintersdk.bean.DeviceSnResult;
import com.melbebex.www.jcprintersdk.bean.DeviceVoiceResult;
import com.melbebex.www.jcprintersdk.bean.ElectricityResult;
import com.melbebex.www.jcprintersdk.bean.FeedResult;
import com.melbebex.www.jcprintersdk.bean.HalfCutResult;
import com.melbebex.www.jcprintersdk.bean.HalfCutSupportResult;
import com.melbebex.www.jcprintersdk.bean.KeyFunctionResult;
import com.melbebex.www.jcprintersdk.bean.LabelTypeResult;
import com.melbebex.www.jcprintersdk.bean.LanguageTypeResult;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateDataParameter;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateHistoryResult;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateSettings;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateSupportResult;
import com.melbebex.www.jcprintersdk.bean.OutNetParameter;
import com.melbebex.www.jcprintersdk.bean.PaperInfoResult;
import com.melbebex.www.jcprintersdk.bean.PaperOffsetResult;
import com.melbebex.www.jcprintersdk.bean.PositioningCalibrationResult;
import com.melbebex.www.jcprintersdk.bean.PrintDensityResult;
import com.melbebex.www.jcprintersdk.bean.PrintModeResult;
import com.melbebex.www.jcprintersdk.bean.PrintQualityResult;
import com.melbebex.www.jcprintersdk.bean.PrintQualitySupportResult;
import com.melbebex.www.jcprintersdk.bean.PrintSpeedResult;
import com.melbebex.www.jcprintersdk.bean.PrinterHistoryResult;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResult;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResultV2;
import com.melbebex.www.jcprintersdk.bean.PrinterPropertyResult;
import com.melbebex.www.jcprintersdk.bean.PrinterTime;
import com.melbebex.www.jcprintersdk.bean.PrinterTimeResult;
import com.melbebex.www.jcprintersdk.bean.PrinterUsageResult;
import com.melbebex.www.jcprintersdk.bean.RfidParameterResult;
import com.melbebex.www.jcprintersdk.bean.RfidSuccessResult;
import com.melbebex.www.jcprintersdk.bean.StartJobParameter;
import com.melbebex.www.jcprintersdk.bean.TemplateInfoResult;
import com.melbebex.www.jcprintersdk.bean.ThirdJobParam;
import com.melbebex.www.jcprintersdk.bean.TubeInfoResult;
import com.melbebex.www.jcprintersdk.bean.VersionResult;
import com.melbebex.www.jcprintersdk.bean.WifiConfigureParameter;
import com.melbebex.www.jcprintersdk.bean.WifiModuleOTAResult;
import com.melbebex.www.jcprintersdk.bean.WifiModuleResult;
import com.melbebex.www.jcprintersdk.bean.WifiPrinter;
import com.melbebex.www.jcprintersdk.bean.WifiResult;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.callback.SearchCallback;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.util.List;

public final class JCAPI {

    /**
     * Must stay volatile for the double-checked locking in getInstance: without it, another thread
     * could see a non-null reference before the constructor has finished.
     */
    private static volatile JCAPI instance;
    /**
     * The only delegate, created in the constructor and never reassigned here, so every method and
     * every caller works against the same connection and job state.
     */
    private JCPrinter jcPrinter;

    public static JCAPI getInstance() {
        // The first null check avoids taking the lock once the instance exists; the second check,
        // inside the lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (JCAPI.class) {
                if (instance == null) {
                    instance = new JCAPI();
                }
            }
        }

        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain an instance; it runs once per process,
     * under the class lock.
     */
    private JCAPI() {
        this.jcPrinter = new JCPrinter();
    }

    /**
     * 初始化连接蓝牙、wifi的数据通信信道
     * @param context    上下文
     */
    public boolean init(Context context) {
        // Returns the delegate's success flag as is; nothing here blocks other methods from being
        // called before a successful init.
        return this.jcPrinter.init(context);
    }

    /**
     * 注册全局回调
     */
    public void registCallback(GlobalCallback globalCallback) {
        // Hands the callback straight to the printer object; this class keeps no reference to it.
        this.jcPrinter.registCallback(globalCallback);
    }

    /**
     * 是否已连接打印机
     * @return 是否已经连接成功
     */
    public boolean isConnection() {
        return this.jcPrinter.isConnection();
    }

    /**
     * 开启wifi打印机
     * @param wifiPrinter wifi address
     * @return true打开链接成功 false 打开链接失败
     */
    public boolean connectWifiPrinter(WifiPrinter wifiPrinter) {
        // Only the ipAddress and port fields are passed on, so a null wifiPrinter throws
        // NullPointerException here before the delegate is reached.
        return this.jcPrinter.openWifiPrinters(wifiPrinter.ipAddress, wifiPrinter.port);
    }

    /**
     * 打开蓝牙打印机
     * @param bluetoothPrinter 蓝牙设备
     * @return true打开链接成功 false 打开链接失败
     */
    public boolean connectBluetoothPrinter(BluetoothPrinter bluetoothPrinter) {
        // Unlike the wifi path, the whole device object is passed on unchanged rather than
        // unpacked.
        return this.jcPrinter.openBluetoothPrinters(bluetoothPrinter);
    }

    /**
     * 停止搜索打印机
     */
    public void stopScanPrinter(int cancelType) {
        // cancelType is passed through without being checked or interpreted here.
        this.jcPrinter.stopScanPrinter(cancelType);
    }

    /**
     * 搜索wifi打印机
     */
    public void getWifiPrinter(SearchCallback<WifiPrinter> searchCallback) {
        // Nothing is returned; printers that are found can only reach the caller through
        // searchCallback.
        this.jcPrinter.getWifiPrinter(searchCallback);
    }


    /**
     * 搜索蓝牙打印机
     */
    public void getBluetoothPrinter(int timeoutSecond, SearchCallback<BluetoothPrinter> searchCallback) {
        // timeoutSecond is forwarded as given, with no range check here, so zero or negative
        // values reach the delegate unchanged.
        this.jcPrinter.getBluetoothPrinter(timeoutSecond, searchCallback);
    }

    /**
     * Returns the printer object's type code without interpreting it.
     */
    public int getPrinterType() {
        return this.jcPrinter.getPrinterType();
    }
    /**
     * 关闭连接
     */
    public void close() {
        this.jcPrinter.close();
    }

    /**
     * 毫米转像素，有小数部分时进一
     * @param multiple 毫米值
     * @return 像素值
     */
    public int mm2Pix(double multiple) {
        // Scales millimetres by the current pixels-per-millimetre factor and then rounds up: with
        // a factor of 8, 2.5 mm gives 20.0 and stays 20, while 1.05 mm gives about 8.4, truncates
        // to 8 and becomes 9.
        double baoLiu = (double) multiple * (double) this.getMultiple();
        int value = (int) baoLiu;
        // A fractional part below 1e-10 counts as whole, so floating-point noise such as
        // 20.00000000001 does not add a pixel; any larger fraction adds one to the truncated
        // value.
        if (baoLiu - Math.floor(baoLiu) >= 0.0000000001d) {
            value = value + 1;
        }

        return value;
    }

    /**
     * 开始打印任务
     * @param startJobParameter 打印任务参数
     */
    public void startJob(StartJobParameter startJobParameter) {
        // Overload for standard job parameters; jobs described by a ThirdJobParam go through the
        // other startJob overload instead.
        this.jcPrinter.startJob(startJobParameter);
    }

    /**
     * 提交打印数据
     * @param printRequest 打印任务参数
     */
    public void commitJob(CommitJobParameter printRequest) {
        // Forwards to the delegate's commitData; each call hands over one request, and nothing is
        // buffered or validated here.
        this.jcPrinter.commitData(printRequest);
    }

    /**
     * 结束打印任务
     */
    public boolean endJob() {
        // Logged before delegating, so the call is recorded even if the delegate blocks or throws.
        PrintLog.info(JCAPI.class.getSimpleName(), "endJob", "call method");
        return this.jcPrinter.endJob();
    }

    /**
     * 取消打印任务
     * @return 是否取消成功
     */
    public boolean cancelJob() {
        return this.jcPrinter.cancelJob();
    }

    /**
     * 暂停当前打印
     */
    public void pausePrint() {
        // Pause and resume for standard jobs; jobs started with a ThirdJobParam are resumed
        // through thirdResumePrint, which calls a different delegate method.
        this.jcPrinter.pausePrint();
    }

    /**
     * 继续当前打印
     */
    public void resumePrint() {
        this.jcPrinter.resumePrint();
    }

    /**
     * 获取是否支持彩色标签打印机
     * @return 返回打印机是否支持彩色标签，{@link com.melbebex.www.jcprintersdk.bean.ColorSupportResult}
     */
    public ColorSupportResult getColorSupport() {
        return this.jcPrinter.getPrinterColorType();
    }

    /**
     * 是否支持获取历史打印任务列表
     * @return 是否支持
     */
    public boolean isSupportGetPrinterHistory(){
        // Answers true without asking the printer, so it does not show whether getPrinterHistory
        // will succeed on the connected model.
        return true;
    }

    /**
     * 是否支持RFID
     */
    public boolean isSupportRFID() {
        return this.jcPrinter.isSupportRFID();
    }

    /**
     * 打印机是否支持写入RFID
     */
    public boolean isPrinterSupportWriteRfid() {
        // A separate query from isSupportRFID: that one covers RFID support in general, while this
        // one covers only writing.
        return this.jcPrinter.isPrinterSupportWriteRfid();
    }

    /**
     * 获取当前打印机的配置参数{@link ConfigBean}
     */
    public ConfigBean getConfigBean() {
        return this.jcPrinter.getConfigBean();
    }

    /**
     * 获取打印模式
     * @return 打印模式
     */
    public PrintModeResult getPrintMode() {
        return this.jcPrinter.getPrintMode();
    }

    /**
     * 获取打印机的纸张类型{@link LabelTypeResult}
     * @return 打印机的纸张类型
     */
    public LabelTypeResult getLabelType() {
        return this.jcPrinter.getLabelType();
    }

    /**
     * 设置纸张类型
     * **/
    public BaseResult setLabelType(int label) {
        // The requested value is logged before it is sent, so it shows up in the log even when the
        // delegate reports a failure.
        PrintLog.info("JCAPI", "setLabelType", "设置纸张类型：" + label);
        return this.jcPrinter.setLabelType(label);
    }

    /**
     * 获取打印历史{@link PrinterHistoryResult}
     * @return 打印历史信息
     */
    public PrinterHistoryResult getPrinterHistory() {
        return this.jcPrinter.getPrintingHistory();
    }

    /**
     * 获取打印机蓝牙地址
     */
    public BluetoothAddressResult getPrinterBluetoothAddress() {
        return this.jcPrinter.getBluetoothAddress();
    }

    /**
     * 获取wifi模块版本
     * @return wifi模块版本
     */
    public WifiModuleResult getWifiModuleInfos() {
        return this.jcPrinter.getWifiModuleInfos();
    }

    /**
     * 获取蓝牙版本
     * @return 蓝牙模块版本
     */
    public BluetoothModuleResult getBluetoothModuleInfos() {
        return this.jcPrinter.getBluetoothModuleInfos();
    }

    /**
     * 获取打印机属性
     */
    public PrinterPropertyResult getPrinterProperty() {
        return this.jcPrinter.getPrinterProperty();
    }

    /**
     * 获取打印机日志
     */
    public PrinterLogResult getPrinterLog() {
        return this.jcPrinter.getPrinterLog();
    }

    /**
     * 获取设备序列号
     */
    public DeviceSnResult getDeviceSn() {
        // Maps to the delegate's getPrinterSn; only the name differs.
        return this.jcPrinter.getPrinterSn();
    }

    /**
     * 获取打印机区域码
     */
    public AreaCodeResult getPrinterArea() {
        return this.jcPrinter.getPrinterArea();
    }

    /**
     * 获取打印浓度
     */
    public PrintDensityResult getPrintDensity() {
        return this.jcPrinter.getPrinterDensity();
    }

    /**
     * 获取打印速度
     */
    public PrintSpeedResult getPrintSpeed() {
        return this.jcPrinter.getPrintSpeed();
    }

    /**
     * 获取打印质量
     */
    public PrintQualityResult getPrintQuality() {
        return this.jcPrinter.getPrintQuality();
    }

    /**
     * 获取打印质量支持情况
     */
    public PrintQualitySupportResult getPrintQualitySupport() {
        return this.jcPrinter.getQualitySupport();
    }

    /**
     * 获取纸张偏移
     */
    public PaperOffsetResult getPaperOffset() {
        return this.jcPrinter.getPaperOffset();
    }

    /**
     * 获取自动关机时间
     */
    public AutoShutDownTimeResult getAutoShutDownTime() {
        return this.jcPrinter.getAutoShutDownTime();
    }

    /**
     * 获取防伪密钥
     */
    public AntiCounterfeiKeyResult getAntiCounterfeiKey() {
        return this.jcPrinter.getAntiCounterfeiKey();
    }

    /**
     * 获取定位校准结果
     */
    public PositioningCalibrationResult getPositioningCalibrationResult() {
        return this.jcPrinter.getPositioningCalibrationResult();
    }

    /**
     * 获取按键功能{@link KeyFunctionResult}
     */
    public KeyFunctionResult getKeyFunction() {
        return this.jcPrinter.getKeyFunction();
    }

    /**
     * 设置按键功能{@link KeyFunctionResult.KeyFunction}
     */
    public BaseResult setKeyFunction(KeyFunctionResult.KeyFunction keyFunction) {
        return this.jcPrinter.setKeyFunction(keyFunction);
    }

    /**
     * 获取设备声音设置{@link DeviceVoiceResult}
     */
    public DeviceVoiceResult getDeviceVoice() {
        return this.jcPrinter.getDeviceVoice();
    }

    /**
     * 获取语言类型
     * @return 语言类型ID{@link LanguageTypeResult}
     */
    public LanguageTypeResult getLanguageType() {
        return this.jcPrinter.getLanguageType();
    }

    /**
     * 设置语言类型
     */
    public BaseResult setLanguageType(int languageType) {
        // Forwards to the delegate's setPrintLanguage; the id is passed without a range check.
        return this.jcPrinter.setPrintLanguage(languageType);
    }

    /**
     * 设置云端参数{@link CloudParam}
     */
    public BaseResult setCloudParam(List<CloudParam> cloudParam) {
        // The list is passed whole; an empty or null list is not checked here.
        return this.jcPrinter.setCloudParam(cloudParam);
    }

    /**
     * 获取蓝牙提示音设置{@link BluetoothVoiceResult}
     */
    public BluetoothVoiceResult getBluetoothVoice() {
        return this.jcPrinter.getBluetoothVoice();
    }

    /**
     * 设置需要打印的时间格式
     * @param formatter 格式
     */
    public BaseResult setLocalTimeFormat(int formatter) {
        return this.jcPrinter.setLocalTimeFormat(formatter);
    }

    /**
     * 获取当前打印机的时间格式
     * @return 当前打印机的时间格式
     */
    public CurrentTimeFormatResult getTimeFormat() {
        return this.jcPrinter.getTimeFormat();
    }

    /**
     * 获取RFID读取成功次数
     */
    public RfidSuccessResult getRfidSuccessTimes() {
        return this.jcPrinter.getRfidSuccessTimes();
    }

    /**
     * 获取打印机半切设置
     * @return 打印机半切设置
     */
    public HalfCutResult getHalfCut() {
        return this.jcPrinter.getHalfCut();
    }

    /**
     * 设置打印机半切
     */
    public BaseResult setHalfCut(int halfCut) {
        return this.jcPrinter.setHalfCut(halfCut);
    }

    /**
     * 获取打印机是否支持半切
     */
    public HalfCutSupportResult getHalfCutSupport() {
        return this.jcPrinter.getHalfCutSupport();
    }

    /**
     * 获取切刀信息
     */
    public CutterInfoResult getCutterInfo() {
        return this.jcPrinter.getCutterInfo();
    }

    /**
     * 设置纸张偏移
     */
    public BaseResult setPaperOffset(float offset) {
        return this.jcPrinter.setPaperOffset(offset);
    }

    /**
     * 设置打印模式
     * @param print 打印模式
     */
    public BaseResult setPrintMode(int print) {
        return this.jcPrinter.setPrintMode(print);
    }

    /**
     * 获取是否支持本地模板
     */
    public LocalTemplateSupportResult getLocalTemplateSupport() {
        return this.jcPrinter.getLocalTemplateSupport();
    }

    /**
     * 获取本地模板历史
     */
    public LocalTemplateHistoryResult getLocalTemplateHistory() {
        return this.jcPrinter.getTemplateHistory();
    }

    /**
     * 设置外网参数
     */
    public BaseResult setOutNet(OutNetParameter outNetParameter) {
        return this.jcPrinter.setOutNet(outNetParameter);
    }

    /**
     * 设置打印机wifi配置
     */
    public BaseResult setDeviceWifi(WifiConfigureParameter wifiConfigureParameter) {
        return this.jcPrinter.setDeviceWifi(wifiConfigureParameter);
    }

    /**
     * 获取打印机wifi相关的配置信息
     */
    public WifiResult getDeviceWifi() {
        return this.jcPrinter.getDeviceWifi();
    }

    /**
     * 设置打印浓度
     */
    public BaseResult setPrintDensity(int density) {
        // Logged before sending, as in setLabelType, so rejected density values still appear in
        // the log.
        PrintLog.info("JCAPI", "setPrintDensity", "设置浓度：" + density);
        return this.jcPrinter.setPrintDensity(density);
    }

    /**
     * 设置防伪值
     */
    public BaseResult setAnti(int start) {
        return this.jcPrinter.setAnti(start);
    }

    /**
     * 设置自动关机时间
     */
    public BaseResult setAutoShutDownTime(int hour) {
        // Forwards to setPrinterAutoShutdownTime with the value unchanged; no range check here.
        return this.jcPrinter.setPrinterAutoShutdownTime(hour);
    }

    /**
     * 设置声音
     */
    public int setVoice() {
        // Unlike the other setters, this one takes no argument and returns a raw int instead of a
        // BaseResult.
        return this.jcPrinter.setVoice();
    }

    /**
     * 设置蓝牙提示音
     */
    public BaseResult setBluetoothVoice(int allow) {
        return this.jcPrinter.setBluetoothVoice(allow);
    }

    /**
     * 设置设备声音{@link DeviceVoiceResult}
     */
    public BaseResult setDeviceVoice(int configWord) {
        return this.jcPrinter.setDeviceVoice(configWord);
    }

    /**
     * 设置升级类型
     */
    public BaseResult setUpdateType(int labelType) {
        return this.jcPrinter.setUpdateType(labelType);
    }

    /**
     * 纸张校准
     */
    public PaperInfoResult paperCalibration(int printerType) {
        // The printer type comes from the caller rather than from getPrinterType, and the result
        // has the same type as getPaperInfo.
        return this.jcPrinter.paperCalibration(printerType);
    }


    /**
     * 获取纸张信息
     */
    public PaperInfoResult getPaperInfo() {
        return this.jcPrinter.getPaperInfo();
    }

    /**
     * 获取打印机的名称
     * @return 打印机的名称
     */
    public String getDeviceName() {
        return this.jcPrinter.getDeviceName();
    }

    /**
     * 获取打印机硬件版本（v2版本）
     */
    public VersionResult getHardWareVersionV2() {
        return this.jcPrinter.getPrinterHardWareVersionV2();
    }

    /**
     * 获取打印机硬件版本
     */
    public VersionResult getHardWareVersion() {
        return this.jcPrinter.getPrinterHardWareVersion();
    }

    /**
     * 获取sdk版本
     * @return sdk版本
     */
    public VersionResult getSdkVersion() {
        // Built locally with code 0 and a fixed string; the printer object is not touched, so this
        // answers even without a connection.
        return new VersionResult(0, "4.1.3-beta7");
    }

    /**
     * 获取软件版本
     * @return 软件版本
     */
    public VersionResult getSoftWareVersion() {
        return this.jcPrinter.getSoftWareVersion();
    }

    /**
     * 设置固件升级请求
     */
    public void setUpdateFirmwareRequest(String firmwareName, byte[] firmwareBytes, String firmwareVersion) {
        // Name, bytes and version go to the delegate unchanged; the method returns nothing, so
        // progress or failure cannot be reported through this call.
        this.jcPrinter.setUpdateFirmwareRequest(firmwareName, firmwareBytes, firmwareVersion);
    }

    /**
     * 取消固件升级请求
     */
    public void cancelFirmwareRequest() {
        this.jcPrinter.cancelFirmwareRequest();
    }

    /**
     * 获取耗材信息{@link com.melbebex.www.jcprintersdk.bean.ConsumablesInfo}
     */
    public ConsumablesInfo getConsumablesInfo() {
        return this.jcPrinter.getConsumablesInfo();
    }


    /**
     * 获取打印机电量
     */
    public ElectricityResult getElectricity() {
        return this.jcPrinter.getPrinterElectricity();
    }

    /**
     * 获取打印机盖板开关状态
     * @return 获取打印机盖板开关状态
     */
    public CoverStatusResult getCoverStatus() {
        return this.jcPrinter.getCoverStatus();
    }

    /**
     * 获取毫米转像素的倍率
     */
    public float getMultiple() {
        // The factor mm2Pix multiplies by; it is a float, so mm2Pix widens it to double before
        // scaling.
        return this.jcPrinter.getMultiple();
    }

    /**
     * 获取打印机时间
     */
    public PrinterTimeResult getPrinterTime() {
        return this.jcPrinter.getPrinterTime();
    }

    /**
     * 获取打印机使用情况
     */
    public PrinterUsageResult getPrinterUsage() {
        return this.jcPrinter.getPrinterUsage();
    }

    /**
     * 获取模板信息
     */
    public TemplateInfoResult getTemplateInfo() {
        return this.jcPrinter.getTemplateInfo();
    }

    /**
     * 设置打印机的时间
     * @param time    时间
     */
    public BaseResult setPrinterTime(PrinterTime time) {
        return this.jcPrinter.setPrinterTime(time);
    }

    /**
     * 设置定位校准
     */
    public BaseResult setPositioningCalibration(int pix) {
        return this.jcPrinter.setPositioningCalibration(pix);
    }

    /**
     * 获取打印机日志（v2版本）
     */
    public PrinterLogResultV2 getPrinterLogV2() {
        return this.jcPrinter.getPrinterLogV2();
    }

    /**
     * 获取射频识别卡信息
     * @return 射频识别卡信息
     */
    public RfidParameterResult getPrinterRfidParameters() {
        PrintLog.info("JCAPI", "getPrinterRfidParameters", "外部调用开始获取rfid");
        //获取射频识别卡信息
        RfidParameterResult rfidParameterResult = this.jcPrinter.getPrinterRfidParameters();
        // toString is called on the delegate's result for the log, so this method relies on that
        // result being non-null.
        PrintLog.info("JCAPI", "获取到rfid", "rfid："+rfidParameterResult.toString());
        return rfidParameterResult;
    }

    /**
     * 设置打印速度
     */
    public BaseResult setPrintSpeed(int level) {
        return this.jcPrinter.setPrintSpeed(level);
    }

    /**
     * 设置套管调整长度
     */
    public BaseResult setTubeAdjustLength(float number) {
        return this.jcPrinter.setTubeAdjustLength(number);
    }

    /**
     * 套管校准
     */
    public BaseResult setTubeCalibration() {
        return this.jcPrinter.setTubeCalibration();
    }

    /**
     * 设置套管信息
     */
    public BaseResult setTubeInfo(TubeInfoResult tubeInfoResult) {
        return this.jcPrinter.setTubeInfo(tubeInfoResult);
    }

    /**
     * 获取套管信息
     */
    public TubeInfoResult getTubeInfo() {
        return this.jcPrinter.getTubeInfo();
    }

    /**
     * 反向走纸
     */
    public FeedResult reversePrinterFeed() {
        return this.jcPrinter.reversePrinterFeed();
    }

    /**
     * 拓展的本地模板数据下发接口
     */
    public BaseResult setLocalTemplateData(LocalTemplateDataParameter localTemplateDataParameter) {
        return this.jcPrinter.setLocalTemplateData(localTemplateDataParameter);
    }

    /**
     * 设置本地模板配置
     */
    public BaseResult setLocalTemplateSettings(List<LocalTemplateSettings> localTemplateSettings) {
        return this.jcPrinter.setLocalTemplateSettings(localTemplateSettings);
    }

    /**
     * 开始第三方打印任务
     */
    public void startJob(ThirdJobParam universalPrinterJobParameter) {
        // Overload for ThirdJobParam jobs, kept apart from the standard startJob; such jobs resume
        // through thirdResumePrint.
        this.jcPrinter.startJob(universalPrinterJobParameter);
    }

    /**
     * wifi模块OTA升级
     * @param  otaFilePath 固件路径参数
     * @return 设备OTA返回值
     */
    public WifiModuleOTAResult setWifiModuleOTA(String otaFilePath) {
        return this.jcPrinter.setWifiModuleOTA(otaFilePath);
    }

    public BaseResult setPrinterReset() {
        // Forwards the reset request with no arguments and returns the delegate's result as is.
        return this.jcPrinter.setPrinterReset();
    }

    /**
     * 继续第三方打印
     */
    public void thirdResumePrint() {
        // Forwards to the delegate's resumeThirdPrint, which differs from the resumePrint call
        // that resumePrint uses.
        this.jcPrinter.resumeThirdPrint();
    }

}
