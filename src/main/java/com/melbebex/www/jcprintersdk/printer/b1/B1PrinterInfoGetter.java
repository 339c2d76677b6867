/*
 * Queries a B1 printer for label type, density, speed, serial number, device information, RFID
 * data and printing history over the given streams, overriding the B21C2B getter. Each method
 * sends one request through DataSend. It then either returns that call's int directly or hands the
 * reply bytes to a DataCheck parser, so DataSend carries the exchange and DataCheck does the
 * decoding. A non-zero request state becomes a status value instead of parsed data. The RFID
 * success-count query runs with the heartbeat switched off.
 */
package com.melbebex.www.jcprintersdk.printer.b1;

import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * B1 打印机获取信息簇
 *
 */
public class B1PrinterInfoGetter extends B21C2BPrinterInfoGetter {

    public B1PrinterInfoGetter(int interfaceType) {
        super(interfaceType);
    }

    @Override
    public int getLabelType(OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        // Returns DataSend's int unchanged. DataSend itself matches the reply against the
        // label-type success header, so no parsing happens here.
        return DataSend.printerLabelGetterInstructionSend(printerOutputStream, printerSocketInputStream,
                Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);
    }

    @Override
    public int getPrinterDensity(OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        // Same pattern as getLabelType, with the density success header.
        return DataSend.printerDensityGetterInstructionSend(printerOutputStream, printerSocketInputStream,
                Command.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8);
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        PrinterInfo printerInfo = new PrinterInfo();
        GetResultBean result = DataSend.getPrinterInformation(printerOutputStream, printerSocketInputStream);
        int state = result.state;
        // A non-zero state means the request failed. It is stored as isSupportGetPrinterInfo on an
        // otherwise empty PrinterInfo, and that field is the only place the failure shows.
        if (state != 0) {
            printerInfo.setIsSupportGetPrinterInfo(state);
            return printerInfo;
        }
        // Only state 0 reaches the parser, which builds its own PrinterInfo from the reply bytes.
        // The local printerInfo is dropped on this path.
        return DataCheck.checkPrinterInformation(result.data, false);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback, String macAddress) {
        // The reply data is parsed without consulting the request state, so whatever bytes
        // DataSend returned decide the map contents.
        return DataCheck.checkPrinterRfidParameter(
                DataSend.printerRFIDInfoGetterInstructionSend(printerOutputStream, printerSocketInputStream).data);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        // The heartbeat is turned off around this one request and restored right after DataSend
        // returns; the parse below runs with it back on.
        HeartBeatConstant.getInstance().setBeat(false);
        GetResultBean getResultBean = DataSend.getPrinterRfidSuccessTimes(printerOutputStream, printerSocketInputStream);
        HeartBeatConstant.getInstance().setBeat(true);
        return DataCheck.getPrinterRfidSuccessTimes(getResultBean.data);
    }

    @Override
    public String getPrinterSn(OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        byte[] headData = Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD;
        GetResultBean result = DataSend.printerSnGetterInstructionSend(printerOutputStream, printerSocketInputStream, headData);
        int state = result.state;
        // A failed request comes back as its state number in text, e.g. state -1 becomes "-1",
        // through the same String return as a serial number.
        if (state != 0) {
            return String.valueOf(state);
        }
        byte[] rawData = DataCheck.parseContainHeadData(result.data, headData);
        // If the serial-number header is not found in the reply, "-1" is returned and no parsing
        // is attempted.
        if (rawData == null) {
            return "-1";
        }
        return DataCheck.checkPrinterSn(rawData, false);
    }

    @Override
    public int getPrinterSpeed(OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        // Same pattern as getLabelType, with the speed success header.
        return DataSend.printerSpeedGetterInstructionSend(printerOutputStream, printerSocketInputStream,
                Command.GET_PRINTER_SPEED_SUCCESS_HEAD, 8);
    }

    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        ArrayList<PrintingHistoryData> printingHistoryData = new ArrayList<>();
        HashMap<String, Object> result = new HashMap<>(2);
        byte[] resultData = DataSend.printerPrintingHistorySend(printerOutputStream, printerSocketInputStream);
        // Status codes: -2 if the reply carries the busy marker, -3 if it carries the
        // not-supported marker, 0 after parsing, -1 for a zero-length reply. Busy is checked
        // first, so a reply with both markers reports -2.
        if (DataCheck.isContainDataBusy(resultData)) {
            result.put("rfidHistoryMetresStatusCode", -2);
            // Each early return still puts the empty list under rfidHistoryMetres, so that key is
            // present on every path.
            result.put("rfidHistoryMetres", printingHistoryData);
            return result;
        }
        if (DataCheck.isContainDataNotSupport(resultData)) {
            result.put("rfidHistoryMetresStatusCode", -3);
            result.put("rfidHistoryMetres", printingHistoryData);
            return result;
        }
        if (resultData.length > 0) {
            // The parsed list replaces the empty one. This is the only method in the class that
            // passes the callback on.
            printingHistoryData = DataCheck.printingHistoryData(resultData, callback, false);
            result.put("rfidHistoryMetresStatusCode", 0);
        } else {
            result.put("rfidHistoryMetresStatusCode", -1);
        }
        result.put("rfidHistoryMetres", printingHistoryData);
        return result;
    }

    /**
     * 是否能获取打印历史
     * @return true能获取
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        // Fixed to true for B1; the answer comes without any printer query.
        return true;
    }

    /**
     * 是否能获取RFID成功次数
     */
    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        // Also fixed to true, in line with the getPrinterRfidSuccessTimes override in the getter.
        return true;
    }
}
