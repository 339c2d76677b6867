/*
 * Reads status and identity data from a B16 printer over the given streams, replacing how the
 * inherited D11 queries build and decode requests. Each query sends one instruction through
 * DataSend, usually with the success header the reply must carry and an expected reply length. It
 * then cuts the payload out with DataCheck.parseContainHeadData and decodes it with a DataCheck
 * helper. Failures come back as the string "-1" or as negative status codes rather than as
 * exceptions. Serial-number decoding also reads the software version held in the shared
 * OldPrinter.sPrinterInfo, so its result depends on that value having been filled in first.
 */
package com.melbebex.www.jcprintersdk.printer.b16;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class B16PrinterInfoGetter extends D11PrinterInfoGetter {

    protected static final String TAG = "B16PrinterInfoGetter";


    public B16PrinterInfoGetter(int protocol) {
        super(protocol);
    }

    /**
     * Software-version threshold for serial-number decoding in getPrinterSn: a printer reporting
     * below 1.0 (say 0.9) is decoded with checkPrinterSn(..., true), and 1.0 or above with false.
     */
    public static final double SUPPORT_GET_PRINTER_FIVE_SN_B16 = 1.0f;

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }

    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Expects an 8-byte reply starting with the label-type success header; the int DataSend
        // produces is returned unchanged.
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);
    }

    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] needCheckHeadData = Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD;
        // The reply is read against the Bluetooth-address success header with an expected length
        // of 13.
        byte[] realData = DataSend.getPrinterBluetoothAddress(outputStream, inputStream, needCheckHeadData, 13);
        int container = 0;
        // Status codes: -3 when the printer answers not-supported, -2 when busy, -1 when the
        // header is missing or no address decodes, 0 on success; not-supported and busy are
        // checked on the raw reply before header parsing.
        if (DataCheck.isContainDataNotSupport(realData)) {
            container = -3;
            return new BluetoothAddressResult(container);
        }
        if (DataCheck.isContainDataBusy(realData)) {
            container = -2;
            return new BluetoothAddressResult(container);
        }
        byte[] parseReal = DataCheck.parseContainHeadData(realData, needCheckHeadData);
        if (parseReal == null) {
            return new BluetoothAddressResult(-1);
        }
        String macAddress = DataCheck.checkPrinterMacAddress(parseReal);
        // An empty decoded address counts as failure, giving code -1 with an empty string, so the
        // address handed back is never null.
        container = (!TextUtils.isEmpty(macAddress)) ? 0 : -1;
        return new BluetoothAddressResult(container, TextUtils.isEmpty(macAddress) ? "" : macAddress);
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Sentinel returned when the 9-byte reply lacks the hardware-version header.
        String version = "-1";
        byte[] needCheckHeadData = Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD;
        byte[] realData = DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream, needCheckHeadData, 9);
        byte[] parseReal = DataCheck.parseContainHeadData(realData, needCheckHeadData);
        if (parseReal == null) {
            return version;
        }
        version = DataCheck.checkPrinterHardWareVersion(parseReal, false);
        return version;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String command) {
        // Unlike the other queries, no header is checked here: the raw reply bytes go straight to
        // checkPrinterRfidParameter, which builds the returned map.
        byte[] realData = DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream).data;
        return DataCheck.checkPrinterRfidParameter(realData);
    }

    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Stays "-1" when the reply lacks the serial-number success header.
        String sn = "-1";
        byte[] successHead = Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD;
        byte[] realData = DataSend.printerSnGetterInstructionSend(outputStream, inputStream, successHead).data;
        byte[] parseReal = DataCheck.parseContainHeadData(realData, successHead);
        if (parseReal == null) {
            return sn;
        }
        // The decoding mode follows the shared firmware version; see
        // SUPPORT_GET_PRINTER_FIVE_SN_B16 for the threshold.
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < SUPPORT_GET_PRINTER_FIVE_SN_B16) {
            sn = DataCheck.checkPrinterSn(parseReal, true);
        } else {
            sn = DataCheck.checkPrinterSn(parseReal, false);
        }
        return sn;
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Returned unchanged when the 9-byte reply lacks the software-version header.
        String version = "-1";
        byte[] needCheckHeadData = Command.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD;
        byte[] realData = DataSend.printerSoftWareVersionGetterInstructionSend(outputStream, inputStream, needCheckHeadData, 9);
        byte[] parseReal = DataCheck.parseContainHeadData(realData, needCheckHeadData);
        if (parseReal == null) {
            return version;
        }
        version = DataCheck.checkPrinterSoftWareVersion(parseReal, false);
        return version;
    }

    /**
     * 获取打印历史
     */
    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The result map always holds two keys: "rfidHistoryMetres" with the parsed list, which is
        // empty if nothing was read, and "rfidHistoryMetresStatusCode", which is 0 when at least
        // one entry was parsed and -1 otherwise.
        ArrayList<PrintingHistoryData> rfidHistoryMetres = new ArrayList<>();
        HashMap<String, Object> rfidHistoryMetresMap = new HashMap<>(2);
        byte[] concentrationReadFullPackageData = DataSend.printerPrintingHistorySend(outputStream, inputStream);
        // An empty reply skips parsing, so the list stays empty and the status becomes -1.
        if (concentrationReadFullPackageData.length > 0)
            rfidHistoryMetres = DataCheck.printingHistoryData(concentrationReadFullPackageData, callback,false);
        if (rfidHistoryMetres.size() > 0) {
            rfidHistoryMetresMap.put("rfidHistoryMetresStatusCode", 0);
        } else {
            rfidHistoryMetresMap.put("rfidHistoryMetresStatusCode", -1);
        }
        rfidHistoryMetresMap.put("rfidHistoryMetres", rfidHistoryMetres);
        return rfidHistoryMetresMap;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }
}
