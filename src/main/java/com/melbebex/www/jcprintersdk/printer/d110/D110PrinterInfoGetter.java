/*
 * Queries a D110 printer for label type, Bluetooth address, RFID parameters, serial number and
 * print history. Each query sends one command through DataSend on the given streams and parses the
 * reply with DataCheck, turning failed or incomplete replies into status codes or marker values.
 */
package com.melbebex.www.jcprintersdk.printer.d110;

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
 * <p>
 * 思迈打印机属性获取类
 */
public class D110PrinterInfoGetter extends D11PrinterInfoGetter {

    public D110PrinterInfoGetter(int protocol) {
        super(protocol);
    }

    /**
     * 获取打印机内标签类型 思迈独有，需要重写
     *
     * @param outputStream outputStream
     * @param inputStream  inputStream
     * @param callback     回调
     * @return 标签类型
     */
    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Sends the label-type query with its expected reply head; the argument 8 is passed
        // unchanged to DataSend and its result is returned as is.
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);
    }

    /**
     * 获取蓝牙Mac物理地址
     *
     * @param outputStream outputStream
     * @param inputStream  inputStream
     * @param callback     callback
     * @return BluetoothAddressResult
     */
    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Status codes: -3 when the printer reports the command unsupported, -2 when busy, -1 when
        // the reply lacks the expected head or no address can be parsed, and 0 with the address on
        // success. The busy and unsupported checks run on the raw reply before the head is
        // stripped. For example, a reply with the head but no parseable address gives -1 with an
        // empty string.
        byte[] responseHead = Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD;
        byte[] data = DataSend.getPrinterBluetoothAddress(outputStream, inputStream, responseHead, 13);
        if (DataCheck.isContainDataNotSupport(data)) {
            return new BluetoothAddressResult(-3);
        } else if (DataCheck.isContainDataBusy(data)) {
            return new BluetoothAddressResult(-2);
        }
        data = DataCheck.parseContainHeadData(data, responseHead);
        if (data == null) {
            return new BluetoothAddressResult(-1);
        }
        String address = DataCheck.checkPrinterMacAddress(data);
        int bluetoothAddressStatusCode = -1;
        if (!TextUtils.isEmpty(address)) {
            bluetoothAddressStatusCode = 0;
        }
        return new BluetoothAddressResult(bluetoothAddressStatusCode, TextUtils.isEmpty(address) ? "" : address);
    }

    /**
     * 思迈独有  是否支持获取RFID成功信息
     *
     * @return boolean
     */
    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        // Returning true tells callers this model answers the RFID success query.
        return true;
    }

    /**
     * 获取打印机RFID信息
     *
     * @return HashMap<String, Object>
     */
    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String macAddress) {
        // Takes the data bytes of the RFID reply and leaves all parsing, including empty or failed
        // replies, to DataCheck.checkPrinterRfidParameter.
        byte[] data = DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream).data;
        return DataCheck.checkPrinterRfidParameter(data);
    }

    /**
     * 思迈独有  是否支持获取打印历史
     *
     * @return boolean
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    /**
     * 获取序列号
     *
     * @param outputStream outputStream
     * @param inputStream  inputStream
     * @param callback     callback
     * @return String
     */
    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Returns the string "-1" when the reply does not contain the serial-number head;
        // otherwise the bytes after the head are parsed with the false flag.
        byte[] responseHead = Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD;
        byte[] data = DataSend.printerSnGetterInstructionSend(outputStream, inputStream, responseHead).data;
        data = DataCheck.parseContainHeadData(data, responseHead);
        if (data == null) {
            return "-1";
        }
        return DataCheck.checkPrinterSn(data, false);
    }

    /**
     * 获取打印历史
     */
    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The map always holds two keys: rfidHistoryMetres, the parsed list, possibly empty, and
        // rfidHistoryMetresStatusCode, 0 if at least one record was parsed and -1 otherwise. An
        // empty reply skips parsing and yields -1 with an empty list.
        ArrayList<PrintingHistoryData> rfidHistoryMetres = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>(2);
        byte[] data = DataSend.printerPrintingHistorySend(outputStream, inputStream);
        if (data.length > 0) {
            rfidHistoryMetres = DataCheck.printingHistoryData(data, callback, false);
        }
        if (rfidHistoryMetres.size() > 0) {
            map.put("rfidHistoryMetresStatusCode", 0);
        } else {
            map.put("rfidHistoryMetresStatusCode", -1);
        }
        map.put("rfidHistoryMetres", rfidHistoryMetres);

        return map;
    }

}
