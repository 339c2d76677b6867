/*
 * Answers queries about a printer's state and settings by sending commands through DataSend over
 * the caller's streams and decoding the replies with DataCheck. The protocol number given at
 * construction decides which queries reach the device and which parsing flag is used. Some answers
 * depend on the hardware or software version numbers held in the shared OldPrinter.sPrinterInfo
 * instead of the protocol number, and several methods return fixed values without any I/O. Results
 * use negative codes: -1 for an empty or unparseable reply, -2 for a busy reply, and -3 where a
 * query is gated off or reported unsupported.
 */
package com.melbebex.www.jcprintersdk.printer.fust;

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
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 获取打印机设备状态实现类
 */

public class FustPrinterInfoGetter implements PrinterInfoGetter {

    private final static String TAG = "D11PrinterInfoGetter";

    /**
     * Set once in the constructor and never changed. It gates queries at three levels: equal to 0
     * turns off the anti-fake key, area code and both voice queries; below 2 turns off Bluetooth
     * module, calibration and hardware version V2, and also sets the parse flag for both version
     * strings; below 3 turns off the log query.
     */
    int protocol;

    public FustPrinterInfoGetter(int protocol) {
        this.protocol = protocol;
    }

    /**
     * 返回是否支持设置材质
     *
     * @return 不支持，返回 false
     */
    @Override
    public boolean isSupportSetMaterial() {
        return false;
    }

    /**
     * With protocol 0, returns the string "-3" without writing to the stream; any other protocol
     * asks the device for its anti-fake key.
     */
    @Override
    public String getAntiCounterfeiKey(OutputStream outputStream, InputStream inputStream) {

        if (protocol == 0) {
            return "-3";
        }
        return DataSend.printerGetAntiFake(outputStream, inputStream);
    }

    /**
     * 获取区域码
     *
     * @return 区域码，协议版本为 0 时返回 0
     */
    @Override
    public int getAreaCode(OutputStream outputStream, InputStream inputStream, Callback printBack) {

        // Protocol 0 returns 0 rather than a negative code, so callers can't tell this case apart
        // from an area code of 0 read from the device.
        if (protocol == 0) {
            return 0;
        }
        final byte[] printHead = Command.GET_PRINTER_AREA_SUCCESS_HEAD;
        final int mLength = 9;

        // The expected success head and reply length 9 go to DataSend, and the same head is then
        // used to pull the matching frame out of the reply before the code is decoded.
        final byte[] data = DataSend.printerAreaGetterInstructionSend(outputStream, inputStream, printHead, mLength);

        final byte[] containHead = DataCheck.parseContainHeadData(data, printHead);

        return DataCheck.checkAreaCode(containHead);
    }

