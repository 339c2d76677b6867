/*
 * Reads settings and status from a B21C2B printer by forwarding each query to DataSend over the
 * given streams, and DataCheck decodes the replies where needed. The label type, density and speed
 * queries each pass their own expected success header and the value 8. Printer information and
 * printing history turn failure codes into fields of the returned value instead of throwing. The
 * RFID query first checks the shared static OldPrinter.sPrinterInfo, so its result depends on the
 * printer info loaded earlier.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b;

import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.util.RfidDataUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class B21C2BPrinterInfoGetter extends B21PrinterInfoGetter {

    public B21C2BPrinterInfoGetter(int printerState) {
        super(printerState);
    }

    @Override
    public int getLabelType(OutputStream os, InputStream is, Callback callback) {
        // Returns the int from DataSend directly, so both its status codes and the label type come
        // back through the same value.
        return DataSend.printerLabelGetterInstructionSend(os, is,
                Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);
    }

    @Override
    public int getPrinterDensity(OutputStream os, InputStream is, Callback callback) {
        return DataSend.printerDensityGetterInstructionSend(os, is,
                Command.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8);
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream os, InputStream is, Callback callback) {
        PrinterInfo printerInfo = new PrinterInfo();
        GetResultBean result = DataSend.getPrinterInformation(os, is);
        // A nonzero state stops parsing: the code is stored as the support flag on an otherwise
        // new PrinterInfo, so callers can tell a failed read apart.
        if (result.state != 0) {
            printerInfo.setIsSupportGetPrinterInfo(result.state);
            return printerInfo;
        }
        // The false argument matches the one passed to printingHistoryData in this class.
        printerInfo = DataCheck.checkPrinterInformation(result.data, false);
        return printerInfo;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream os, InputStream is, Callback callback, String m) {
        // No RFID command is sent when the shared printer info reports no RFID support; default
        // parameters built with false come back instead.
        if (!OldPrinter.sPrinterInfo.isSupportRfid()) {
            return RfidDataUtil.getDefaultRfidParam(false);
        }
        return DataCheck.checkPrinterRfidParameter(
                DataSend.printerRFIDInfoGetterInstructionSend(os, is).data);
    }

    @Override
    public int getPrinterSpeed(OutputStream os, InputStream is, Callback callback) {
        return DataSend.printerSpeedGetterInstructionSend(os, is,
                Command.GET_PRINTER_SPEED_SUCCESS_HEAD, 8);
    }

    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream os, InputStream is, Callback callback) {
        ArrayList<PrintingHistoryData> printingHistoryData = new ArrayList<>();
        // Capacity 2 fits the two keys that every path below puts.
        HashMap<String, Object> hashMap = new HashMap<>(2);
        byte[] historyData = DataSend.printerPrintingHistorySend(os, is);
        // Busy is checked before not-supported; each case returns code -2 or -3 with an empty list
        // and skips parsing.
        if (DataCheck.isContainDataBusy(historyData)) {
            hashMap.put("rfidHistoryMetresStatusCode", -2);
            hashMap.put("rfidHistoryMetres", printingHistoryData);
            return hashMap;
        }
        if (DataCheck.isContainDataNotSupport(historyData)) {
            hashMap.put("rfidHistoryMetresStatusCode", -3);
            hashMap.put("rfidHistoryMetres", printingHistoryData);
            return hashMap;
        }
        // A reply with data is parsed and gets code 0; an empty reply gives -1 with the empty
        // list.
        if (historyData.length > 0) {
            printingHistoryData = DataCheck.printingHistoryData(historyData, callback, false);
            hashMap.put("rfidHistoryMetresStatusCode", 0);
        } else {
            hashMap.put("rfidHistoryMetresStatusCode", -1);
        }
        // The list key is set here so that it is present on the parsed and the empty path alike.
        hashMap.put("rfidHistoryMetres", printingHistoryData);
        return hashMap;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }

}
