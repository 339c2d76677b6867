/*
 * Declares the single contract a printer controller fulfils: connect with device attributes and
 * hardware info, close, read and change device settings, push firmware and module updates, and run
 * print jobs. Almost every getter returns its own result bean, and most set methods return a
 * shared BaseResult, so callers handle outcomes through those objects rather than exceptions
 * declared here. Job printing is split across startJob, commitData, endJob and cancelJob. The
 * interface holds no state itself; any ordering or connection requirement is left to
 * implementations.
 */
package com.melbebex.www.jcprintersdk.controller;

import com.melbebex.www.jcprintersdk.bean.AntiCounterfeiKeyResult;
import com.melbebex.www.jcprintersdk.bean.AreaCodeResult;
import com.melbebex.www.jcprintersdk.bean.AutoShutDownTimeResult;
import com.melbebex.www.jcprintersdk.bean.BaseResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothModuleResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothVoiceResult;
import com.melbebex.www.jcprintersdk.bean.CloudParam;
import com.melbebex.www.jcprintersdk.bean.ColorSupportResult;
import com.melbebex.www.jcprintersdk.bean.CommitJobParameter;
import com.melbebex.www.jcprintersdk.bean.ConfigBean;
import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.CurrentTimeFormatResult;
import com.melbebex.www.jcprintersdk.bean.CutterInfoResult;
import com.melbebex.www.jcprintersdk.bean.DeviceSnResult;
import com.melbebex.www.jcprintersdk.bean.DeviceVoiceResult;
import com.melbebex.www.jcprintersdk.bean.ElectricityResult;
import com.melbebex.www.jcprintersdk.bean.FeedResult;
import com.melbebex.www.jcprintersdk.bean.HalfCutResult;
import com.melbebex.www.jcprintersdk.bean.HalfCutSupportResult;
import com.melbebex.www.jcprintersdk.bean.HardWareInfoBean;
import com.melbebex.www.jcprintersdk.bean.KeyFunctionResult;
import com.melbebex.www.jcprintersdk.bean.LabelTypeResult;
import com.melbebex.www.jcprintersdk.bean.LanguageTypeResult;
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
import com.melbebex.www.jcprintersdk.bean.TubeInfoResult;
import com.melbebex.www.jcprintersdk.bean.VersionResult;
import com.melbebex.www.jcprintersdk.bean.WifiConfigureParameter;
import com.melbebex.www.jcprintersdk.bean.WifiModuleOTAResult;
import com.melbebex.www.jcprintersdk.bean.WifiModuleResult;
import com.melbebex.www.jcprintersdk.bean.WifiResult;
import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.util.PrinterManufacturer;

import java.util.List;

/**
 * 封装的printersdk组件标签控制类
 */
public interface Printer {
    /**
     * 封装的apisdk连接方法
     */
    boolean conn(AbstractDeviceAttributes deviceAttributes, HardWareInfoBean hardWareInfoBean);

    /**
     * 封装的apisdk关闭连接方法
     */
    void close();

    /**
     * Returns the same type that conn takes as its first argument.
     */
    AbstractDeviceAttributes getDeviceAttributes();

    PrinterLogResult getPrinterLog();

    /**
     * The V2 log call returns its own PrinterLogResultV2 type, whereas getHardWareVersionV2 below
     * reuses VersionResult.
     */
    PrinterLogResultV2 getPrinterLogV2();

    PaperInfoResult getPaperInfo();

    /**
     * Returns a PaperInfoResult, the same type as getPaperInfo, rather than a BaseResult.
     */
    PaperInfoResult paperCalibration(int type);

    BaseResult setLabelType(int type);

    PrintDensityResult getPrintDensity();

    BaseResult setPrintDensity(int density);

    PrintSpeedResult getPrintSpeed();

    BaseResult setPrintSpeed(int speed);

    VersionResult getSoftWareVersion();

    VersionResult getHardWareVersion();

    VersionResult getHardWareVersionV2();

    /**
     * Returns void, so no outcome comes back through this call. The whole firmware image is passed
     * as one byte array with a device name and version string.
     */
    void setUpdateFirmwareRequest(String deviceName, byte[] byteArray, String softwareVersion);

    void cancelFirmwareRequest();

    ElectricityResult getElectricity();

    CoverStatusResult getCoverStatus();

    PrinterHistoryResult getPrinterHistory();

    /**
     * getPrinterType and getPrintState return bare int codes; the interface defines no constants
     * or enums for their values.
     */
    int getPrinterType();

    boolean isConnection();

    int getPrintState();

    ConfigBean getConfigBean();

    PositioningCalibrationResult getPositioningCalibrationResult();

