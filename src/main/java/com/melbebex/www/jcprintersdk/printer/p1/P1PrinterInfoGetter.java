/*
 * Answers printer-information queries for one printer family over a connected output/input stream
 * pair. Most getters send a request through DataSend with the reply header they expect, strip that
 * header with DataCheck.parseContainHeadData and decode the rest, giving "-1" or -1 when the
 * header is not found. The protocol field, fixed at construction, decides which queries are sent
 * at all: 0 turns off area code, anti-counterfeit key and the two voice queries, below 2 also
 * hardware version V2, calibration and Bluetooth module, below 3 also log V2. getPrinterSn reads
 * the shared static OldPrinter.sPrinterInfo, so its software version number must already be filled
 * in.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothModuleResult;
import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.PositioningCalibrationResult;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResultV2;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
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
 * p1打印机获取打印机信息
 */

public class P1PrinterInfoGetter implements PrinterInfoGetter {

    /**
     * Lowest RFID version, compared numerically with the type string, for which RFID parameters
     * are read from the printer rather than taken from defaults.
     */
    public static final double SUPPORT_RFID_P1_VERSION = 1.01;

    /**
     * Protocol level of the connected printer; only read, never changed after construction, and
     * compared against 0, 2 and 3 to gate queries.
     */
    int protocol;

    public P1PrinterInfoGetter(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public String getPrinterSn(OutputStream os, InputStream is, Callback disConnectCallback) {
        // The same header is passed to the send call and to the parser, so the parser can locate
        // the reply inside the raw bytes.
        byte[] head = Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD;
        GetResultBean snResultBean = DataSend.printerSnGetterInstructionSend(os, is, head);
        byte[] snByte = DataCheck.parseContainHeadData(snResultBean.data, head);
        // A reply without the expected header gives "-1" before any SN decoding, so the version
        // check below is never reached in that case.
        if (snByte == null) {
            return "-1";
        }
        // 按软件版本号选择sn解析方式
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2) {
            // Printers whose stored software version number is below 2, for example 1.5, decode
            // the SN with the flag true; version 2 and above use false.
            return DataCheck.checkPrinterSn(snByte, true);
        }
        return DataCheck.checkPrinterSn(snByte, false);
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream os, InputStream is, Callback disConnectCallback) {
        byte[] head = Command.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD;
        // Expects a reply of 9 bytes; a missing header yields "-1" instead of a version string.
        byte[] versionByte = DataCheck.parseContainHeadData(
                DataSend.printerSoftWareVersionGetterInstructionSend(os, is, head, 9), head);
        return versionByte == null ? "-1" : DataCheck.checkPrinterSoftWareVersion(versionByte, false);
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream os, InputStream is, Callback disConnectCallback) {
        byte[] head = Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD;
        byte[] versionByte = DataCheck.parseContainHeadData(
                DataSend.printerHardWareVersionGetterInstructionSend(os, is, head, 9), head);
        return versionByte == null ? "-1" : DataCheck.checkPrinterHardWareVersion(versionByte, false);
    }

    @Override
    public String getPrinterHardWareVersionV2(OutputStream os, InputStream is, Callback disConnectCallback) {
        // Protocol 0 or 1 answers "-3" with no I/O; only protocol 2 and higher sends the newer
        // hardware version request.
        if (protocol < 2) {
            return "-3";
        }
        return DataSend.getPrinterHardWareVersionNew(os, is);
    }

    @Override
    public int getPrintMode(OutputStream os, InputStream is, Callback disConnectCallback) {
        // Fixed print mode 2 for this family; nothing is sent to the printer.
        return 2;
    }

    @Override
    public boolean isSupportSetMaterial() {
        return false;
    }

    @Override
    public int getAreaCode(OutputStream os, InputStream is, Callback disConnectCallback) {
        // Protocol 0 reports area code 0 without querying; the parsed data is handed to
        // checkAreaCode even when the header was not found.
        if (protocol == 0) {
            return 0;
        }
        byte[] head = Command.GET_PRINTER_AREA_SUCCESS_HEAD;
        byte[] areaResult = DataSend.printerAreaGetterInstructionSend(os, is, head, 9);
        byte[] areaData = DataCheck.parseContainHeadData(areaResult, head);
        return DataCheck.checkAreaCode(areaData);
    }

    @Override
    public int getPrinterDensity(OutputStream os, InputStream is, Callback disConnectCallback) {
        // Density, speed and label type are each returned directly from the send call with an
        // 8-byte reply length, without a separate header parse here.
        return DataSend.printerDensityGetterInstructionSend(os, is, Command.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8);
    }

