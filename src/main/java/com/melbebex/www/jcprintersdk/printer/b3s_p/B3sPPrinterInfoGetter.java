/*
 * Answers printer queries over the given streams by sending one command through DataSend and
 * parsing the reply with DataCheck, adding RFID and printing-history reads to
 * B3sZXPrinterInfoGetter. Each query is a single request and response. The callback and command
 * parameters are accepted but not used by these overrides. The support flags report that printing
 * history and RFID success counts can be read.
 */
package com.melbebex.www.jcprintersdk.printer.b3s_p;

import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b3s_zx.B3sZXPrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class B3sPPrinterInfoGetter extends B3sZXPrinterInfoGetter {

    public B3sPPrinterInfoGetter(int protocol) {
        super(protocol);
    }


    @Override
    public CoverStatusResult getCoverStatus(OutputStream outputStream, InputStream inputStream, int readTime, int readCoverDelay, GlobalCallback callback) {
        // Passes true as the third argument to DataSend.getCoverStatus; readTime and
        // readCoverDelay go through unchanged.
        return DataSend.getCoverStatus(outputStream, inputStream, true, readTime, readCoverDelay, callback);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String command) {

        // The command argument plays no part here: the RFID request is fixed, and only the data
        // part of the reply is parsed.
        GetResultBean rfidResult = DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream);

        return DataCheck.checkPrinterRfidParameter(rfidResult.data);

    }

    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream outputStream, InputStream inputStream, Callback callback, String command) {

        // Wraps the single RFID reading in a one-element list, so callers expecting several
        // entries always get exactly one.
        List<HashMap<String, Object>> rfidParameters = new ArrayList<>();
        rfidParameters.add(getPrinterRfidParameter(outputStream, inputStream, callback, command));
        return rfidParameters;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback) {

        GetResultBean getResultBean = DataSend.getPrinterRfidSuccessTimes(outputStream, inputStream);

        return DataCheck.getPrinterRfidSuccessTimes(getResultBean.data);

    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }


    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {

        List<PrintingHistoryData> rfidHistoryMetres = new ArrayList<>();

        HashMap<String, Object> printingHistoryMap = new HashMap<>(2);

        byte[] data = DataSend.printerPrintingHistorySend(outputStream, inputStream);

        // An empty reply skips parsing and leaves the list empty, which then yields status code
        // -1.
        if (data.length > 0) {
            rfidHistoryMetres = DataCheck.printingHistoryData(data, callback, false);
        }

        // Status 0 means at least one history record was parsed; -1 covers both an empty reply and
        // a reply that parsed to no records. The list is stored under its key either way.
        if (rfidHistoryMetres.size() > 0) {
            printingHistoryMap.put("rfidHistoryMetresStatusCode", 0);
        } else {
            printingHistoryMap.put("rfidHistoryMetresStatusCode", -1);
        }

        printingHistoryMap.put("rfidHistoryMetres", rfidHistoryMetres);


        return printingHistoryMap;
    }
}
