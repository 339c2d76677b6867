/*
 * Reads identity and configuration data from the printer: serial number, hardware version,
 * Bluetooth address and general information. Each method sends one request through DataSend,
 * checks the reply for error states or a missing success head, and only then hands the payload to
 * a DataCheck parser. Failures come back as negative codes, such as -1 for an unparseable reply,
 * -2 for busy and -3 for unsupported, either as strings or inside result objects.
 */
package com.melbebex.www.jcprintersdk.printer.b3s_zx;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;

public class B3sZXPrinterInfoGetter extends B3sPrinterInfoGetter {

    public B3sZXPrinterInfoGetter(int protocol) {
        super(protocol);
    }

    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {

        // Depends on the shared OldPrinter.sPrinterInfo already holding the software version;
        // below 2.0 no request is sent and "-3" is returned.
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2.0) {
            //查询不支持
            return "-3";
        }

        // 发送数据
        GetResultBean sn = DataSend.printerSnGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);

        // A nonzero state is returned as its own number in string form.
        if (sn.state != 0) {
            //查询异常
            return String.valueOf(sn.state);
        }

        // The SN checker only sees the payload parsed against the success head; a null parse
        // result ends the query with "-1".
        byte[] deviceSnLength = DataCheck.parseContainHeadData(sn.data, Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);

        if (null == deviceSnLength) {
            return "-1";
        }

        // 检查SN接收数据是否正确
        return DataCheck.checkPrinterSn(deviceSnLength, false);
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {

        // 发送获取打印机硬件版本数据
        byte[] mHardWareVersion = DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream, Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD,9);

        // Unlike the serial number, no state or version gate comes before this parse; a null
        // result gives "-1".
        byte[] deviceHardWareVersionData = DataCheck.parseContainHeadData(mHardWareVersion, Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);

        if (null == deviceHardWareVersionData) {
            return "-1";
        }

        return DataCheck.checkPrinterHardWareVersion(deviceHardWareVersionData, false);
    }

    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {

        // 蓝牙MAC地址获取
        byte[] deviceAddressResponse = DataSend.getPrinterBluetoothAddress(outputStream, inputStream, Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13);

        // The not-supported and busy checks run before header parsing, so those replies map to -3
        // and -2 rather than the generic -1.
        if (DataCheck.isContainDataNotSupport(deviceAddressResponse)) {
            //查询不支持
            return new BluetoothAddressResult(-3);
        }

        if (DataCheck.isContainDataBusy(deviceAddressResponse)) {
            //打印机忙
            return new BluetoothAddressResult(-2);
        }

        byte[] bytes = DataCheck.parseContainHeadData(deviceAddressResponse, Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);

        if (null == bytes) {
            return new BluetoothAddressResult(-1);
        }

        String bluetoothAddress = DataCheck.checkPrinterMacAddress(bytes);

        // An empty parsed address counts as failure: code -1 with an empty string instead of the
        // parsed value.
        boolean isSuccessByte = !TextUtils.isEmpty(bluetoothAddress);

        return new BluetoothAddressResult(isSuccessByte ? 0 : -1, isSuccessByte ? bluetoothAddress : "");
    }

    @Override
    public boolean isSupportSetMaterial() {
        return false;
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {

        PrinterInfo printerInfo = new PrinterInfo();

        GetResultBean baseInfo = DataSend.getPrinterInformation(outputStream, inputStream);

        // On a failed request the returned PrinterInfo carries only the state in its support
        // field; every other field keeps its default.
        if (baseInfo.state != 0) {
            //查询不支持
            printerInfo.setIsSupportGetPrinterInfo(baseInfo.state);
            return printerInfo;
        }

        return DataCheck.checkPrinterInformation(baseInfo.data, false);
    }


}
