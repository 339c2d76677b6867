/*
 * Answers device queries for one printer model by sending DataSend commands over the given streams
 * and parsing the replies with DataCheck, or returns fixed results where the model lacks a
 * feature. Most gated queries use the protocol level passed to the constructor. The serial number,
 * information and Bluetooth address queries instead read versions stored in
 * OldPrinter.sPrinterInfo, so that record must be filled before they are called. Results mostly
 * use -3 for unsupported, -1 when the expected header is missing and -2 for busy, and pass a
 * nonzero transfer state back unchanged.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothModuleResult;
import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.PositioningCalibrationResult;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResultV2;
import com.melbebex.www.jcprintersdk.bean.WifiModuleResult;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.util.RfidDataUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * B3S获取打印机参数信息
 *
 * @see PrinterInfoGetter
 */
@SuppressWarnings("all")
public class B3sPrinterInfoGetter implements PrinterInfoGetter {

    /**
     * The protocol level is fixed at construction. Level 0 blocks the anti-counterfeit key, voice
     * and area-code queries; below 2 blocks hardware version V2, positioning calibration and
     * Bluetooth module info; below 3 blocks log V2.
     */
    int protocol = 0;

    public B3sPrinterInfoGetter(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Returns mode 1 without contacting the printer.
        return 1;
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        //获取固件版本号
        byte[] bytes = DataSend.printerSoftWareVersionGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9);
        //判断流是否支持
        if (DataCheck.isContainDataNotSupport(bytes)) {
            // A not-supported reply is detected before header parsing, so it yields -3 rather than
            // -1.
            return "-3";
        }
        //判断数据是否符合
        byte[] content = DataCheck.parseContainHeadData(bytes, Command.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        if (content == null) {
            return "-1";
        }
        return DataCheck.checkPrinterSoftWareVersion(content, false);
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] bytes = DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9);
        byte[] content = DataCheck.parseContainHeadData(bytes, Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        if (content == null) {
            return "-1";
        }
        return DataCheck.checkPrinterHardWareVersion(content, false);
    }

    @Override
    public String getPrinterHardWareVersionV2(OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (protocol < 2)
            return "-3";
        // From protocol 2 the newer DataSend command returns the string directly, with no header
        // parsing here.
        return DataSend.getPrinterHardWareVersionNew(outputStream, inputStream);
    }

    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Firmware below 2 gets -3 without a request. A failed transfer returns its state as text;
        // for example, state 5 gives "5".
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2d) {
            return "-3";
        }
        //获取打印机sn
        GetResultBean getResultBean = DataSend.printerSnGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (getResultBean.state != 0) {
            return String.valueOf(getResultBean.state);
        }
        //判断数据是否符合
        byte[] content = DataCheck.parseContainHeadData(getResultBean.data, Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (content == null) {
            return "-1";
        }
        //根据固件版本选择解析方式
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 5d) {
            return DataCheck.checkPrinterSn(content, true);
        } else {
            return DataCheck.checkPrinterSn(content, false);
        }
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        //判断版本支持
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 4.01D) {
            PrinterInfo printerInfo = new PrinterInfo();
            printerInfo.setIsSupportGetPrinterInfo(-3);
            return printerInfo;
        } else {
            PrinterInfo printerInfo = new PrinterInfo();
            GetResultBean getResultBean = DataSend.getPrinterInformation(outputStream, inputStream);
            if (getResultBean.state != 0) {
                printerInfo.setIsSupportGetPrinterInfo(getResultBean.state);
                return printerInfo;
            } else {
                return DataCheck.checkPrinterInformation(getResultBean.data, false);
            }
        }
    }

    @Override
    public PrinterLogResultV2 getPrinterLogV2(OutputStream outputStream, InputStream inputStream) {
        if (protocol < 3)
            return new PrinterLogResultV2();
        return DataSend.getPrinterLogV2(outputStream, inputStream);
    }

    @Override
    public PositioningCalibrationResult getPositioningCalibrationResult(OutputStream outputStream, InputStream inputStream) {
        if (protocol < 2)
            return new PositioningCalibrationResult();
        return DataSend.getPositioningCalibrationResult(outputStream, inputStream);
    }

    @Override
    public String getAntiCounterfeiKey(OutputStream outputStream, InputStream inputStream) {
        if (protocol == 0)
            return "-3";
        return DataSend.printerGetAntiFake(outputStream, inputStream);
    }

    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback callback, String antiFakeKey) {
        List<HashMap<String, Object>> result = new ArrayList<>();
        // The anti-counterfeit key is forwarded, but the single-parameter method ignores it, so
        // the list holds exactly one default RFID map.
        HashMap<String, Object> buffer = getPrinterRfidParameter(outputStream, inputStream, callback, antiFakeKey);
        result.add(buffer);
        return result;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String antiCode) {
        return RfidDataUtil.getDefaultRfidParam(false);
    }

    //不支持RFID读取统计
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // No request is sent; all three counters are set to -3 to mark the feature as unsupported.
        HashMap<String, Object> successTimes = new HashMap<>(3);
        Integer noSupport = -3;
        successTimes.put("RfidDefaultState", noSupport);
        successTimes.put("RfidReadTotalNumber", noSupport);
        successTimes.put("RfidReadSuccessNumber", noSupport);
        return successTimes;
    }

    // ========================== 电量 ==========================

    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        //获取打印机电量
        byte[] electricity = DataSend.printerElectricityGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8);
        // The raw reply goes to the shared checkPrinterInfo helper with selector 9; auto shutdown
        // time and language use the same helper with 6 and 5.
        return DataCheck.checkPrinterInfo(9, electricity);
    }

    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        //获取打印机浓度
        return DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8);
    }

    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        //获取标签类型
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);
    }

    @Override
    public int getDeviceVoice(OutputStream outputStream, InputStream inputStream) {
        if (protocol == 0)
            return -3;
        // The transfer state is checked before header parsing, so a failed send returns its state
        // rather than -1. The Bluetooth voice query follows the same steps with its own header.
        GetResultBean getResultBean = DataSend.getDeviceVoiceSend(outputStream, inputStream);
        if (getResultBean.state != 0)
            return getResultBean.state;
        byte[] content = DataCheck.parseContainHeadData(getResultBean.data, Command.GET_DEVICE_VOICE_HEADER);
        if (content == null)
            return -1;
        return DataCheck.checkVoice(content);
    }

    //不支持，返回默认结果
    @Override
    public CoverStatusResult getCoverStatus(OutputStream outputStream, InputStream inputStream, int dpi, int labelHeight, GlobalCallback globalCallback) {
        // Returns a default result without sending anything; dpi, label height and the callback
        // are unused.
        return new CoverStatusResult();
    }

    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The history list is empty and the status code is -3, matching isSupportGetPrinterHistory
        // returning false.
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> historyMaps = new HashMap<>(2);
        historyMaps.put("rfidHistoryMetresStatusCode", -3);
        historyMaps.put("rfidHistoryMetres", list);
        return historyMaps;
    }

    //获取打印机区域码
    @Override
    public int getAreaCode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Protocol 0 yields 0 here, not -3, and sends no command.
        if (protocol == 0)
            return 0;
        byte[] bytes = DataSend.printerAreaGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_AREA_SUCCESS_HEAD, 9);
        return DataCheck.checkAreaCode(DataCheck.parseContainHeadData(bytes, Command.GET_PRINTER_AREA_SUCCESS_HEAD));
    }

    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback callback) {
        //获取打印机自动关机时间
        byte[] autoShutDown = DataSend.printerAutoShutDownTimeGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD, 8);
        return DataCheck.checkPrinterInfo(6, autoShutDown);
    }

    @Override
    public int getVolumeLevel(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Volume level and print speed are not queried on this model; both return -3.
        return -3;
    }

    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] printerLanguage = DataSend.printerLanguageGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_LANGUAGE_SUCCESS_HEAD, 8);
        return DataCheck.checkPrinterInfo(5, printerLanguage);
    }

    //获取打印机蓝牙mac地址
    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        //硬件版本4.01及以上支持
        if (OldPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < 4.01D) {
            return new BluetoothAddressResult(-3);
        }
        byte[] bytes = DataSend.getPrinterBluetoothAddress(outputStream, inputStream, Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13);
        //判断流是否支持
        if (DataCheck.isContainDataNotSupport(bytes)) {
            return new BluetoothAddressResult(-3);
        }
        //判断流是否忙碌
        if (DataCheck.isContainDataBusy(bytes)) {
            return new BluetoothAddressResult(-2);
        }
        //判断数据是否符合
        byte[] content = DataCheck.parseContainHeadData(bytes, Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        if (content == null)
            return new BluetoothAddressResult(-1);
        String result = DataCheck.checkPrinterMacAddress(content);
        // An empty MAC string gives code -1 with an empty address; otherwise the code is 0 with
        // the parsed address.
        return new BluetoothAddressResult(TextUtils.isEmpty(result) ? -1 : 0, TextUtils.isEmpty(result) ? "" : result);
    }

    @Override
    public WifiModuleResult getWifiModuleInfos(OutputStream outputStream, InputStream inputStream) {
        // No Wi-Fi query is sent for this model; an empty result object is returned.
        return new WifiModuleResult();
    }

    @Override
    public BluetoothModuleResult getBluetoothModuleInfos(OutputStream outputStream, InputStream inputStream) {
        if (protocol < 2)
            return new BluetoothModuleResult();
        return DataSend.getBluetoothModuleInfos(outputStream, inputStream);
    }

    @Override
    public int getBluetoothVoice(OutputStream outputStream, InputStream inputStream) {
        if (protocol == 0)
            return -3;
        GetResultBean getResultBean = DataSend.getBluetoothVoiceSend(outputStream, inputStream);
        if (getResultBean.state != 0)
            return getResultBean.state;
        byte[] content = DataCheck.parseContainHeadData(getResultBean.data, Command.GET_BLUETOOTH_VOICE_HEADER);
        if (content == null)
            return -1;
        return DataCheck.checkVoice(content);
    }

    /**
     * These three flags report that printing history, RFID success counts and material setting are
     * unavailable, consistent with the fixed results returned above.
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        return false;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return false;
    }

    @Override
    public boolean isSupportSetMaterial() {
        return false;
    }
}