    @Override
    public int getPrinterLanguage(OutputStream os, InputStream is, Callback disConnectCallback) {
        // Language and electricity go through checkPrinterInfo with selector 5 and 9 respectively,
        // applied to the raw reply.
        return DataCheck.checkPrinterInfo(5,
                DataSend.printerLanguageGetterInstructionSend(os, is, Command.GET_PRINTER_LANGUAGE_SUCCESS_HEAD, 8));
    }

    @Override
    public int getPrinterSpeed(OutputStream os, InputStream is, Callback disConnectCallback) {
        return DataSend.printerSpeedGetterInstructionSend(os, is, Command.GET_PRINTER_SPEED_SUCCESS_HEAD, 8);
    }

    @Override
    public int getLabelType(OutputStream os, InputStream is, Callback disConnectCallback) {
        return DataSend.printerLabelGetterInstructionSend(os, is, Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);
    }

    @Override
    public int getAutoShutDownTime(OutputStream os, InputStream is, Callback disConnectCallback) {
        // Auto shut-down time is not queried for this family and always reports -3.
        return -3;
    }

    @Override
    public int getPrinterElectricity(OutputStream os, InputStream is, Callback disConnectCallback) {
        return DataCheck.checkPrinterInfo(9,
                DataSend.printerElectricityGetterInstructionSend(os, is, Command.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8));
    }

    @Override
    public String getAntiCounterfeiKey(OutputStream os, InputStream is) {
        // With protocol 0 the key is "-3" and no request is sent.
        if (protocol == 0) {
            return "-3";
        }
        return DataSend.printerGetAntiFake(os, is);
    }

    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(OutputStream os, InputStream is, Callback disConnectCallback) {
        byte[] head = Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD;
        byte[] bluetoothAddressResultBean = DataSend.getPrinterBluetoothAddress(os, is, head, 13);
        // The order matters: not-supported (-3) and busy (-2) replies are detected on the raw
        // bytes before the header parse, which would otherwise just report -1.
        if (DataCheck.isContainDataNotSupport(bluetoothAddressResultBean)) {
            // 打印机不支持
            return new BluetoothAddressResult(-3);
        }
        if (DataCheck.isContainDataBusy(bluetoothAddressResultBean)) {
            // 打印机当前繁忙
            return new BluetoothAddressResult(-2);
        }
        // A missing header gives -1; below, an empty decoded address also gives -1 with an empty
        // string, so status 0 always carries a non-empty address.
        byte[] bluetoothAddressBytes = DataCheck.parseContainHeadData(bluetoothAddressResultBean, head);
        if (bluetoothAddressBytes == null) {
            return new BluetoothAddressResult(-1);
        }
        String address = DataCheck.checkPrinterMacAddress(bluetoothAddressBytes);
        return new BluetoothAddressResult(TextUtils.isEmpty(address) ? -1 : 0,
                TextUtils.isEmpty(address) ? "" : address);
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream os, InputStream is, Callback disConnectCallback) {
        PrinterInfo printerInfo = new PrinterInfo();
        GetResultBean getResultBean = DataSend.getPrinterInformation(os, is);
        // A non-zero send state is copied into the info object's support flag and the otherwise
        // empty object is returned without parsing.
        if (getResultBean.state != 0) {
            printerInfo.setIsSupportGetPrinterInfo(getResultBean.state);
            return printerInfo;
        }
        // On success a fresh object from checkPrinterInformation replaces the local one created
        // above.
        return DataCheck.checkPrinterInformation(getResultBean.data, false);
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream os, InputStream is, Callback disConnectCallback) {
        GetResultBean getResultBean = DataSend.getPrinterRfidSuccessTimes(os, is);
        // The raw reply data is passed to the parser without checking the send state first.
        return DataCheck.getPrinterRfidSuccessTimes(getResultBean.data);
    }

    @Override
    public PositioningCalibrationResult getPositioningCalibrationResult(OutputStream os, InputStream is) {
        // Protocol below 2 returns an empty result object rather than sending a request; the
        // cover, Wi-Fi, Bluetooth module and log V2 getters follow the same empty-object pattern.
        if (protocol < 2) {
            return new PositioningCalibrationResult();
        }
        return DataSend.getPositioningCalibrationResult(os, is);
    }

