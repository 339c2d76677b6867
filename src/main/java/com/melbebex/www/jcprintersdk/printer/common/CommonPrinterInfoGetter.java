/*
 * Answers printer queries for the AutoPrinterInfoGetter interface: DataSend writes a command to
 * the given output stream and reads the reply from the input stream, and DataCheck turns the raw
 * reply bytes into values. Many methods first read capability flags from the ConfigBean supplied
 * through setConfig. These flags are strings whose characters are '0' or '1', and when the config
 * is missing or a flag is off, the method returns a default result or a negative code without
 * talking to the printer. The protocol number given at construction decides which path the
 * hardware and firmware version queries take. Failures mostly follow one scheme: -1 for an error
 * or missing config, -2 for busy, and -3 for not supported.
 */
package com.melbebex.www.jcprintersdk.printer.common;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothModuleResult;
import com.melbebex.www.jcprintersdk.bean.ConfigBean;
import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.CurrentTimeFormatResult;
import com.melbebex.www.jcprintersdk.bean.CutterInfoResult;
import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.HalfCutResult;
import com.melbebex.www.jcprintersdk.bean.HalfCutSupportResult;
import com.melbebex.www.jcprintersdk.bean.KeyFunctionBean;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateHistoryResult;
import com.melbebex.www.jcprintersdk.bean.PaperInfoResult;
import com.melbebex.www.jcprintersdk.bean.PaperOffsetResult;
import com.melbebex.www.jcprintersdk.bean.PositioningCalibrationResult;
import com.melbebex.www.jcprintersdk.bean.PrintQualityResult;
import com.melbebex.www.jcprintersdk.bean.PrintQualitySupportResult;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResult;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResultV2;
import com.melbebex.www.jcprintersdk.bean.PrinterTimeBean;
import com.melbebex.www.jcprintersdk.bean.PrinterUsageResult;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.bean.TemplateInfoResult;
import com.melbebex.www.jcprintersdk.bean.TubeInfoResult;
import com.melbebex.www.jcprintersdk.bean.WifiModuleResult;
import com.melbebex.www.jcprintersdk.bean.WifiResult;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printerInterface.AutoPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.util.RfidDataUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state beyond configBean and protocol, so every query works on the streams passed in by
 * the caller.
 */
public class CommonPrinterInfoGetter implements AutoPrinterInfoGetter {

    /**
     * Capability flags for the connected model. It stays null until setConfig is called, and every
     * gated method treats null as "not configured".
     */
    ConfigBean configBean;
    /**
     * Compared against 6 in the hardware and software version getters: 6 or above uses DataSend's
     * newer version queries, anything lower uses the head-checked reply path.
     */
    int protocol;

