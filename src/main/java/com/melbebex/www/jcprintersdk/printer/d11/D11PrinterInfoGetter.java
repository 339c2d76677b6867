/*
 * Answers printer queries for the D11 model by sending a request over the output stream, reading
 * the reply from the input stream and parsing it with the DataSend and DataCheck helpers. Many
 * methods first check the protocol number given to the constructor, or the software or hardware
 * version cached in the shared OldPrinter.sPrinterInfo. When the check fails they return a fixed
 * code (usually -3, marked in the code as not supported) or an empty result object, and no I/O
 * takes place. Replies are mostly matched against an expected success header, and a missing header
 * maps to -1. The version checks are only meaningful once sPrinterInfo holds the connected
 * printer's versions.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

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
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.util.RfidDataUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * D11的数据获取类
 */
public class D11PrinterInfoGetter implements PrinterInfoGetter {
    protected static final String TAG = "D11PrinterInfoGetter";
    /**
     * Software-version thresholds, each compared with a printer version number; for example,
     * printing history needs 3.27 or later.
     */
    public static final double D11_SUPPORT_HISTORY_SOFTWARE_VERSION = 3.27;
    /**
     * Reading the MAC address needs firmware 9.0 or later, checked against a version queried fresh
     * from the printer in getPrinterBluetoothAddress.
     */
    public static final double D11_SUPPORT_GET_MAC_ADDRESS = 9.0;
    /**
     * RFID success counts are supported from 3.29 up to but not including 3.62, and again from
     * 3.64 on; see isSupportGetPrinterSuccessRfid.
     */
    public static final double D11_SUPPORT_GET_PRINTER_RFID_SUCCESS_TIMES_329 = 3.29;
    public static final double D11_SUPPORT_GET_PRINTER_RFID_SUCCESS_TIMES_362 = 3.62;
    public static final double D11_SUPPORT_GET_PRINTER_RFID_SUCCESS_TIMES_364 = 3.64;
    /**
     * Below this version getPrinterSn parses the serial number with the true flag, otherwise with
     * false.
     */
    public static final double SUPPORT_GET_PRINTER_FIVE_SN_D11 = 8.0;
    public static final double D11_SUPPORT_GET_PRINTER_RFID_SUCCESS_TIMES_400 = 4.0;

    /**
     * A value of 0 turns off the anti-counterfeit, area code and voice queries. Below 2 turns off
     * the module, calibration and V2 hardware-version queries and selects the true parse flag for
     * versions. Below 3 turns off log V2.
     */
    int protocol;//协议版本,0为旧协议

    public D11PrinterInfoGetter(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public String getAntiCounterfeiKey(OutputStream outputStream, InputStream inputStream) {
        // On the old protocol, "-3" comes back as a string, with no I/O.
        if (protocol == 0) {
            return "-3";
        }
        return DataSend.printerGetAntiFake(outputStream, inputStream);
    }

    @Override
    public int getAreaCode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (protocol == 0) {
            return 0;
        }
        // The success header is passed to the sender and also used to strip the reply before
        // parsing; the old protocol returns 0 here, not -3.
        byte[] r = Command.GET_PRINTER_AREA_SUCCESS_HEAD;
        return DataCheck.checkAreaCode(DataCheck
                .parseContainHeadData(DataSend.printerAreaGetterInstructionSend
                                (outputStream, inputStream, r, 9),
                        r));
    }

    @Override
    public int getAutoShutDownTime(OutputStream outputStream,
                                   InputStream inputStream, Callback callback) {
        // No protocol gate; the raw reply goes to checkPrinterInfo without header stripping.
        return DataCheck.checkPrinterInfo(6, DataSend.printerAutoShutDownTimeGetterInstructionSend
                (outputStream, inputStream,
                        Command.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD,
                        8));
    }

    @Override
    public BluetoothModuleResult getBluetoothModuleInfos(OutputStream outputStream, InputStream inputStream) {
        // Protocols 0 and 1 get a default, empty result without contacting the printer.
        if (protocol < 2) {
            return new BluetoothModuleResult();
        }
        return DataSend.getBluetoothModuleInfos(outputStream,inputStream);
    }