    @Override
    public CoverStatusResult getCoverStatus(OutputStream os, InputStream is, int printMode, int version,
                                                                 GlobalCallback globalCallback) {
        // Cover status is never queried here; the mode, version and callback arguments are
        // ignored.
        return new CoverStatusResult();
    }

    @Override
    public WifiModuleResult getWifiModuleInfos(OutputStream os, InputStream is) {
        return new WifiModuleResult();
    }

    @Override
    public BluetoothModuleResult getBluetoothModuleInfos(OutputStream os, InputStream is) {
        if (protocol < 2) {
            return new BluetoothModuleResult();
        }
        return DataSend.getBluetoothModuleInfos(os, is);
    }

    @Override
    public PrinterLogResultV2 getPrinterLogV2(OutputStream os, InputStream is) {
        // The log V2 request needs protocol 3 or higher, a stricter threshold than the other gated
        // queries.
        if (protocol < 3) {
            return new PrinterLogResultV2();
        }
        return DataSend.getPrinterLogV2(os, is);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream os, InputStream is, Callback disConnectCallback, String type) {
        //RFID 版本对比，SDK 支持1.01之后的，1.01之前采用默认的RFID参数。
        if (Double.parseDouble(type) >= SUPPORT_RFID_P1_VERSION) {
            // Double.parseDouble throws on a null or non-numeric type; for example "1.00" falls to
            // the defaults below, while "1.01" or "1.2" queries the printer.
            GetResultBean resultBean = DataSend.printerRFIDInfoGetterInstructionSend(os, is);
            return DataCheck.checkPrinterRfidParameter(resultBean.data);
        }
        // Default parameters are requested with the flag false for this family.
        return RfidDataUtil.getDefaultRfidParam(false);
    }

    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream os, InputStream is, Callback disConnectCallback, String type) {
        List<HashMap<String, Object>> list = new ArrayList<>();
        // This family has a single RFID parameter set, so the list always holds exactly one map.
        list.add(getPrinterRfidParameter(os, is, disConnectCallback, type));
        return list;
    }

    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream os, InputStream is, Callback disConnectCallback) {
        // Starts empty so that an empty reply leaves zero entries and produces status -1 below.
        ArrayList<PrintingHistoryData> result = new ArrayList<>();
        HashMap<String, Object> resultMap = new HashMap<>(2);
        byte[] data = DataSend.printerPrintingHistorySend(os, is);
        // Only a non-empty reply is parsed; disConnectCallback is used by no other call in this
        // class.
        if (data.length > 0) {
            result = DataCheck.printingHistoryData(data, disConnectCallback, true);
        }
        // Status 0 means at least one history record was decoded; both an empty reply and a reply
        // that decodes to no records give -1.
        if (result.size() > 0) {
            resultMap.put("rfidHistoryMetresStatusCode", 0);
        } else {
            resultMap.put("rfidHistoryMetresStatusCode", -1);
        }
        resultMap.put("rfidHistoryMetres", result);
        return resultMap;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    @Override
    public int getVolumeLevel(OutputStream os, InputStream is, Callback disConnectCallback) {
        return -3;
    }

    @Override
    public int getBluetoothVoice(OutputStream os, InputStream is) {
        if (protocol == 0) {
            return -3;
        }
        GetResultBean getResultBean = DataSend.getBluetoothVoiceSend(os, is);
        // A failed send returns its state as is, so callers can see the sender's error code rather
        // than a generic -1.
        if (getResultBean.state != 0) {
            return getResultBean.state;
        }
        byte[] msgBuffer = DataCheck.parseContainHeadData(getResultBean.data, Command.GET_BLUETOOTH_VOICE_HEADER);
        // A reply lacking the voice header yields -1; the device voice query below follows the
        // same steps with its own header.
        if (msgBuffer == null) {
            return -1;
        }
        return DataCheck.checkVoice(msgBuffer);
    }

    @Override
    public int getDeviceVoice(OutputStream os, InputStream is) {
        if (protocol == 0) {
            return -3;
        }
        GetResultBean getResultBean = DataSend.getDeviceVoiceSend(os, is);
        // As with Bluetooth voice, the send state is passed through unchanged when non-zero.
        if (getResultBean.state != 0) {
            return getResultBean.state;
        }
        byte[] msgBuffer = DataCheck.parseContainHeadData(getResultBean.data, Command.GET_DEVICE_VOICE_HEADER);
        if (msgBuffer == null) {
            return -1;
        }
        return DataCheck.checkVoice(msgBuffer);
    }

}
