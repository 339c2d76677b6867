/*
 * B18 printer info reads. Label type is queried with a length of 8 and the B18 success header.
 * Print mode is fixed, and the RFID data merges two separate queries.
 */
package com.melbebex.www.jcprintersdk.printer.b18;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b16.B16PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class B18PrinterInfoGetter extends B16PrinterInfoGetter {

    private static final String TAG = "B18PrinterInfoGetter";

    public B18PrinterInfoGetter(int printerType) {
        super(printerType);
    }

    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback printCallback) {
        // The value 8 and the success header are passed on unchanged to the shared label-type
        // query.
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream,Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);
    }

    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback printCallback) {
        // Always mode 2, with no query to the device; this matches the B18 setter, which accepts
        // only mode 2.
        return 2;
    }
    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback printCallback, String deviceType) {
        List<HashMap<String, Object>> list=new ArrayList<>();
        list.add(getPrinterRfidParameter(outputStream,inputStream,printCallback,deviceType));
        HashMap<String, Object> hashMap=DataCheck.checkPrinterRfidParameter2(DataSend.printerRFID2InfoGetterInstructionSend(outputStream,inputStream).data);
        list.add(hashMap);
        return list;
    }

}