    @Override
    public int getBluetoothVoice(OutputStream outputStream, InputStream inputStream) {
        if (protocol == 0) {
            return -3;
        }
        // A non-zero send state is returned unchanged. Otherwise the voice header is stripped, and
        // a missing header gives -1.
        GetResultBean getResultBean = DataSend.getBluetoothVoiceSend(outputStream, inputStream);
        if (getResultBean.state != 0) return getResultBean.state;
        byte[] parseData = DataCheck.parseContainHeadData(getResultBean.data, Command.GET_BLUETOOTH_VOICE_HEADER);
        if (parseData == null) return -1;
        return DataCheck.checkVoice(parseData);
    }

    @Override
    public CoverStatusResult getCoverStatus(OutputStream outputStream, InputStream inputStream, int sendTime, int timeout, GlobalCallback globalCallback) {
        // No protocol gate: the send time, timeout and callback pass straight through with the
        // flag set to true.
        return DataSend.getCoverStatus(outputStream, inputStream, true, sendTime, timeout, globalCallback);
    }

    @Override
    public int getDeviceVoice(OutputStream outputStream, InputStream inputStream) {
        if (protocol == 0) {
            return -3;
        }
        // Same flow as getBluetoothVoice, using the device-voice header.
        GetResultBean getResultBean = DataSend.getDeviceVoiceSend(outputStream, inputStream);
        if (getResultBean.state != 0) return getResultBean.state;
        byte[] parseData = DataCheck.parseContainHeadData(getResultBean.data, Command.GET_DEVICE_VOICE_HEADER);
        if (parseData == null) return -1;
        return DataCheck.checkVoice(parseData);
    }

    @Override
    public int getLabelType(OutputStream outputStream,
                            InputStream inputStream, Callback callback) {
        // Hardware below 2.0 gets no query: the heartbeat flag is set and 1 (gap paper) is
        // reported.
        if (OldPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < 2.0) {
            HeartBeatConstant.getInstance().setBeat(true);
            return 1;// 1为间隙纸
        }else if(OldPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() >= 2.0){
            // Hardware 2.0 and above asks the printer, and the sender's result is returned as is.
            return DataSend.printerLabelGetterInstructionSend
                    (outputStream, inputStream,
                            Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD,
                            8);
        }else {
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        }
    }