    public CommonPrinterInfoGetter(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public String getAntiCounterfeiKey(OutputStream os, InputStream is) {
        // Passes straight through to DataSend with no capability check.
        return DataSend.printerGetAntiFake(os, is);
    }

    /**
     * 获取打印机区域码
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public int getAreaCode(OutputStream os, InputStream is, Callback printerConstants) {
        byte[] addData = Command.GET_PRINTER_AREA_SUCCESS_HEAD;
        byte[] printerElectricityGetter = DataSend.printerAreaGetterInstructionSend(os, is, addData,
                9);
        // parseContainHeadData looks for the expected success head in the reply (other methods
        // treat its null result as a malformed reply); here the result goes directly to
        // checkAreaCode.
        return DataCheck.checkAreaCode(DataCheck.parseContainHeadData(printerElectricityGetter, addData));
    }


    /**
     * 获取打印机自动关机设置
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public int getAutoShutDownTime(OutputStream os, InputStream is, Callback printerConstants) {
        byte[] printerGetAutoShutDown = DataSend.printerAutoShutDownTimeGetterInstructionSend(os, is,
                Command.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD, 8);
        // The first argument of checkPrinterInfo differs per query (6 here, 9 for electricity, 5
        // for language), so copy the right one when adding a similar getter.
        return DataCheck.checkPrinterInfo(6, printerGetAutoShutDown);
    }

    /**
     * 获取蓝牙模块信息，
     * @param os
     * @param is
     * @return
     */
    @Override
    public BluetoothModuleResult getBluetoothModuleInfos(OutputStream os, InputStream is) {
        // Only checks that styleSupport is non-empty, not any single character; the Wi-Fi getters
        // below also read its third character. Without a config, code -1 is returned and no bytes
        // are sent.
        if (configBean == null || TextUtils.isEmpty(configBean.styleSupport)) {
            BluetoothModuleResult bluetoothModuleResult = new BluetoothModuleResult();
            bluetoothModuleResult.code = -1;
            return bluetoothModuleResult;
        }
        return DataSend.getBluetoothModuleInfos(os, is);
    }

    /**
     * 获取蓝牙声音设置
     * @param os
     * @param is
     * @return
     */
    @Override
    public int getBluetoothVoice(OutputStream os, InputStream is) {
        // -1 means no voice flag is configured; nothing is sent to the printer in that case.
        if (configBean == null || TextUtils.isEmpty(configBean.voiceSupport)) {
            return -1;
        }
        // A first character of '0' marks voice as unsupported on this model, so -3 is returned.
        if (configBean.voiceSupport.charAt(0) == '0') {
            return -3;
        }
        GetResultBean resultBean = DataSend.getBluetoothVoiceSend(os, is);
        // A non-zero send state, such as busy or not supported, is passed back to the caller
        // unchanged.
        if (resultBean.state != 0) {
            return resultBean.state;
        }
        byte[] addData = Command.GET_BLUETOOTH_VOICE_HEADER;
        byte[] data = DataCheck.parseContainHeadData(resultBean.data, addData);
        // A reply without the expected voice header becomes -1 instead of being parsed.
        if (data == null) {
            return -1;
        }
        return DataCheck.checkVoice(data);
    }

    /**
     * 获取打印机开盖状态
     * @param os
     * @param is
     * @param timeout
     * @param action
     * @param printerConstants
     * @return
     */
    @Override
    public CoverStatusResult getCoverStatus(OutputStream os, InputStream is, int timeout,
                                            int action, GlobalCallback printerConstants) {
        // The timeout, action and callback are forwarded unchanged; this class adds no gating to
        // the cover query.
        return DataSend.getCoverStatus(os, is, false, timeout, action, printerConstants);
    }

    /**
     * 获取打印机当前时间格式
     * @param os
     * @param is
     * @return
     */
    @Override
    public CurrentTimeFormatResult getCurrentTimeFormat(OutputStream os, InputStream is) {
        return DataSend.getCurrentTimeFormat(os, is);
    }

    /**
     * 获取切刀信息
     * @param os
     * @param is
     * @return
     */
    @Override
    public CutterInfoResult getCutterInfo(OutputStream os, InputStream is) {
        return DataSend.getCutterInfo(os, is);
    }

    /**
     * 获取打印机声音
     * @param os
     * @param is
     * @return
     */
    @Override
    public int getDeviceVoice(OutputStream os, InputStream is) {
        if (configBean == null || TextUtils.isEmpty(configBean.voiceSupport)) {
            return -1;
        }
        if (configBean.voiceSupport.charAt(0) == '0') {
            return -3;
        }
        // Same flow as getBluetoothVoice, with the device voice command and header. Change both
        // together if the voice gating rules change.
        GetResultBean resultBean = DataSend.getDeviceVoiceSend(os, is);
        if (resultBean.state != 0) {
            return resultBean.state;
        }
        byte[] addData = Command.GET_DEVICE_VOICE_HEADER;
        byte[] data = DataCheck.parseContainHeadData(resultBean.data, addData);
        if (data == null) {
            return -1;
        }
        return DataCheck.checkVoice(data);
    }

    /**
     * 获取打印机半切设置
     * @param os
     * @param is
     * @return
     */
    @Override
    public HalfCutResult getHalfCut(OutputStream os, InputStream is) {
        // The half-cut capability is the second character of slicer, so a non-empty slicer must
        // have at least two characters. When the capability is off, an untouched HalfCutResult is
        // returned.
        if (configBean == null || TextUtils.isEmpty(configBean.slicer) || configBean.slicer.charAt(1) == '0') {
            return new HalfCutResult();
        }
        return DataSend.getHalfCut(os, is);
    }

    @Override
    public HalfCutSupportResult getHalfSupport(OutputStream os, InputStream is) {
        // Does no I/O at all: the support range comes entirely from the config.
        HalfCutSupportResult model = new HalfCutSupportResult();
        // slicer is tested for null here, not for emptiness, so the charAt(1) read still needs at
        // least two characters.
        if (configBean == null || configBean.slicerHigh == null || configBean.slicer == null
                || configBean.slicer.charAt(1) == '0') {
            return model;
        }
        // code is set to 0 only after every gate passes; otherwise the model keeps its constructor
        // defaults.
        model.code = 0;
        // slicerHigh must hold at least two entries: index 0 is reported as the maximum and index
        // 1 as the minimum.
        model.max = configBean.slicerHigh[0];
        model.min = configBean.slicerHigh[1];
        return model;
    }

    /**
     * 获取打印机按键设置
     * @param os
     * @param is
     * @return
     */
    @Override
    public KeyFunctionBean getKeyFunction(OutputStream os, InputStream is) {
        // Key settings are queried only when the config lists at least one key bean.
        if (configBean == null || configBean.keyBeans == null || configBean.keyBeans.size() == 0) {
            return new KeyFunctionBean();
        }
        return DataSend.getKeyFunction(os, is);
    }

    /**
     * 获取打印机纸张类型设置
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public int getLabelType(OutputStream os, InputStream is, Callback printerConstants) {
        // DataSend returns the parsed int directly, so no head check is done here.
        return DataSend.printerLabelGetterInstructionSend(os, is, Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);
    }

    /**
     * 获取纸张信息
     * @param os
     * @param is
     * @return
     */
    @Override
    public PaperInfoResult getPaperInfo(OutputStream os, InputStream is) {
        // A cutHeight of 0 in the config means paper info is unavailable, and an empty
        // PaperInfoResult is returned without I/O.
        if (configBean == null || configBean.cutHeight == 0) {
            return new PaperInfoResult();
        }
        return DataSend.getPrinterChinkHeight(os, is);
    }

    /**
     * 获取纸张偏移
     * @param os
     * @param is
     * @return
     */
    @Override
    public PaperOffsetResult getPaperOffset(OutputStream os, InputStream is) {
        return DataSend.getPaperOffset(os, is);
    }

    @Override
    public PositioningCalibrationResult getPositioningCalibrationResult(OutputStream os, InputStream is) {
        // Gated only on the config being present; any loaded config lets the query go out.
        if (configBean == null) {
            PositioningCalibrationResult positioningCalibrationResult = new PositioningCalibrationResult();
            positioningCalibrationResult.code = -1;
            return positioningCalibrationResult;
        }
        return DataSend.getPositioningCalibrationResult(os, is);
    }

    /**
     * 获取打印机打印模式
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public int getPrintMode(OutputStream os, InputStream is, Callback printerConstants) {
        // Works out the mode from config alone and never touches the streams.
        if (configBean == null) {
            return 1;
        }
        if (TextUtils.isEmpty(configBean.printerModel)) {
            return 1;
        }
        // A first character of '1' always wins. For example, "10" and "11" give 1, "01" gives 2,
        // and "00" or an empty string gives 1.
        if (configBean.printerModel.charAt(0) == '1') {
            return 1;
        }
        // This is reached only when the first character is not '1', and it needs the string to
        // have a second character.
        if (configBean.printerModel.charAt(1) == '1') {
            return 2;
        }
        return 1;
    }

    /**
     * 获取打印机打印质量和速度
     * @param os
     * @param is
     * @return
     */
    @Override
    public PrintQualityResult getPrintQuality(OutputStream os, InputStream is) {
        PrintQualityResult model = new PrintQualityResult();
        // The query is skipped only when both the quality and speed flags are '0'. "10", "01" or
        // "11" all send it.
        if (configBean == null || TextUtils.isEmpty(configBean.speedQuality)
                || (configBean.speedQuality.charAt(0) == '0' && configBean.speedQuality.charAt(1) == '0')) {
            return model;
        }
        model.code = 0;
        model.model = DataSend.getPrintQuality(os, is);
        return model;
    }

    @Override
    public PrintQualitySupportResult getPrintQualitySupport(OutputStream os, InputStream is) {
        PrintQualitySupportResult model = new PrintQualitySupportResult();
        if (configBean == null || TextUtils.isEmpty(configBean.speedQuality)) {
            return model;
        }
        model.code = 0;
        // Each flag character is parsed as a number, so any character other than a digit throws
        // NumberFormatException.
        int one = Integer.parseInt("" + configBean.speedQuality.charAt(0));
        int two = Integer.parseInt("" + configBean.speedQuality.charAt(1));
        // Builds a bitmask: the first flag sets bit 1 and the second ORs in bit 2. For example,
        // "11" gives mode 3, "01" gives 2, and "10" gives 1.
        if (one == 1) {
            model.mode = 1;
        }
        if (two == 1) {
            model.mode |= 2;
        }
        return model;
    }

    /**
     * 获取打印机蓝牙Mac地址
     *
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(OutputStream os, InputStream is, Callback printerConstants) {
        byte[] addData = Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD;
        byte[] printerBluetoothAddress = DataSend.getPrinterBluetoothAddress(os, is, addData, 13);
        // Not-supported is checked before busy. The no-argument result keeps its constructor
        // defaults, while busy gives -2 and a missing head gives -1.
        if (DataCheck.isContainDataNotSupport(printerBluetoothAddress)) {
            return new BluetoothAddressResult();
        }
        if (DataCheck.isContainDataBusy(printerBluetoothAddress)) {
            return new BluetoothAddressResult(-2);
        }
        byte[] data = DataCheck.parseContainHeadData(printerBluetoothAddress, addData);
        if (data == null) {
            return new BluetoothAddressResult(-1);
        }
        String addressStr = DataCheck.checkPrinterMacAddress(data);
        // An empty parsed address is reported as code -1 with an empty string rather than a null
        // address.
        return new BluetoothAddressResult(TextUtils.isEmpty(addressStr) ? -1 : 0,
                TextUtils.isEmpty(addressStr) ? "" : addressStr);
    }

    /**
     * 获取打印机打印浓度
     * @return
     */
    @Override
    public int getPrinterDensity(OutputStream os, InputStream is, Callback printerConstants) {
        // Passes straight through; DataSend checks the density reply head itself.
        return DataSend.printerDensityGetterInstructionSend(os, is, Command.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8);
    }

    @Override
    public int getPrinterElectricity(OutputStream os, InputStream is, Callback printerConstants) {
        // Pauses the shared heartbeat flag before the electricity query, and the flag is still
        // false when this method returns.
        HeartBeatConstant.getInstance().setBeat(false);
        byte[] printerElectricityGetter = DataSend.printerElectricityGetterInstructionSend(os,
                is, Command.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8);
        return DataCheck.checkPrinterInfo(9, printerElectricityGetter);
    }

    /**
     * 获取设备硬件版本号
     * @param os
     * @param is
     * @return
     */
    @Override
    public String getPrinterHardWareVersion(OutputStream os, InputStream is, Callback printerConstants) {
        // Newer protocols skip the head parsing below and return whatever string DataSend's newer
        // query produces.
        if (this.protocol >= 6) {
            return DataSend.getPrinterHardWareVersionNew(os, is);
        }
        byte[] addData = Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD;
        byte[] printerHardWare = DataSend.printerHardWareVersionGetterInstructionSend(os,
                is, addData, 9);
        // Errors come back as the strings "-3", "-2" and "-1", so callers must tell these apart
        // from real version text.
        if (DataCheck.isContainDataNotSupport(printerHardWare)) {
            // 指令不支持
            return "-3";
        }
        if (DataCheck.isContainDataBusy(printerHardWare)) {
            // 指令执行繁忙
            return "-2";
        }
        byte[] data = DataCheck.parseContainHeadData(printerHardWare, addData);
        if (data == null) {
            // 指令错误
            return "-1";
        }
        return DataCheck.checkPrinterHardWareVersion(data, false);
    }

    /**
     * 获取打印机硬件版本号
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public String getPrinterHardWareVersionV2(OutputStream os, InputStream is, Callback printerConstants) {
        // Always uses the newer query, whatever protocol was set at construction.
        return DataSend.getPrinterHardWareVersionNew(os, is);
    }

    /**
     * 获取打印机设备信息
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public PrinterInfo getPrinterInformation(OutputStream os, InputStream is, Callback printerConstants) {
        PrinterInfo printerInfo = new PrinterInfo();
        GetResultBean resultBean = DataSend.getPrinterInformation(os, is);
        // On a failed send, the state is recorded through setIsSupportGetPrinterInfo and the other
        // fields keep their defaults.
        if (resultBean.state != 0) {
            printerInfo.setIsSupportGetPrinterInfo(resultBean.state);
            return printerInfo;
        }
        // On success, the PrinterInfo built by DataCheck is returned in place of the local one.
        return DataCheck.checkPrinterInformation(resultBean.data, false);
    }

    /**
     * 获取打印机打印语言类型
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public int getPrinterLanguage(OutputStream os, InputStream is, Callback printerConstants) {
        byte[] printerLanguage = DataSend.printerLanguageGetterInstructionSend(os, is,
                Command.GET_PRINTER_LANGUAGE_SUCCESS_HEAD, 8);
        // Same pattern as getAutoShutDownTime, with index 5 and the language success head.
        return DataCheck.checkPrinterInfo(5, printerLanguage);
    }

    /**
     * 获取打印机日志
     * @param os
     * @param is
     * @return
     */
    @Override
    public PrinterLogResult getPrinterLog(OutputStream os, InputStream is){
        // Passes straight through; the log result carries its own status.
        return DataSend.getPrinterLog(os, is);
    }

    /**
     * 获取设备日志
     * @param os
     * @param is
     * @return
     */
    @Override
    public PrinterLogResultV2 getPrinterLogV2(OutputStream os, InputStream is){
        // Second log format, also a direct pass-through to DataSend.
        return DataSend.getPrinterLogV2(os, is);
    }

    /**
     * 获取打印机rfid相关参数
     * @param os
     * @param is
     * @param printerConstants
     * @param SerialNumber
     * @return
     */
    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream os, InputStream is,
                                                           Callback printerConstants, String SerialNumber) {
        // The boolean given to getDefaultRfidParam tells the unconfigured case (true) apart from
        // the configured but unsupported case (false).
        if (configBean == null || TextUtils.isEmpty(configBean.rfidSupport)) {
            return RfidDataUtil.getDefaultRfidParam(true);
        }
        // Only "00" skips the printer. "10", "01" and "11" all send the first RFID query.
        if (configBean.rfidSupport.charAt(0) == '0' && configBean.rfidSupport.charAt(1) == '0') {
            return RfidDataUtil.getDefaultRfidParam(false);
        }
        GetResultBean resultBean = DataSend.printerRFIDInfoGetterInstructionSend(os, is);
        // The reply data is handed to DataCheck without looking at the send state.
        return DataCheck.checkPrinterRfidParameter(resultBean.data);
    }

