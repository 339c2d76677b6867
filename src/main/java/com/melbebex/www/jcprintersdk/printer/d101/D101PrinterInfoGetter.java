/*
 * Reads D101 printer settings over the given streams. Each method sends one request through
 * DataSend and turns the raw reply into a status code, a string or a map with DataCheck. Anything
 * not overridden keeps its D11 behavior, and both support flags report true. The Callback
 * arguments exist only to match the shared signature; getPrintingHistory is the only method that
 * passes one on.
 */
package com.melbebex.www.jcprintersdk.printer.d101;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * TODO: D101 Label Printer
 **/
public class D101PrinterInfoGetter extends D11PrinterInfoGetter {


    public D101PrinterInfoGetter(int runProtocol) {
        super(runProtocol);
    }

    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callBack) {
        // The status from DataSend is returned as it stands, with no further check here.
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream,
                Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD,
                8);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream,
                                                           Callback callBack, String model) {
        // Get RFID information.
        byte[] getRfidData = DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream).data;
        // The RFID reply bytes go straight to DataCheck, so the map's keys and any failure
        // handling come from checkPrinterRfidParameter.
        return DataCheck.checkPrinterRfidParameter(getRfidData);
    }

    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(OutputStream outputStream,
                                                          InputStream inputStream, Callback callBack) {
        // Returns -3 when the reply marks the command as unsupported, -2 when the printer is busy,
        // -1 when the expected head is missing or no address can be read, and 0 with the address
        // otherwise. The unsupported check runs first, so a reply that matches both gives -3.
        byte[] tempData = DataSend.getPrinterBluetoothAddress(outputStream, inputStream,
                Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13);
        // TODO: Judge whether contain the illegal data which means the printer is not support the get MAC command.
        if (DataCheck.isContainDataNotSupport(tempData)) {
            return new BluetoothAddressResult(-3);
        }
        // TODO: Judge whether contain the illegal data which means the printer is busy.
        if (DataCheck.isContainDataBusy(tempData)) {
            return new BluetoothAddressResult(-2);
        }
        // TODO: Check whether is it current model data.
        byte[] data = DataCheck.parseContainHeadData(tempData, Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        if (data == null) {
            return new BluetoothAddressResult(-1);
        }
        String receivePrinterMacAddress = DataCheck.checkPrinterMacAddress(data);
        return new BluetoothAddressResult(TextUtils.isEmpty(receivePrinterMacAddress) ? -1 : 0,
                TextUtils.isEmpty(receivePrinterMacAddress) ? "" : receivePrinterMacAddress);
    }

    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callBack) {
        byte[] tempData = DataSend.printerSnGetterInstructionSend(outputStream, inputStream,
                Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD).data;
        // TODO: Check whether is current model data.
        byte[] data = DataCheck.parseContainHeadData(tempData, Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        // Failure comes back as the string "-1" rather than as a number, so callers must compare
        // the text.
        if (data == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterSn(data, false);
        }
    }

    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream,
                                                      Callback callBack) {
        ArrayList<PrintingHistoryData> rfidHistoryMetres = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>(2);
        // An empty reply skips parsing and leaves the list empty, which gives status -1. The list
        // is stored in every case, so the map always holds both keys.
        byte[] rfidHistoryMetresData = DataSend.printerPrintingHistorySend(outputStream, inputStream);
        if (rfidHistoryMetresData.length > 0) {
            rfidHistoryMetres = DataCheck.printingHistoryData(rfidHistoryMetresData, callBack, false);
        }
        if (rfidHistoryMetres.size() > 0) {
            map.put("rfidHistoryMetresStatusCode", 0);
        } else {
            map.put("rfidHistoryMetresStatusCode", -1);
        }
        map.put("rfidHistoryMetres", rfidHistoryMetres);
        return map;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        // This answer is fixed to true and does not ask the printer.
        return true;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }


}
