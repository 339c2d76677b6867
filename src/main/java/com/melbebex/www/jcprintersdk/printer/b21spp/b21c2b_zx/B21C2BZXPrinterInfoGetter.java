/*
 * Answers status queries for this printer model by sending each request through DataSend on the
 * caller's streams and decoding the reply with DataCheck, overriding the C2B parent's versions.
 * Integer queries hand back DataSend's result unchanged. The info, serial number and history
 * queries turn failure states into sentinel values rather than throwing. The RFID parameter read
 * depends on the shared static OldPrinter.sPrinterInfo, and the success-count query pauses the
 * HeartBeatConstant heartbeat for its exchange.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx;

import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b.B21C2BPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.util.RfidDataUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *  获取打印机C2B-ZX通讯包
 */
public class B21C2BZXPrinterInfoGetter extends B21C2BPrinterInfoGetter {

    public B21C2BZXPrinterInfoGetter(int rfidLength) {
        super(rfidLength);
    }

    /**
     * 获取打印机标签类型
     *
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return 获取标签类型的状态码
     */
    @Override
    public int getLabelType(final OutputStream os, final InputStream is, Callback callback) {
        // DataSend both sends the request and matches the reply against the label-type success
        // head, so its int (label type or status code) is passed on untouched.
        return DataSend.printerLabelGetterInstructionSend(os, is, Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);
    }

    /**
     * 获取打印机浓度
     *
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return 获取浓度的状态码
     */
    @Override
    public int getPrinterDensity(final OutputStream os, final InputStream is, Callback callback) {
        return DataSend.printerDensityGetterInstructionSend(os, is, Command.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8);
    }

    /**
     * 获取打印机信息、省电时间
     *
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return 获取打印机信息和省电时间的BEAN
     */
    @Override
    public PrinterInfo getPrinterInformation(final OutputStream os, final InputStream is, Callback callback) {
        // This bean is used only when the request fails; on success DataCheck builds and returns
        // its own PrinterInfo from the raw reply.
        PrinterInfo printerInfo = new PrinterInfo();
        final GetResultBean resultBean = DataSend.getPrinterInformation(os, is);
        //版本不支持
        if (resultBean.state != 0) {
            // The non-zero state is stored in the support field, so the caller reads the failure
            // reason from an otherwise default bean.
            printerInfo.setIsSupportGetPrinterInfo(resultBean.state);
            return printerInfo;
        } else {
            //解析数据
            return DataCheck.checkPrinterInformation(resultBean.data, false);
        }
    }

    /**
     * 获取打印机耗材参数
     *
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return 耗材参数的
     */
    @Override
    public HashMap<String, Object> getPrinterRfidParameter(final OutputStream os, final InputStream is, Callback callback, String pageSize) {
        //版本不支持耗材参数获取
        if (!OldPrinter.sPrinterInfo.isSupportRfid()) {
            // The support flag comes from shared static printer info, so the answer depends on
            // what an earlier query stored there; without support no request is sent and defaults
            // built with false are returned.
            return RfidDataUtil.getDefaultRfidParam(false);
        }
        GetResultBean result = DataSend.printerRFIDInfoGetterInstructionSend(os, is);
        return DataCheck.checkPrinterRfidParameter(result.data);
    }

    /**
     * 获取耗材成功个数
     *
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return 耗材成功个数
     */
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(final OutputStream os, final InputStream is, Callback callback) {
        //获取耗材次数前先停止心跳
        HeartBeatConstant.getInstance().setBeat(false);
        // Keep the exchange between the two setBeat calls so the heartbeat stays off for the whole
        // request and reply.
        GetResultBean printerSuccessRfidData = DataSend.getPrinterRfidSuccessTimes(os, is);
        //获取耗材次数后重新开始心跳
        HeartBeatConstant.getInstance().setBeat(true);
        // Parsing runs after the heartbeat is back on, so only the stream exchange happens with it
        // paused.
        return DataCheck.getPrinterRfidSuccessTimes(printerSuccessRfidData.data);
    }

    /**
     * 获取打印机sn
     *
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return Sn
     */
    @Override
    public String getPrinterSn(final OutputStream os, final InputStream is, Callback callback) {
        //读取发送到打印机的sn
        final GetResultBean resultBean = DataSend.printerSnGetterInstructionSend(os, is, Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        // A non-zero state is returned as its decimal text, e.g. state -3 becomes "-3", so callers
        // must tell such codes apart from a real serial number.
        if (resultBean.state != 0) {
            return String.valueOf(resultBean.state);
        }
        //读取的sn转化成字符串
        byte[] snData = DataCheck.parseContainHeadData(resultBean.data, Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        // A null payload from head parsing is reported as "-1", in the same numeric-string form as
        // the state codes.
        if (snData == null) {
            return "-1";
        }
        // This model always parses with false; the L2B getter passes true only for software below
        // 4.0.
        return DataCheck.checkPrinterSn(snData, false);
    }

    /**
     * 获取打印机速度
     *
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return 打印机速度或状态码
     */
    @Override
    public int getPrinterSpeed(final OutputStream os, final InputStream is, Callback callback) {
        return DataSend.printerSpeedGetterInstructionSend(os, is, Command.GET_PRINTER_SPEED_SUCCESS_HEAD, 8);
    }

    /**
     * 获取打印历史记录
     *
     * @param os       打印机输出流
     * @param is       打印机输入流
     * @param callback 打印任务监听
     * @return 状态码(-2:打印机忙; -3:版本不支持; 0:成功; -1:失败)及打印历史记录
     */
    @Override
    public HashMap<String, Object> getPrintingHistory(final OutputStream os,
                                                      final InputStream is, Callback callback) {
        // The list starts empty, so every return path, including busy and not-supported, puts a
        // non-null list under rfidHistoryMetres.
        ArrayList<PrintingHistoryData> rfidHistoryMetres = new ArrayList<>();
        HashMap<String, Object> PrintingHistoryData = new HashMap<>(2);
        byte[] data = DataSend.printerPrintingHistorySend(os, is);
        // Busy and not-supported markers are checked before length, so a marked reply returns -2
        // or -3 instead of being parsed.
        if (DataCheck.isContainDataBusy(data)) {
            PrintingHistoryData.put("rfidHistoryMetresStatusCode", -2);
            PrintingHistoryData.put("rfidHistoryMetres", rfidHistoryMetres);
            return PrintingHistoryData;
        } else if (DataCheck.isContainDataNotSupport(data)) {
            PrintingHistoryData.put("rfidHistoryMetresStatusCode", -3);
            PrintingHistoryData.put("rfidHistoryMetres", rfidHistoryMetres);
            return PrintingHistoryData;
        } else if (data.length > 0) {
            // Only a non-empty reply reaches the parser, which also receives the callback; status
            // 0 means it was parsed.
            rfidHistoryMetres = DataCheck.printingHistoryData(data, callback, false);
            PrintingHistoryData.put("rfidHistoryMetresStatusCode", 0);
        } else {
            // A zero-length reply carrying neither marker gives -1 with the empty list.
            PrintingHistoryData.put("rfidHistoryMetresStatusCode", -1);
        }
        PrintingHistoryData.put("rfidHistoryMetres", rfidHistoryMetres);
        return PrintingHistoryData;
    }

    /**
     * 是否支持获取打印历史记录
     *
     * @return true-支持获取打印历史记录, false-不支持
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        // Constant true, so callers may always offer the history query and the success-count query
        // below.
        return true;
    }

    /**
     * 是否支持获取耗材成功次数
     *
     * @return true-支持, false-不支持
     */
    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }
}