   @Override
   public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream os, InputStream is,
                                                           Callback printerConstants, String SerialNumber) {
        // Returns one map per RFID channel the config reports, or two defaults when none can be
        // queried.
        List<HashMap<String, Object>> list = new ArrayList<>();
        // With no config, both entries are defaults built with true, so the list still has two
        // elements.
        if (configBean == null || TextUtils.isEmpty(configBean.rfidSupport)) {
            list.add(RfidDataUtil.getDefaultRfidParam(true));
            list.add(RfidDataUtil.getDefaultRfidParam(true));
            return list;
        }
        if (configBean.rfidSupport.charAt(0) == '0' && configBean.rfidSupport.charAt(1) == '0') {
            list.add(RfidDataUtil.getDefaultRfidParam(false));
            list.add(RfidDataUtil.getDefaultRfidParam(false));
            return list;
        }
        // For "11", the first entry comes from getPrinterRfidParameter, which re-checks the config
        // and sends the first query, and the second comes from the separate second-channel
        // command.
        if (configBean.rfidSupport.charAt(0) == '1' && configBean.rfidSupport.charAt(1) == '1') {
            list.add(getPrinterRfidParameter(os, is, printerConstants, SerialNumber));
            GetResultBean resultBean1 = DataSend.printerRFID2InfoGetterInstructionSend(os, is);
            list.add(DataCheck.checkPrinterRfidParameter2(resultBean1.data));
            return list;
        }
        // Any other mix, such as "10" or "01", gives a one-entry list. For "01", that entry still
        // comes from the first RFID query.
        list.add(getPrinterRfidParameter(os, is, printerConstants, SerialNumber));
        return list;
    }

    /**
     * 获取RFID成功次数
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream os, InputStream is, Callback printerConstants) {
        // The heartbeat is paused only around this exchange and switched back on before the reply
        // is parsed.
        HeartBeatConstant.getInstance().setBeat(false);
        GetResultBean resultBean = DataSend.getPrinterRfidSuccessTimes(os, is);
        HeartBeatConstant.getInstance().setBeat(true);
        return DataCheck.getPrinterRfidSuccessTimes(resultBean.data);
    }

    /**
     * 获取打印机序列号
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public String getPrinterSn(OutputStream os, InputStream is, Callback printerConstants) {
        byte[] addData = Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD;
        GetResultBean resultBean = DataSend.printerSnGetterInstructionSend(os, is, addData);
        // A non-zero send state is turned into its decimal string, for example "-2", so string
        // callers get the same codes as the int getters.
        if (resultBean.state != 0) {
            // 指令错误
            return String.valueOf(resultBean.state);
        }
        byte[] data = DataCheck.parseContainHeadData(resultBean.data, addData);
        if (data == null) {
            return "-1";
        }
        return DataCheck.checkPrinterSnStr(data);
    }

    /**
     * 获取固件版本
     * @param os
     * @param is
     * @return
     */
    @Override
    public String getPrinterSoftWareVersion(OutputStream os, InputStream is, Callback printerConstants) {
        // Mirrors getPrinterHardWareVersion: the protocol chooses the path, and the old path
        // returns "-3", "-2" or "-1" for failures.
        if (this.protocol >= 6) {
            return DataSend.getPrinterSoftWareVersionNew(os, is);
        }
        byte[] addData = Command.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD;
        byte[] printerSoftWare = DataSend.printerSoftWareVersionGetterInstructionSend(os,
                is, addData, 9);
        if (DataCheck.isContainDataNotSupport(printerSoftWare)) {
            // 指令不支持
            return "-3";
        }
        if (DataCheck.isContainDataBusy(printerSoftWare)) {
            // 指令执行繁忙
            return "-2";
        }
        byte[] data = DataCheck.parseContainHeadData(printerSoftWare, addData);
        if (data == null) {
            // 指令错误
            return "-1";
        }
        return DataCheck.checkPrinterSoftWareVersion(data, false);
    }

    /**
     * 获取打印机打印速度
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public int getPrinterSpeed(OutputStream os, InputStream is, Callback printerConstants) {
        // Passes straight through, like the density and label type getters.
        return DataSend.printerSpeedGetterInstructionSend(os, is, Command.GET_PRINTER_SPEED_SUCCESS_HEAD, 8);
    }

    /**
     * 获取打印机时间
     * @param os
     * @param is
     * @return
     */
    @Override
    public PrinterTimeBean getPrinterTime(OutputStream os, InputStream is) {
        // A first character of '0' in currentTime means the clock cannot be read, and an empty
        // PrinterTimeBean is returned.
        if (configBean == null || TextUtils.isEmpty(configBean.currentTime) || configBean.currentTime.charAt(0) == '0') {
            return new PrinterTimeBean();
        }
        return DataSend.getPrinterTime(os, is);
    }

    /**
     * 获取打印机使用情况
     * @param os
     * @param is
     * @return
     */
    @Override
    public PrinterUsageResult getPrinterUsage(OutputStream os, InputStream is) {
        return DataSend.getPrinterUsage(os, is);
    }

    /**
     * 获取打印历史记录
     * @param os
     * @param is
     * @param printerConstants
     * @return
     */
    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream os, InputStream is, Callback printerConstants) {
        List<PrintingHistoryData> arraylist = new ArrayList<>();
        // Capacity 2 matches the two keys every path stores: the status code and the list.
        HashMap<String, Object> map = new HashMap<>(2);
        byte[] rfidHistoryMetresArray = DataSend.printerPrintingHistorySend(os, is);
        // Busy is tested before not-supported here, the reverse of the version getters. Each early
        // return still includes an empty list.
        if (DataCheck.isContainDataBusy(rfidHistoryMetresArray)) {
            map.put("rfidHistoryMetresStatusCode", -2);
            map.put("rfidHistoryMetres", arraylist);
            return map;
        }

        if (DataCheck.isContainDataNotSupport(rfidHistoryMetresArray)) {
            map.put("rfidHistoryMetresStatusCode", -3);
            map.put("rfidHistoryMetres", arraylist);
            return map;
        }
        // An empty reply gives status -1 with an empty list. Any bytes are parsed into history
        // entries with status 0.
        if (rfidHistoryMetresArray.length > 0) {
            arraylist = DataCheck.printingHistoryData(rfidHistoryMetresArray, printerConstants, false);
            map.put("rfidHistoryMetresStatusCode", 0);
        } else {
            map.put("rfidHistoryMetresStatusCode", -1);
        }
        map.put("rfidHistoryMetres", arraylist);
        return map;
    }

    /**
     * 获取打印机本地模板历史记录
     * @param os
     * @param is
     * @return
     */
    @Override
    public LocalTemplateHistoryResult getTemplateHistory(OutputStream os, InputStream is) {
        return DataSend.getTemplateHistory(os, is);
    }

    /**
     * 获取模板信息
     * @param os
     * @param is
     * @return
     */
    @Override
    public TemplateInfoResult getTemplateInfo(OutputStream os, InputStream is) {
        return DataSend.getTemplateInfo(os, is);
    }

    /**
     * 获取当前测试页状态
     * @param os
     * @param is
     * @return
     */
    @Override
    public int getTestPage(OutputStream os, InputStream is) {
        // Polls the printer until the test page settles or the configured time runs out.
        if (configBean == null) {
            return -1;
        }
        // testPageMaxTime is in seconds: 0 means unsupported (-3), and 5 allows polling for 5000
        // ms.
        if (configBean.testPageMaxTime == 0) {
            return -3;
        }
        long startTime = System.currentTimeMillis();
        int testPageStatus = 0;
        // Polls back to back with no pause, so the time between polls is whatever each getTestPage
        // exchange takes.
        while (System.currentTimeMillis() - startTime < configBean.testPageMaxTime * 1000) {
            testPageStatus = DataSend.getTestPage(os, is);
            // Only -2, 0 or 1 end the loop early. Any other status keeps polling, and the last one
            // seen is returned when time runs out.
            if (testPageStatus == -2 || testPageStatus == 0 || testPageStatus == 1) {
                return testPageStatus;
            }
        }
        return testPageStatus;
    }

    /**
     * 获取套管类型和宽度
     * @param os
     * @param is
     * @return
     */
    @Override
    public TubeInfoResult getTubeTypeAndWidth(OutputStream os, InputStream is) {
        // A first character of '0' in supportTube skips the query and returns an empty
        // TubeInfoResult.
        if (configBean == null || TextUtils.isEmpty(configBean.supportTube) || configBean.supportTube.charAt(0) == '0') {
            return new TubeInfoResult();
        }
        return DataSend.getTubeTypeAndWidth(os, is);
    }

    @Override
    public int getVolumeLevel(OutputStream os, InputStream is, Callback printerConstants) {
        // Always reports -3 and never uses the streams.
        return -3;
    }

    /**
     * 获取打印机配置的WiFi名称
     * @param os
     * @param is
     * @return
     */
    @Override
    public WifiResult getWifiConfig(OutputStream os, InputStream is) {
        if (configBean == null || TextUtils.isEmpty(configBean.styleSupport)) {
            return new WifiResult(-1);
        }
        // Wi-Fi support is the third character of styleSupport, so a non-empty styleSupport must
        // be at least three characters long here.
        if (configBean.styleSupport.charAt(2) == '0') {
            return new WifiResult(-3);
        }
        WifiResult wifiResult = new WifiResult();
        GetResultBean resultBean = DataSend.getConfigurationWifi(os, is);
        if (resultBean.state == 0) {
            byte[] config = resultBean.data;
            // resultBean.index marks where the reply starts inside data: the SSID length byte sits
            // three bytes later and the name starts four bytes later.
            int start = resultBean.index;
            // The length is a signed byte, so values above 127 read as negative and drop to the -1
            // path.
            byte ssidLength = config[start + 3];
            // A length of 0 or 1 counts as no configured network. For example, with index 10 and
            // config[13] equal to 5, the name is built from bytes 14 through 18.
            if (ssidLength > 1) {
                wifiResult.code = 0;
                // The bytes are decoded with the platform default charset.
                wifiResult.wifiName = new String(config, start + 4, ssidLength);
                return wifiResult;
            }
        }
        wifiResult.code = -1;
        return wifiResult;
    }

    /**
     * 获取wifi模块信息
     * @param os
     * @param is
     * @return
     */
    @Override
    public WifiModuleResult getWifiModuleInfos(OutputStream os, InputStream is) {
        if (configBean == null || TextUtils.isEmpty(configBean.styleSupport)) {
            WifiModuleResult wifiModuleResult = new WifiModuleResult();
            wifiModuleResult.code = -1;
            return wifiModuleResult;
        }
        // A third styleSupport character of '0' gives an untouched WifiModuleResult, while a
        // missing config gives code -1.
        if (configBean.styleSupport.charAt(2) == '0') {
            return new WifiModuleResult();
        }
        return DataSend.getWifiModuleInfos(os, is);
    }

    /**
     * 判断当前打印机是否支持写RFID
     * @return
     */
    @Override
    public boolean isPrinterSupportrWriteRfid() {
        if (configBean == null || TextUtils.isEmpty(configBean.superRfid)) {
            return false;
        }
        // Only the first character of superRfid matters; anything other than '1' gives false.
        return configBean.superRfid.charAt(0) == '1';
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        if (configBean == null || TextUtils.isEmpty(configBean.rfidSupport)) {
            return false;
        }
        // Either RFID channel flag being '1' is enough, and rfidSupport needs at least two
        // characters.
        return configBean.rfidSupport.charAt(0) == '1' || configBean.rfidSupport.charAt(1) == '1';
    }

    /**
     * 是否支持获取打印机Rfid读取结果信息
     * @return
     */
    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        if (configBean == null || TextUtils.isEmpty(configBean.rfidSupport)) {
            return false;
        }
        // Uses the same rule as isSupportGetPrinterHistory, so change the two together.
        return configBean.rfidSupport.charAt(0) == '1' || configBean.rfidSupport.charAt(1) == '1';
    }

    /**
     * 是否支持设置打印材料信息
     * @return
     */
    @Override
    public boolean isSupportSetMaterial() {
        // Always false for this class, whatever the config says.
        return false;
    }

    /**
     * Replaces the capability flags used by every gated query. Passing null puts those queries
     * back to their unconfigured results.
     */
    public void setConfig(ConfigBean configBean) {
        this.configBean = configBean;
    }
}