    @Override
    public PositioningCalibrationResult getPositioningCalibrationResult(OutputStream outputStream, InputStream inputStream) {
        // Calibration results need protocol 2 or later; lower protocols get an empty default
        // object.
        if (protocol < 2) {
            return new PositioningCalibrationResult();
        }
        return DataSend.getPositioningCalibrationResult(outputStream,inputStream);
    }

    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // A fixed value of 1 with no I/O.
        return 1;
    }

    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber();
        // 判断版本是否支持
        // 首先判断应答指令中是否包含固件版本信息,如果有,判断固件版本是否支持读mac地址
        try {
            // The software version is queried from the printer here, so the MAC-support decision
            // follows the connected firmware's reply.
            byte[] sc = Command.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD;
            byte[] re = DataCheck.parseContainHeadData(DataSend
                            .printerSoftWareVersionGetterInstructionSend
                                    (outputStream, inputStream, sc,
                                            9),
                    sc);
            if (null == re) {
                return new BluetoothAddressResult(-1);
            }

            // parseFloat throws on a non-numeric version, and the catch below turns that into -1.
            // A version of "8.5" is below 9.0 and gives -3.
            String realSoftwareVersion = DataCheck.checkPrinterSoftWareVersion(re, true);

            if (Float.parseFloat(realSoftwareVersion) < D11_SUPPORT_GET_MAC_ADDRESS) {
                return new BluetoothAddressResult(-3);
            }

            byte[] sc3 = Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD;
            byte[] get = DataSend.getPrinterBluetoothAddress(outputStream, inputStream, sc3,
                    13);
            // Not-supported (-3) and busy (-2) replies are detected on the raw bytes before the
            // header is parsed.
            if (DataCheck.isContainDataNotSupport(get)) {
                return new BluetoothAddressResult(-3);
            }
            if (DataCheck.isContainDataBusy(get)) {
                return new BluetoothAddressResult(-2);
            }

            String address = "";
            re = DataCheck.parseContainHeadData(get, sc3);
            if (null == re) {
                return new BluetoothAddressResult(-1);
            }
            address = DataCheck.checkPrinterMacAddress(re);

            // An empty parsed address gives status -1 with "", and any other address gives status
            // 0 with the address.
            return new BluetoothAddressResult
                    (TextUtils.isEmpty(address) ? -1 : 0,
                            TextUtils.isEmpty(address) ? "" : address);
        } catch (Exception e) {
            // Any exception, including a failed version parse, is reported as -1.
            return new BluetoothAddressResult(-1);
        }
    }

    @Override
    public int getPrinterDensity(OutputStream outputStream,
                                 InputStream inputStream, Callback callback) {
        return DataSend.printerDensityGetterInstructionSend
                (outputStream, inputStream, Command.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8);
    }

    @Override
    public int getPrinterElectricity(OutputStream outputStream,
                                     InputStream inputStream, Callback callback) {
        byte[] get = DataSend
                .printerElectricityGetterInstructionSend(outputStream, inputStream,
                        Command.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD,
                        8);
        // A null reply or an all-zero reply gives -1; for example, eight zero bytes equal new
        // byte[8].
        if (null == get || Arrays.equals(get, new byte[get.length])) {
            return -1;
        }
        return DataCheck.checkPrinterInfo(9, get);
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream,
                                            InputStream inputStream, Callback callback) {
        byte[] s = Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD;
        byte[] re = DataCheck.parseContainHeadData((DataSend
                        .printerHardWareVersionGetterInstructionSend
                                (outputStream, inputStream, s,
                                        9)
        ), s);
        if (null == re) {
            return "-1";
        }
        // Protocols below 2 pass true, selecting the older version format.
        return DataCheck.checkPrinterHardWareVersion(re, protocol < 2);
    }

    @Override
    public String getPrinterHardWareVersionV2(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Protocols below 2 return "-3" without sending anything.
        if (protocol < 2) {
            return "-3";
        }
        return DataSend.getPrinterHardWareVersionNew(outputStream,inputStream);
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // 默认返回不支持
        OldPrinter.sPrinterInfo.setIsSupportGetPrinterInfo(-3);
        // Returns the shared sPrinterInfo object itself after marking it unsupported, so every
        // holder of that object sees the -3 flag.
        return OldPrinter.sPrinterInfo;
    }

    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public PrinterLogResultV2 getPrinterLogV2(OutputStream outputStream, InputStream inputStream) {
        // Log V2 needs protocol 3 or later.
        if (protocol < 3) {
            return new PrinterLogResultV2();
        }
        return DataSend.getPrinterLogV2(outputStream,inputStream);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream
                                                                   outputStream, InputStream inputStream,
                                                           Callback callback, String softwareVersion) {
        // softwareVersion must parse as a double, or NumberFormatException reaches the caller.
        // "3.1" queries the printer, while "2.9" gets the defaults.
        if (Double.parseDouble(softwareVersion) >= 3) {
            GetResultBean rfidInfoGetterInstructionSend = DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream);
            return DataCheck.checkPrinterRfidParameter(rfidInfoGetterInstructionSend.data);
        }

        // 3.0以下返回默认参数
        return RfidDataUtil.getDefaultRfidParam(false);
    }

    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback callback, String softwareVersion) {
        // Always a one-element list holding the result of getPrinterRfidParameter.
        List<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> head = getPrinterRfidParameter(outputStream, inputStream, callback,softwareVersion);
        list.add(head);
        return list;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // These defaults are returned only when unsupported; when supported, the map parsed by
        // DataCheck replaces them completely.
        HashMap<String, Object> rfidSuccessTimes = new HashMap<>(3);
        //不支持时返回的默认值
        rfidSuccessTimes.put("RfidDefaultState", -3);
        rfidSuccessTimes.put("RfidReadTotalNumber", -1);
        rfidSuccessTimes.put("RfidReadSuccessNumber", -1);
        if (isSupportGetPrinterSuccessRfid()) {
            GetResultBean getResultBean = DataSend.getPrinterRfidSuccessTimes(outputStream, inputStream);
            return DataCheck.getPrinterRfidSuccessTimes(getResultBean.data);
        }
        return rfidSuccessTimes;
    }

    @Override
    public String getPrinterSn(OutputStream outputStream,
                               InputStream inputStream, Callback callback) {
        //判断版本是否支持,不支持不回复
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2.0) {
            return -3 + "";//不支持
        }
        byte[] s = Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD;
        GetResultBean getResultBean = DataSend.printerSnGetterInstructionSend(outputStream, inputStream, s);
        byte[] re = DataCheck.parseContainHeadData(getResultBean.data, s);

        if (null == re) {
            return -1 + "";
        }
        // For example, version 7.5 parses with true and 8.0 with false.
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < SUPPORT_GET_PRINTER_FIVE_SN_D11) {
            return DataCheck.checkPrinterSn(re, true);
        } else {
            return DataCheck.checkPrinterSn(re, false);
        }
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream,
                                            InputStream inputStream, Callback callback) {
        byte[] s = Command.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD;
        // The reply must contain the success header, or "-1" comes back.
        byte[] re = DataCheck.parseContainHeadData(DataSend
                .printerSoftWareVersionGetterInstructionSend(
                        outputStream, inputStream, s, 9), s);
        if (null == re) {
            return "-1";
        }
        // Protocols below 2 pass true to the version parser, as getPrinterHardWareVersion does.
        return DataCheck.checkPrinterSoftWareVersion(re, protocol < 2);
    }

    @Override
    public int getPrinterSpeed(OutputStream outputStream,
                               InputStream inputStream, Callback callback) {
        // The sender's int result is returned directly, with no protocol or version gate.
        return DataSend.printerSpeedGetterInstructionSend
                (outputStream, inputStream, Command.GET_PRINTER_SPEED_SUCCESS_HEAD, 8);
    }


    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        List<PrintingHistoryData> list = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>(2);
        //判断版本是否支持,不支持不回复
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < D11_SUPPORT_HISTORY_SOFTWARE_VERSION) {
            map.put("rfidHistoryMetresStatusCode", -3);
            map.put("rfidHistoryMetres", list);
            return map;
        }

        byte[] bytes = DataSend.printerPrintingHistorySend(outputStream, inputStream);

        // An empty reply skips parsing, leaving the list empty so the status becomes -1.
        if (bytes.length > 0) {
            list = DataCheck.printingHistoryData(bytes, callback, false);
        }
        // Status 0 is set only when at least one history record was parsed.
        if (list.size() > 0) {
            map.put("rfidHistoryMetresStatusCode", 0);
        } else {
            map.put("rfidHistoryMetresStatusCode", -1);
        }
        map.put("rfidHistoryMetres", list);
        return map;

    }

    @Override
    public int getVolumeLevel(OutputStream outputStream,
                              InputStream inputStream, Callback callback) {
        // A fixed -3 (not supported) with no I/O.
        return -3;
    }

    @Override
    public WifiModuleResult getWifiModuleInfos(OutputStream outputStream, InputStream inputStream) {
        // Always an empty default object; the streams are not touched.
        return new WifiModuleResult();
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        // Same threshold that getPrintingHistory checks before sending.
        return OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= D11_SUPPORT_HISTORY_SOFTWARE_VERSION;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        double printerSoftwareVersionNumber = OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber();
        // For example: 3.50 is true, 3.62 and 3.63 are false, 3.64 is true and 3.20 is false.
        return (printerSoftwareVersionNumber >= D11_SUPPORT_GET_PRINTER_RFID_SUCCESS_TIMES_329 && printerSoftwareVersionNumber < D11_SUPPORT_GET_PRINTER_RFID_SUCCESS_TIMES_362) || printerSoftwareVersionNumber >= D11_SUPPORT_GET_PRINTER_RFID_SUCCESS_TIMES_364;
    }

    @Override
    public boolean isSupportSetMaterial() {
        // Always false for this model.
        return false;
    }


}