    /**
     * 获取设备自动关机时间
     */
    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback printBack) {
        final byte[] printHead = Command.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD;
        final int mLength = 8;

        final byte[] data = DataSend.printerAutoShutDownTimeGetterInstructionSend(outputStream, inputStream, printHead, mLength);

        // The constant 6 goes to DataCheck.checkPrinterInfo together with the raw reply;
        // getPrinterElectricity uses the same helper with 9.
        final int time = 6;
        return DataCheck.checkPrinterInfo(time, data);
    }

    @Override
    public BluetoothModuleResult getBluetoothModuleInfos(OutputStream outputStream, InputStream inputStream) {

        // Protocols 0 and 1 get an empty BluetoothModuleResult built with its no-argument
        // constructor, and no command is sent.
        if (protocol < 2) {
            return new BluetoothModuleResult();
        }

        return DataSend.getBluetoothModuleInfos(outputStream, inputStream);
    }

    /**
     * 获取蓝牙提示音开关状态
     *
     * @return 开关状态，负数为错误状态码
     */
    @Override
    public int getBluetoothVoice(OutputStream outputStream, InputStream inputStream) {


        if (protocol == 0) {
            return -3;
        }
        final GetResultBean result = DataSend.getBluetoothVoiceSend(outputStream, inputStream);

        // A non-zero state from the send step is returned unchanged as the error code. On success,
        // a reply without the voice header gives -1; otherwise the header frame is decoded into
        // the switch state.
        if (result.state == 0) {
            final byte[] data = DataCheck.parseContainHeadData(result.data, Command.GET_BLUETOOTH_VOICE_HEADER);

            return data == null ? -1 : DataCheck.checkVoice(data);
        } else {
            return result.state;
        }
    }

    @Override
    public CoverStatusResult getCoverStatus(OutputStream outputStream, InputStream inputStream, int printType, int mode, GlobalCallback backListener) {
        // The true argument and the print type, mode and listener pass straight through; this is
        // the only query here that ignores protocol.
        return DataSend.getCoverStatus(outputStream, inputStream, true, printType, mode, backListener);
    }

    /**
     * 获取提示音开关状态
     *
     * @return 开关状态，负数为错误状态码
     */
    @Override
    public int getDeviceVoice(OutputStream outputStream, InputStream inputStream) {

        if (protocol == 0) {
            return -3;
        }

        // Same flow as getBluetoothVoice, but with the device-voice command and header.
        final GetResultBean result = DataSend.getDeviceVoiceSend(outputStream, inputStream);
        if (result.state == 0) {
            final byte[] data = DataCheck.parseContainHeadData(result.data, Command.GET_DEVICE_VOICE_HEADER);

            return data == null ? -1 : DataCheck.checkVoice(data);
        } else {
            return result.state;
        }

    }

    /**
     * 获取耗材类型
     *
     * @return 耗材类型
     */
    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback printBack) {

        // The label type depends on the hardware version number in the shared
        // OldPrinter.sPrinterInfo, which must already be filled in. Below 2 (for example 1), no
        // command is sent and the type is 1; at 2 or above, the device is queried with a reply
        // length of 8.
        if (OldPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < 2) {

            // Sets the shared heartbeat flag before the fixed return, so this call has a side
            // effect even though it does no I/O.
            HeartBeatConstant.getInstance().setBeat(true);

            return 1;
        } else if (OldPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() >= 2) {

            return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);

        }
        HeartBeatConstant.getInstance().setBeat(true);

        return -1;
    }

    @Override
    public PositioningCalibrationResult getPositioningCalibrationResult(OutputStream outputStream, InputStream inputStream) {
        if (protocol < 2) {
            return new PositioningCalibrationResult();
        }
        return DataSend.getPositioningCalibrationResult(outputStream, inputStream);
    }

    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback printBack) {
        // Always 1, whatever the streams or the protocol.
        return 1;
    }

    /**
     * 获取打印机蓝牙地址
     */
    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback printBack) {

        final byte[] printHead = Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD;
        final int mLength = 13;

        final byte[] data = DataSend.getPrinterBluetoothAddress(outputStream, inputStream, printHead, mLength);
        // Checks run in a fixed order: a not-supported reply gives -3, then a busy reply gives -2,
        // and only after that is the success head looked for.
        if (DataCheck.isContainDataNotSupport(data)) {
            return new BluetoothAddressResult(-3);
        } else if (DataCheck.isContainDataBusy(data)) {
            return new BluetoothAddressResult(-2);
        } else {

            final byte[] containHead = DataCheck.parseContainHeadData(data, printHead);
            if (containHead == null) {
                return new BluetoothAddressResult(-1);
            }
            final String address = DataCheck.checkPrinterMacAddress(containHead);

            // A null or empty decoded address becomes status -1 with an empty string, so the
            // result never holds a null address.
            final int status = TextUtils.isEmpty(address) ? -1 : 0;
            return new BluetoothAddressResult(status, TextUtils.isEmpty(address) ? "" : address);
        }
    }

    /**
     * 获取打印浓度
     */
    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback printBack) {
        return DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8);
    }

    /**
     * 获取打印机电量剩余
     */
    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback printBack) {
        final byte[] printHead = Command.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD;
        final int mLength = 8;

        final byte[] data = DataSend.printerElectricityGetterInstructionSend(outputStream, inputStream, printHead, mLength);

        final int mIndex = 9;
        return DataCheck.checkPrinterInfo(mIndex, data);
    }

    /**
     * 获取打印机硬件版本
     */
    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback printBack) {
        final byte[] printHead = Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD;
        final int mLength = 9;

        final byte[] data = DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream, printHead, mLength);

        final byte[] containHead = DataCheck.parseContainHeadData(data, printHead);

        // The flag passed to the decoder is true for protocols 0 and 1. For example, protocol 1
        // decodes with true and protocol 2 with false. A reply without the expected head gives
        // "-1".
        return containHead == null ? "-1" : DataCheck.checkPrinterHardWareVersion(containHead, protocol < 2);
    }

    /**
     * 获取打印机硬件版本 V2 版本
     */
    @Override
    public String getPrinterHardWareVersionV2(OutputStream outputStream, InputStream inputStream, Callback printBack) {

        // Protocols below 2 return "-3" without I/O; from protocol 2 the newer hardware version
        // command is used.
        if (protocol < 2) {
            return "-3";
        }
        return DataSend.getPrinterHardWareVersionNew(outputStream, inputStream);
    }

    /**
     * 获取打印机主板相关信息
     */
    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback printBack) {
        // Returns the shared static PrinterInfo itself, not a new object, and marks it with -3.
        // The mark changes the object every other reader of OldPrinter.sPrinterInfo sees.
        PrinterInfo info = OldPrinter.sPrinterInfo;
        info.setIsSupportGetPrinterInfo(-3);
        return info;
    }

    /**
     * 获取设备语言
     */
    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback printBack) {

        // Fixed -3; the device is never asked.
        return -3;
    }

    /**
     * 获取打印机打印日志
     */
    @Override
    public PrinterLogResultV2 getPrinterLogV2(OutputStream outputStream, InputStream inputStream) {

        // The log needs protocol 3 or higher; for example, protocol 2 gets an empty
        // PrinterLogResultV2.
        if (protocol < 3) {
            return new PrinterLogResultV2();
        }
        return DataSend.getPrinterLogV2(outputStream, inputStream);
    }

    /**
     * 返回打印机所使用碳带的属性
     *
     * @return 如果成功返回碳带属性的hashmap
     */
    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback printBack, String softWareVersion) {
        //判断版本号
        if (Double.parseDouble(softWareVersion) < 3.0) {
            // Reached when softWareVersion parses below 3.0, such as "2.9". Default parameters are
            // returned with false and the device is not queried. A null or non-numeric string
            // makes Double.parseDouble throw before either branch runs.
            return RfidDataUtil.getDefaultRfidParam(false);
        } else {
            final GetResultBean bean = DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream);
            // Only the data bytes of the result are decoded; its state field is not checked here.
            return DataCheck.checkPrinterRfidParameter(bean.data);
        }

    }

    /**
     * 返回打印机所使用碳带的属性
     *
     * @return 如果成功返回碳带属性的hashmap
     */
    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback printBack, String softWareVersion) {
        List<HashMap<String, Object>> list = new ArrayList<>();
        // The list always has exactly one map, taken from getPrinterRfidParameter with the same
        // arguments.
        list.add(getPrinterRfidParameter(outputStream, inputStream, printBack, softWareVersion));
        return list;
    }

    /**
     * 返回打印机所使用碳带的读写成功率的总体情况
     *
     * @return 碳带读写成功率的总体情况
     */
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback printBack) {
        // Sized for the three keys that only the fallback branch puts in.
        final HashMap<String, Object> rfidHistoryInfo = new HashMap<>(3);
        // isSupportGetPrinterSuccessRfid returns true in this class, so the device query is taken.
        // The fallback map has state -3 and both counts -1.
        if (isSupportGetPrinterSuccessRfid()) {
            final GetResultBean data = DataSend.getPrinterRfidSuccessTimes(outputStream, inputStream);
            return DataCheck.getPrinterRfidSuccessTimes(data.data);
        } else {
            rfidHistoryInfo.put("RfidDefaultState", -3);
            rfidHistoryInfo.put("RfidReadTotalNumber", -1);
            rfidHistoryInfo.put("RfidReadSuccessNumber", -1);
            return rfidHistoryInfo;
        }
    }

    /**
     * 获取打印机SN
     */
    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback printBack) {

        // Gated on the software version number in OldPrinter.sPrinterInfo, not on protocol. Below
        // 2, "-3" is returned without I/O.
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2) {
            return "-3";
        } else {

            final byte[] printHead = Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD;

            final GetResultBean result = DataSend.printerSnGetterInstructionSend(outputStream, inputStream, printHead);
            final byte[] data = result.data;
            final byte[] containHead = DataCheck.parseContainHeadData(data, printHead);

            String sn;
            if (containHead == null) {
                sn = "-1";
            } else {

                // The version number also picks the SN decoding flag. For example, version 5
                // decodes with true and version 8 or above with false. A reply without the
                // expected head gives "-1".
                if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 8) {
                    sn = DataCheck.checkPrinterSn(containHead, true);
                } else {
                    sn = DataCheck.checkPrinterSn(containHead, false);
                }
            }
            return sn;
        }
    }

    /**
     * 获取打印机固件版本
     */
    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback printBack) {
        final byte[] printHead = Command.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD;
        final int mLength = 9;

        final byte[] data = DataSend.printerSoftWareVersionGetterInstructionSend(outputStream, inputStream, printHead, mLength);

        final byte[] containHead = DataCheck.parseContainHeadData(data, printHead);

        // Same head-check and protocol-below-2 flag as the hardware version query, using the
        // software version command.
        return containHead == null ? "-1" : DataCheck.checkPrinterSoftWareVersion(containHead, protocol < 2);
    }

    /**
     * 获取打印速度
     */
    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback printBack) {
        // The reply length 8 and the speed success head are passed straight on; DataSend returns
        // the final int.
        return DataSend.printerSpeedGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_SPEED_SUCCESS_HEAD, 8);
    }

    /**
     * 获取打印机打印记录信息
     *
     * @return 历史打印记录信息
     */
    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback printBack) {

        List<PrintingHistoryData> historyData = new ArrayList<>();
        HashMap<String, Object> printingHistory = new HashMap<>(2);
        // An empty reply skips parsing and leaves the empty list. A non-empty reply is decoded
        // with printBack and the flag false.
        byte[] mDataBytes = DataSend.printerPrintingHistorySend(outputStream, inputStream);

        if (mDataBytes.length > 0) {
            historyData = DataCheck.printingHistoryData(mDataBytes, printBack, false);
        }
        // The status code is 0 when at least one record was decoded and -1 otherwise. The list is
        // stored under its key in both cases, so the map always holds two entries.
        if (historyData.size() > 0) {
            printingHistory.put("rfidHistoryMetresStatusCode", 0);
        } else {
            printingHistory.put("rfidHistoryMetresStatusCode", -1);
        }
        printingHistory.put("rfidHistoryMetres", historyData);
        return printingHistory;
    }

    /**
     * 获取音量等级
     */
    @Override
    public int getVolumeLevel(OutputStream outputStream, InputStream inputStream, Callback printBack) {

        // Fixed -3 with no device query.
        return -3;
    }

    @Override
    public WifiModuleResult getWifiModuleInfos(OutputStream outputStream, InputStream inputStream) {
        //不获取WiFi模块信息，返回空结果
        return new WifiModuleResult();
    }

    /**
     * 是否需要获取打印机打印历史数据
     *
     * @return true: 需要; false: 不需要
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        // Fixed true; the getPrintingHistory query is always reported as available.
        return true;
    }

    /**
     * 当前设备是否支持获取贴纸打印成功(剩余)次数
     */
    @Override
    public boolean isSupportGetPrinterSuccessRfid() {

        // Fixed true, which makes getPrinterRfidSuccessTimes always take its device-query branch
        // in this class.
        return true;
    }
}
