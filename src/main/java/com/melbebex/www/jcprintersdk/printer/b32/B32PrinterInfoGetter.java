/*
 * Answers device-information queries for one printer family by writing requests to the given
 * output stream and reading replies from the input stream. Byte-level sending is delegated to
 * DataSend and parsing to DataCheck. The protocol level fixed at construction gates which queries
 * are attempted: below the needed level a method returns a fixed code or a default result object
 * without any I/O. Several methods share the same sequence: send the request, check for a
 * not-supported or busy reply, strip the expected success header, then decode the payload, with
 * each failure mapped to a negative code. The serial-number query and the RFID-write capability
 * check read static state on OldPrinter, so their answers depend on what was stored there
 * beforehand.
 */
package com.melbebex.www.jcprintersdk.printer.b32;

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
import com.melbebex.www.jcprintersdk.printerInterface.PrinterSupportrWriteRfid;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DespContent: B32
 */
public class B32PrinterInfoGetter implements PrinterInfoGetter, PrinterSupportrWriteRfid {

    /**
     * Protocol level set once in the constructor. Methods compare it against 0, 2 and 3; with
     * protocol 1, for example, getBluetoothVoice sends a request, but getBluetoothModuleInfos
     * returns an empty result without touching the streams.
     */
    int protocol = 0;

    public B32PrinterInfoGetter(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    /**
     * 获取打印机序列号
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // A nonzero state from the send step is returned as its decimal text, so a state of 5
        // comes back as "5"; only state 0 goes on to parsing.
        GetResultBean resultBean =  DataSend.printerSnGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (resultBean.state != 0){
            return String.valueOf(resultBean.state);
        }

        // A null from header parsing is reported as "-1" below.
        byte[] receiveBuf = DataCheck.parseContainHeadData(resultBean.data, Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (receiveBuf != null) {
            // The version is read from the shared static OldPrinter.sPrinterInfo rather than
            // queried here, so decoding depends on that cached value. A version of 0.9 selects the
            // true variant of checkPrinterSn; 1.0 or above selects the false one.
            if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 1.0){
                return DataCheck.checkPrinterSn(receiveBuf, true);
            }else {
                return DataCheck.checkPrinterSn(receiveBuf, false);
            }
        } else {
            return "-1";
        }
    }

    /**
     * 标签类型
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);
    }

    @Override
    public boolean isSupportSetMaterial() {
        return true;
    }

    /**
     * 获取历史打印数据
     * @param outputStream
     * @param inputStream
     * @return
     */
    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The list starts empty so that an empty reply, which skips parsing, still yields a
        // non-null list and status -1.
        ArrayList<PrintingHistoryData> resultList = new ArrayList<>();
        HashMap<String, Object> resultMap = new HashMap<>(2);
        byte[] returnArray = DataSend.printerPrintingHistorySend(outputStream,inputStream);
        if (returnArray.length > 0){
            resultList = DataCheck.printingHistoryData(returnArray, callback, true);
        }
        // Status 0 means at least one history record was decoded. Both keys are put on every path,
        // so callers can read the list even on failure.
        if (resultList.size() > 0){
            resultMap.put("rfidHistoryMetresStatusCode", 0);
        }else {
            resultMap.put("rfidHistoryMetresStatusCode", -1);
        }
        resultMap.put("rfidHistoryMetres", resultList);
        return resultMap;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }

    /**
     * 获取RFID打印长度
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The send state is not checked; the raw data field goes straight to the parser.
        GetResultBean getResultBean = DataSend.getPrinterRfidSuccessTimes(outputStream, inputStream);
        return DataCheck.getPrinterRfidSuccessTimes(getResultBean.data);
    }

    /**
     * 获取打印机打印密度
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8);
    }

    /**
     * 获取打印机打印模式
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // A per-query constant is passed to checkPrinterInfo together with the raw reply: 13 here,
        // 5 for language, 9 for electricity and 6 for shutdown time.
        return DataCheck.checkPrinterInfo(13,
                DataSend.getPrinterPrintMode(outputStream,inputStream, Command.GET_PRINTER_PRINT_MODE_SUCCESS_HEAD, 8));
    }

    /**
     * 获取打印机速度
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerSpeedGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_SPEED_SUCCESS_HEAD, 8);
    }

    /**
     * 获取打印机语言设置
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataCheck.checkPrinterInfo(5,
                DataSend.printerLanguageGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_LANGUAGE_SUCCESS_HEAD, 8));
    }

    /**
     * 获取打印机软件版本号
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] returnArray = DataSend.printerSoftWareVersionGetterInstructionSend(outputStream, inputStream,Command.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9);
        // The not-supported check runs before header parsing, so that case yields "-3" instead of
        // the generic "-1".
        if (DataCheck.isContainDataNotSupport(returnArray)) {
            return "-3";
        }
        byte[] receiveBuf = DataCheck.parseContainHeadData(returnArray, Command.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        if (receiveBuf != null) {
            return DataCheck.checkPrinterSoftWareVersion(receiveBuf, false);
        }else {
            return "-1";
        }
    }

    /**
     * 获取打印机硬件版本号
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] returnBuf = DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream,Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9);
        // Only the header check is made here; a null from header parsing returns "-1".
        byte[] receiveBuf = DataCheck.parseContainHeadData(returnBuf, Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        if (receiveBuf != null){
            return DataCheck.checkPrinterHardWareVersion(receiveBuf, false);
        }else {
            return "-1";
        }
    }

    @Override
    public String getPrinterHardWareVersionV2(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Protocols 0 and 1 get "-3" without sending. From protocol 2 upward, the newer command
        // returns its string directly.
        if (protocol < 2) return "-3";
        return DataSend.getPrinterHardWareVersionNew(outputStream, inputStream);
    }

    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataCheck.checkPrinterInfo(9,
                DataSend.printerElectricityGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8));
    }

    /**
     * 获取关机时间
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataCheck.checkPrinterInfo(6,
                DataSend.printerAutoShutDownTimeGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD, 8));
    }

    /**
     * 获取地区
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    @Override
    public int getAreaCode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Protocol 0 returns 0 without sending, whereas the other gated queries return -3.
        if (protocol == 0) return 0;
        // The nested calls run inside out: send, strip the success header, then decode. A null
        // from a failed header match is passed on into checkAreaCode.
        return DataCheck.checkAreaCode(
                DataCheck.parseContainHeadData(
                        DataSend.printerAreaGetterInstructionSend(
                                outputStream,
                                inputStream,
                                Command.GET_PRINTER_AREA_SUCCESS_HEAD,
                                9
                        ),
                        Command.GET_PRINTER_AREA_SUCCESS_HEAD
                )
        );
    }

    /**
     * 获取防伪码
     * @param outputStream
     * @param inputStream
     * @return
     */
    @Override
    public String getAntiCounterfeiKey(OutputStream outputStream, InputStream inputStream) {
        // At protocol 0 the text "-3" is returned and nothing is sent.
        if (protocol == 0) return "-3";
        return DataSend.printerGetAntiFake(outputStream, inputStream);
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        PrinterInfo printerInfo =  new PrinterInfo();
        GetResultBean result = DataSend.getPrinterInformation(outputStream, inputStream);
        // On a failed send, a fresh PrinterInfo is returned carrying only the state in its support
        // flag. On success, DataCheck builds a new object from the reply data.
        if (result.state != 0){
            printerInfo.setIsSupportGetPrinterInfo(result.state);
            return printerInfo;
        }
        return DataCheck.checkPrinterInformation(result.data,false);
    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {
        // This depends on the static printer type held on OldPrinter, not on this instance's
        // protocol. Only the two listed type values return true.
        return 2050 == OldPrinter.sPrinterType || 2052 == OldPrinter.sPrinterType;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String deviceType) {
        // The send state is ignored; only the data field reaches the parser.
        return DataCheck.checkPrinterRfidParameter(
                DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream).data
        );
    }

    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback callback, String deviceType) {
        List<HashMap<String, Object>> result = new ArrayList<>();
        // The list always has exactly one entry, produced by a single call to
        // getPrinterRfidParameter.
        result.add(getPrinterRfidParameter(outputStream, inputStream, callback, deviceType));
        return result;
    }


    @Override
    public WifiModuleResult getWifiModuleInfos(OutputStream outputStream, InputStream inputStream) {
        // A default result is returned without touching the streams.
        return new WifiModuleResult();
    }

    @Override
    public BluetoothModuleResult getBluetoothModuleInfos(OutputStream outputStream, InputStream inputStream) {
        // Below protocol 2, a default-constructed result is returned with no I/O.
        if (protocol < 2) return new BluetoothModuleResult();
        return DataSend.getBluetoothModuleInfos(outputStream, inputStream);
    }

    @Override
    public PositioningCalibrationResult getPositioningCalibrationResult(OutputStream outputStream, InputStream inputStream) {
        // Same gate as the Bluetooth module query: protocols 0 and 1 get a default result without
        // sending.
        if (protocol < 2) return new PositioningCalibrationResult();
        return DataSend.getPositioningCalibrationResult(outputStream, inputStream);
    }

    @Override
    public int getBluetoothVoice(OutputStream outputStream, InputStream inputStream) {
        // The checks run in order: protocol 0 gives -3, a failed send returns its state, a reply
        // without the voice header gives -1, and otherwise the decoded value is returned.
        if (protocol == 0) return -3;
        GetResultBean getResultBean = DataSend.getBluetoothVoiceSend(outputStream, inputStream);
        if (getResultBean.state != 0) return getResultBean.state;
        byte[] data = DataCheck.parseContainHeadData(getResultBean.data, Command.GET_BLUETOOTH_VOICE_HEADER);
        if (data == null) return -1;
        return DataCheck.checkVoice(data);
    }

    @Override
    public int getDeviceVoice(OutputStream outputStream, InputStream inputStream) {
        // Same order of checks as getBluetoothVoice, but using the device-voice request and
        // header.
        if (protocol == 0) return -3;
        GetResultBean getResultBean = DataSend.getDeviceVoiceSend(outputStream, inputStream);
        if (getResultBean.state != 0) return getResultBean.state;
        byte[] data = DataCheck.parseContainHeadData(getResultBean.data, Command.GET_DEVICE_VOICE_HEADER);
        if (data == null) return -1;
        return DataCheck.checkVoice(data);
    }

    @Override
    public int getVolumeLevel(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Always returns -3, whatever the protocol, without any I/O.
        return -3;
    }

    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(OutputStream os, InputStream ins, Callback callback) {
        // The reply is tested in a fixed order: not supported gives -3, busy gives -2, and a
        // missing header gives -1. A reply matching both the not-supported and busy checks
        // therefore reports -3.
        byte[] getResultBean = DataSend.getPrinterBluetoothAddress(os, ins, Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13);
        if (DataCheck.isContainDataNotSupport(getResultBean)) {
            return new BluetoothAddressResult(-3);
        }
        if (DataCheck.isContainDataBusy(getResultBean)){
            return new BluetoothAddressResult(-2);
        }
        byte[] receiveBuf = DataCheck.parseContainHeadData(getResultBean, Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        if (receiveBuf == null) {
            return new BluetoothAddressResult(-1);
        }
        String data = DataCheck.checkPrinterMacAddress(receiveBuf);
        // An empty or null decoded address still counts as failure: status -1 with an empty
        // string, so the address passed to the result is never null.
        int status = !TextUtils.isEmpty(data) ? 0 : -1;
        return new BluetoothAddressResult(status, TextUtils.isEmpty(data)?"":data);
    }

    @Override
    public CoverStatusResult getCoverStatus(OutputStream os, InputStream ins, int padding, int timeSub, GlobalCallback callback) {
        // The boolean tells DataSend whether the protocol is below 3: protocol 2 passes true and
        // protocol 3 passes false. padding, timeSub and callback are forwarded unchanged.
        return DataSend.getCoverStatus(os, ins, protocol < 3,padding, timeSub, callback);
    }

    @Override public PrinterLogResultV2 getPrinterLogV2(OutputStream os, InputStream ins) {
        // Below protocol 3, an empty log result is returned without querying the printer.
        if (protocol < 3) return new PrinterLogResultV2();
        return DataSend.getPrinterLogV2(os, ins);
    }

}