    /**
     * Unlike setDeviceVoice and setBluetoothVoice, this takes no argument and returns a raw int
     * instead of a BaseResult.
     */
    int setVoice();

    BaseResult setPositioningCalibration(int calibrationLevel);

    PrinterPropertyResult getPrinterProperty();

    BaseResult setTubeCalibration();

    BaseResult setTubeAdjustLength(float value);

    /**
     * Accepts the same TubeInfoResult type that getTubeInfo returns, so a value read from the
     * device can be edited and passed back.
     */
    BaseResult setTubeInfo(TubeInfoResult tubeInfoResult);

    TubeInfoResult getTubeInfo();

    WifiResult getDeviceWifi();

    BaseResult setDeviceWifi(WifiConfigureParameter wifiConfigureParameter);

    BluetoothAddressResult getBluetoothAddress();

    DeviceSnResult getDeviceSn();

    WifiModuleResult getWifiModuleInfos();

    BluetoothModuleResult getBluetoothModuleInfos();

    void resumePrint();

    void pausePrint();

    AutoShutDownTimeResult getAutoShutDownTime();

    BaseResult setAutoShutDownTime(int minute);

    DeviceVoiceResult getDeviceVoice();

    BaseResult setDeviceVoice(int gear);

    /**
     * Unlike close, this variant takes a PrinterManufacturer argument.
     */
    void switchClose(PrinterManufacturer printerManufacturer);

    PrinterUsageResult getPrinterUsage();

    TemplateInfoResult getTemplateInfo();

    BluetoothVoiceResult getBluetoothDeviceVoice();

    BaseResult setBluetoothVoice(int gear);

    RfidSuccessResult getRfidSuccessTimes();

    RfidParameterResult getRfidParameter();

    BaseResult setOutNet(OutNetParameter outNetParameter);

    boolean isSupportRFID();

    boolean isPrinterSupportWriteRfid();

    /**
     * setCloudParam and setLocalTemplateSettings take lists; nothing here says how null or empty
     * lists are treated, so that is up to each implementation.
     */
    BaseResult setCloudParam(List<CloudParam> cloudParam);

    BaseResult setLocalTemplateSettings(List<LocalTemplateSettings> localTemplateSettingsList);

    LocalTemplateSupportResult getLocalTemplateSupport();

    LocalTemplateHistoryResult getTemplateHistory();

    /**
     * Carries a byte array with separate offset, data size and file size ints plus a file name.
     * The interface sets no bounds on these, so range checks fall to each implementation.
     */
    BaseResult setLocalTemplateData(byte[] data, int offset, int dataSize, int fileSize, String fileName);

    /**
     * Returns its own WifiModuleOTAResult rather than BaseResult.
     */
    WifiModuleOTAResult setWifiModuleOTA(String url);

    ColorSupportResult getColorSupport();

    /**
     * startJob and commitData return void, so within a job only endJob and cancelJob report
     * success, through their boolean results.
     */
    void startJob(StartJobParameter startJobParameter);

    void commitData(CommitJobParameter commitJobParameter);

    boolean endJob();

    boolean cancelJob();

    LabelTypeResult getLabelType();

    /**
     * Returns a float rather than a result bean.
     */
    float getMultiple();

    CurrentTimeFormatResult getCurrentTimeFormat();

    BaseResult setCurrentTimeFormat(int value);

    LanguageTypeResult getLanguageType();

    BaseResult setLanguageType(int value);

    PrintModeResult getPrintMode();

    BaseResult setPrintMode(int value);

    BaseResult setPrinterTime(PrinterTime printerTime);

    PrinterTimeResult getPrinterTime();

    PrintQualitySupportResult getQualitySupport();

    PrintQualityResult getPrintQuality();

    BaseResult setAnti(int mode);

    AntiCounterfeiKeyResult getAntiCounterfeiKey();

    KeyFunctionResult getKeyFunction();

    /**
     * The argument type is nested inside KeyFunctionResult, the type getKeyFunction returns, so a
     * read value's inner KeyFunction can be passed straight back here.
     */
    BaseResult setKeyFunction(KeyFunctionResult.KeyFunction keyFunction);

    HalfCutSupportResult getHalfCutSupport();

    HalfCutResult getHalfCut();

    BaseResult setHalfCut(int value);

    CutterInfoResult getCutterInfo();

    AreaCodeResult getAreaCode();

    BaseResult setUpdateType(int updateType);

    BaseResult setPrinterReset();

    /**
     * setPaperOffset takes a float, matching setTubeAdjustLength, while most other setters take
     * ints.
     */
    BaseResult setPaperOffset(float value);

    PaperOffsetResult getPaperOffset();

    /**
     * Takes no arguments and returns a FeedResult rather than BaseResult.
     */
    FeedResult reversePrinterFeed();
}
