/*
 * Runs one label print job for a single printer model over a stream pair, as a lazily created,
 * double-checked singleton. printPage measures the blank rows at the top and bottom of the bitmap
 * and builds the page data. On a job's first page it sends job start and the copy count, and on
 * every page it sends top margin, size, copies, bitmap lines with block checks and end-page. It
 * then polls the device for the printed-page count to report progress. All sends and waits happen
 * while holding printLock, and the inherited printState is shared with pause and cancelJob: state
 * 1 enables page sending and polling, and 4 is set on errors. pause and cancelJob set isUploadExce
 * so that errors in the polling loop are swallowed instead of thrown.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.b32.B32NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.printtask.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV2PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P1NewPrintTask extends ProtocolV2PrinterTask {

    private static final String TAG = "P1NewPrintTask";

    /**
     * Dot width limit returned by getPointLimit and used as the trimming and page-generation
     * limit.
     */
    private static final int MAX_LABEL_WIDTH = 672;

    private static volatile P1NewPrintTask sP1PrintTask;

    /**
     * Counts pages the device reports as printed, once per page step seen in waitProgress;
     * startJob resets it and sendPrintTimes passes it as the starting count.
     */
    private int printedQuantity = 0;// the number of printed quantity

    /**
     * Copies for the job, set by setTotalQuantityOfPrints; printPage rejects zero or negative
     * values with error 24737.
     */
    private int mTotalQuantityOfPrints;

    /**
     * Blank rows measured at the head and tail of the current page bitmap; the top value is sent
     * as the top margin.
     */
    private int dataBlankMarginTop, dataBlankMarginEnd;// blank margin only

    /**
     * Printed height in rows (page height minus both blank margins), used for the page size, the
     * block-check countdown and the ribbon length in progress callbacks.
     */
    private int dataHeight;

    /**
     * True from the end of page sending until the current page's copies are all reported or an
     * error is thrown; pause and cancelJob send the cancel instruction only while it is set.
     */
    boolean isWaitProgress; //是否监听进度标志

    /**
     * Set by pause and cancelJob so that waitProgressResponse swallows polling errors and loops
     * again to recheck printState; printPage clears it for each page.
     */
    boolean isUploadExce = false;//是否出现异常


    public static P1NewPrintTask getInstance() {
        if (sP1PrintTask != null) return sP1PrintTask;
        synchronized (P1NewPrintTask.class) {
            if (sP1PrintTask == null) {
                sP1PrintTask = new P1NewPrintTask();
            }
        }
        return sP1PrintTask;
    }


    /**
     * 等待打印进度
     *
     */
    private void waitProgressResponse() {
        PrintLog.debug(TAG, "waitProgressResponse", "begin");
        // Keeps polling until the page task reports every copy done or another thread moves
        // printState away from 1, for example through pause or cancelJob.
        while (pagePrintTask != null) {
            if (pagePrintTask.isFinish()) break;
            //不在打印状态时跳出循环
            if (printState.get() != 1){
                break;
            }
            try {
                waitProgress();
            } catch (JCPrinter.PrinterException e) {
                if (!isUploadExce) {
                    throw e;
                }
            }catch (Exception e){
                if (!isUploadExce) {
                    throw e;
                }
            }
        }
        PrintLog.debug(TAG, "waitProgressResponse", "end");
    }

    /**
     * 获取打印进度
     *
     */
    @Override
    public boolean waitProgress() {
        // Returns true after one change in the device page count, and false if printState became 2
        // or 3; a null reply, an error frame or 300 polls with no change end in error 5644 or the
        // device error code, with state 4.
        int count = 0;
        // Polls at most 300 times with a 100 ms wait between tries, so about 30 seconds without a
        // new page count ends in error 5644 with state 4.
        while (count < 300) {//打印指令等待时间分配
            // The reply is checked first for an error header and only otherwise for a status
            // header carrying the page counter.
            byte[] receiveData = DataSend.printWaitPageNumber(outputStream, inputStream);
            if (receiveData == null) {
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            } else if (printState.get() == 2 || printState.get() == 3) {
                return false;
            } else {
                //先判断是否有报错信息
                int errHeadIndex = getByteIndexOf(receiveData, Command.PRINTER_STATUS_ERROR_HEAD);
                if (errHeadIndex != -1) {
                    if (receiveData[errHeadIndex] == 85 && receiveData[errHeadIndex + 1] == 85 && receiveData[errHeadIndex + 2] == -37) {
                        printState.set(4);
                        if (errHeadIndex + 4 < receiveData.length) {

                            // Three device error codes are remapped before shifting, so 0x0A
                            // becomes 0x14 and the thrown code is 0x14 << 8 = 5120.
                            switch (receiveData[errHeadIndex + 4]) {
                                case 0x0A:
                                    receiveData[errHeadIndex + 4] = 0x14;
                                    break;
                                case 0x0E:
                                    receiveData[errHeadIndex + 4] = 0x0D;
                                    break;
                                case 0x0F:
                                    receiveData[errHeadIndex + 4] = 0x0C;
                                    break;
                            }
                            isWaitProgress = false;
                            throw new JCPrinter.PrinterException(receiveData[errHeadIndex + 4] << 8);
                        } else {
                            isWaitProgress = false;
                            throw new JCPrinter.PrinterException(5644);
                        }
                    }
                } else {
                    int recvHeadIndex = getByteIndexOf(receiveData, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD);
                    if (recvHeadIndex != -1) {
                        if (receiveData[recvHeadIndex] == 85 && receiveData[recvHeadIndex + 1] == 85 && receiveData[recvHeadIndex + 2] == -77 && receiveData.length >= recvHeadIndex + 6) {
                            // The two pre-increments read the bytes at header offsets 4 and 5 as a
                            // big-endian counter; for example, bytes 0x01 and 0x02 give 258.
                            int jsPos = (receiveData[++recvHeadIndex + 3] << 8) + ByteUtil.byte2int(receiveData[++recvHeadIndex + 3]);
                            if (jsPos != lastPage) {
                                PrintLog.info(TAG, "waitProgress", "page:" + jsPos + "   lastPage:" + lastPage);
                                //获取每个标签的出页数
                                int perPagePrintNum = jsPos - lastPage;

                                lastPage = jsPos;
                                for (int i = 0; i < perPagePrintNum; i++) {
                                    printedQuantity += 1;
                                    pagePrintTask.decrease();
                                    OnPrintProgress onPrintProgress = new OnPrintProgress(pagePrintTask.getPageIndex(), pagePrintTask.getQuantityProgress());
                                    // Each callback reports the printed height of the page
                                    // converted to millimetres, not the whole page height.
                                    onPrintProgress.ribbonUsed = pix2mm((double) this.dataHeight);
                                    callbackProgress(onPrintProgress);
                                }
                                if (pagePrintTask.isFinish()) {
                                    isWaitProgress = false;//当前标签的进度监听完成了
                                }
                                try {
                                    printLock.wait(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        }
                    }
                }
            }
            try {
                // The wait needs the printLock monitor held by printPage and releases it for 100
                // ms, which is what lets pause and cancelJob enter their synchronized blocks while
                // a page is printing.
                printLock.wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
        }
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
    }

    @Override
    public void startJob(GlobalCallback callback, InputStream is, OutputStream os) {
        // Clears the printed count so each new job starts reporting from zero.
        super.startJob(callback, is, os);
        this.printedQuantity = 0;
    }

    @Override
    public boolean cancelJob(OutputStream os, InputStream is) {
        PrintLog.debug(TAG, "cancelJob", " begin");
        isUploadExce = true;
        synchronized (printLock) {
            // After a pause (state 2 or 6) the cancel instruction and the end job were already
            // sent, so only the end-job check is repeated and the heartbeat is left unchanged.
            if (printState.get() == 2 || printState.get() == 6) { // 防止重复发送结束任务
                DataCheck.checkEndJob(15, os, is);
                return true;
            }
        }
        synchronized (printLock) {
            // The cancel instruction is sent only while a page is being polled; in every case the
            // job is then ended and the state set to 3.
            if (printState.get() == 1 && isWaitProgress) {
                DataSend.cancelPrintInstructionSend(os, is);
                try {
                    printLock.wait(10);
                    printState.set(3);
                } catch (Exception e) {
                }
            }
            sendEndJob();
            printState.set(3);
        }
        //解除心跳绑定
        HeartBeatConstant.getInstance().setBeat(true);
        PrintLog.debug(TAG, "cancelJob", " end");
        return true;
    }

    @Override
    public boolean cancelPrint() {
        //取消打印（命令）
        boolean isSuccess = false;
        try {
            int state = DataSend.cancelPrintInstructionSend(outputStream, inputStream);
            if (state == 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public PageData generatePrintData(byte[] bitmapData,int width,int height,
        boolean paddingEveryLine, boolean newPageData) {
        // Delegates to BitmapUtil with the 672-dot width limit; the padding and new-page flags
        // pass through unchanged.
        return BitmapUtil.generatePageData(bitmapData, width, height, 200,
            getPointLimit(), paddingEveryLine, newPageData);
    }

    @Override
    public int[] getImageCropData(int rotate, int canvasWidth, double width, double height) {
        // Trimming is split across both sides, so the same value is returned at indices 1 and 3
        // and index 0 and 2 stay 0; a negative trimming is clamped to 0.
        int widthTrimming = BitmapFileUtils.getTrimming(canvasWidth, (int) width, (int) height,
                BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if (widthTrimming <= 0) widthTrimming = 0;
        return new int[]{0, widthTrimming, 0, widthTrimming};
    }

    public double pix2mm(double px) {
        // Divides by 11.81 dots per millimetre and rounds up to two decimals; for example, 100 px
        // gives 8.4674… and then 8.47.
        BigDecimal b = new BigDecimal(px / 11.81);
        return b.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
    }

    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    @Override
    public float getPrinterMultiple() {
        return 11.81f;
    }

    @Override
    public void printPage() {
        isUploadExce = false;
        isWaitProgress = false;
        DataProcess.setIgnoredErrors(new byte[0]);
        //绑定心跳轮询
        HeartBeatConstant.getInstance().setBeat(false);

        final PageData src = pageData;
        byte[] data = src.imgData;
        dataBlankMarginTop = BitmapUtil.getHeadBlankLine(data, src.pageWidth);
        dataBlankMarginEnd = BitmapUtil.getTailBlankLine(data, src.pageWidth);
        dataHeight = src.pageHeight - dataBlankMarginTop - dataBlankMarginEnd;

        final PageData pageData;
        // A tail blank run equal to the page height means the bitmap has no printed rows; a 60-row
        // blank page with top margin 30 is substituted so that something is still fed.
        if (src.pageHeight == dataBlankMarginEnd) {
            List<List<List<Byte>>> blocks = new ArrayList<>();
            dataHeight = 60;
            List<List<Byte>> block = new ArrayList<>();
            List<Byte> lineData = BitmapUtil.generateBlankLineData(dataHeight, (byte) 0x00, (byte) 0x00);
            block.add(lineData);
            blocks.add(block);
            pageData = BitmapUtil.getPageData(blocks);
            pageData.pageHeight = 60;
            pageData.pageWidth = 30;
            dataBlankMarginTop = 30;
        } else {
            pageData = generatePrintData(src.imgData, src.pageWidth, src.pageHeight, true, true);
        }

        // Rejects margins beyond the page or an empty printed area with 6145; in the blank-page
        // case a source shorter than 30 rows fails here through the forced top margin.
        if (dataBlankMarginTop > src.pageHeight ||
                dataBlankMarginEnd > src.pageHeight ||
                dataHeight <= 0) {
            throw new JCPrinter.PrinterException(6145);
        }

        //检查打印份数
        if (this.mTotalQuantityOfPrints <= 0)
            throw new JCPrinter.PrinterException(24737);

        try {
            synchronized (printLock) {
                PrintLog.debug(P1NewPrintTask.class.getSimpleName(),
                    "printPage", "sendPageStart Queue :" + printState);

                // Job start and copy count are sent only from state 0; sendPrintTimes moves the
                // state to 1, so later pages of the same job skip straight to page sending.
                if (printState.get() == 0) {
                    sendPrintStart();
                    sendPrintTimes(printedQuantity, this.mTotalQuantityOfPrints);
                }
                if (printState.get() == 1) {
                    // The order of page start, top margin, size, copies, bitmap and end page
                    // follows the page protocol sequence, and each step throws on a non-zero
                    // device status.
                    sendPageStart();
                    sendMarginTop(this.dataBlankMarginTop);

                    this.sendPageSize(pageData);
                    // Copies still left for this page come from the page task, which waitProgress
                    // decrements.
                    this.sendPageTimes(pagePrintTask.remain);
                    this.sendPrintData(pageData);
                    this.sendEndPage();
                    try {
                        isWaitProgress = true;
                        printLock.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //开启等待打印进度状态接口！！！！
                    waitProgressResponse();

                } else {
                    // The log line takes its tag from B32NewPrintTask, although the code is in
                    // this class.
                    PrintLog.error(B32NewPrintTask.class.getSimpleName(),
                        "printPage", "failed to send page data cause of wrong state:" + printState.get());
                }
            }
        } catch (JCPrinter.PrinterException e) {
            printState.set(4);
            handleException(e);
        }
    }

    @Override
    public void setMargin(int rotate, JSONObject params, double width, double height) throws JSONException {
        // Margins arrive in millimetres and are replaced in place by dot values; indices 0 and 2
        // are checked against height and indices 1 and 3 against width.
        if (params.has("margin")) {
            JSONArray margin = params.getJSONArray("margin");
            if (margin.length() != 4) {
                throw new JCPrinter.PrinterException(5376);
            }
            for (int i = 0; i < margin.length(); i++) {
                if (margin.getDouble(i) < 0) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }
            // Trimming is computed from the unrotated width and height, before the 90/270 swap
            // below.
            int widthTrimming = BitmapFileUtils.getTrimming(rotate, mm2Pix(width), mm2Pix(height),
                    BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
            if (rotate == 90 || rotate == 270) {
                double h = width;
                width = height;
                height = h;
            }
            // Margins that together reach or exceed the label size in either direction are
            // rejected with 5376.
            if (height <= (margin.getDouble(0) + margin.getDouble(2)) || width <= (margin.getDouble(1) + margin.getDouble(3))) {
                throw new JCPrinter.PrinterException(5376);
            }
            if (widthTrimming <= 0) {
                for (int i = 0; i < margin.length(); i++) {
                    double item = margin.getDouble(i);
                    // Each margin has a floor of 1.5 mm, which mm2Pix turns into 18 dots.
                    if (item < 1.5) {
                        item = 1.5f;
                    }
                    margin.put(i, mm2Pix(item));
                }
            } else {
                // With trimming, the side margins must also clear the trimmed edge plus 18 dots;
                // for example, trimming 20 and a 1 mm margin give max(12, 38) = 38.
                margin.put(0, mm2Pix(Math.max(margin.getDouble(0), 1.5f)))
                    .put(1, Math.max(mm2Pix(margin.getDouble(1)), widthTrimming + 18))
                    .put(2, mm2Pix(Math.max(margin.getDouble(2), 1.5f)))
                    .put(3, Math.max(mm2Pix(margin.getDouble(3)), widthTrimming + 18));
            }
        } else {
            // Without a margin key, all four sides default to 18 dots.
            JSONArray margin = new JSONArray();
            int defaultMargin = mm2Pix(1.5f);
            margin.put(defaultMargin).put(defaultMargin).put(defaultMargin).put(defaultMargin);
            params.put("margin", margin);
        }
    }

    // 打印次数
    public void sendPrintTimes(int times, int totalQuantityOfPrints) {
        // Already in state 1 means the count was sent for this job; on success this is the call
        // that sets state 1.
        if (printState.get() == 1) {
            return;
        }
        int state = DataSend.printPageNumberInstructionSend(times, totalQuantityOfPrints, outputStream, inputStream, printCallback);
        if (state != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(state);
        }
        printState.set(1);
    }

    // 打印开始
    @Override
    public void sendPrintStart() {
        if (printState.get() == 1) {
            return;
        }
        // A failed start throws 2306 without setting state 4 here; printPage's catch sets it.
        int state = DataSend.printStartInstructionSend(outputStream, inputStream);
        if (state != 0) throw new JCPrinter.PrinterException(2306);
    }

    // 每页开始之前，发送上边距
    public void sendMarginTop(int top) {
        int state = DataSend.printMarginTopInstructionSend(top, outputStream, inputStream, printCallback);
        if (state != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(state);
        }
    }

    // 页码数量
    public void sendPageTimes(int times) {
        int state = DataSend.printTimesInstructionSend(times, outputStream, inputStream, printCallback);
        if (state != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(state);
        }
    }

    @Override
    public void sendPageSize(PageData pageData) {
        // The size is sent with the printed height, not the full page height, because the head
        // blank rows go separately as the top margin.
        int state = DataSend.sendPageSize(dataHeight, pageData.pageWidth, outputStream, inputStream, printCallback);
        if (state != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(state);
        }
    }

    // 发送位图数据
    @Override
    public void sendPrintData(PageData pageData) {
        // A check is sent after each block only while at least one full block of rows remains, so
        // a final partial block is sent without a check; the check index counts up from 1.
        int data_remain = this.dataHeight;
        int index = 1;
        for (PageData.BlockData block : pageData.blocks) {
            for (PageData.LineData line : block.lines) {
                this.sendLineData(line);
            }

            if (data_remain >= IxlebexPrinterTask.BLOCK_LINE_COUNT) {
                // send block check
                boolean newBlock = (printState.get()== 0);
                boolean checkBlock = DataCheck.printCheckData200(outputStream, inputStream, index++, newBlock);
                data_remain -= IxlebexPrinterTask.BLOCK_LINE_COUNT;
                if (!checkBlock) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(1539);
                }
            }
        }
    }

    @Override
    public void sendEndPage() {
        // A non-zero end-page status throws 5638.
        int endPageData = DataCheck.checkEndPage(20, outputStream, inputStream, printCallback);
        PrintLog.info(IxlebexPrinterTask.class.getCanonicalName(), "sendEndPage", "receive response");
        if (endPageData != 0)
            throw new JCPrinter.PrinterException(5638);
    }

    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        this.mTotalQuantityOfPrints = totalQuantityOfPrints;
    }

    @Override
    public int mm2Pix(double mm) {
        // Converts at 11.81 dots per mm and rounds up any fractional part; for example, 1.5 mm
        // gives 17.715 and then 18, and 1 mm gives 11.81 and then 12.
        double float_val = 11.81 * mm;
        int int_val = (int)float_val;
        if(float_val - Math.floor(float_val) >= 1e-10) int_val++;
        return (int_val);
    }

    @Override
    public HashSet<Integer> getIgnoredErrorCode() {
        // Returns a new empty set on each call.
        return new HashSet<>();
    }

    @Override
    public void pause(InputStream is, OutputStream os) {
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "begin, state:" + printState.get());
        // After an error (state 4) pause only ends the job, marks state 2, restores the heartbeat
        // and reports the pause.
        if (printState.get() == 4) {
            synchronized (printLock) {
                try {
                    printState.set(2);
                    DataCheck.checkEndJob(15, os, is);
                } catch (Exception e) {
                }
            }
            //解除心跳绑定
            HeartBeatConstant.getInstance().setBeat(true);
            printCallback.sdkCallback(new OnPrintPause(true));
            return;
        }
        synchronized (printLock) {
            if (printState.get() == 1) {
                // Setting isUploadExce first makes the polling thread swallow the errors caused by
                // the cancel and end-job commands below.
                isUploadExce = true;
                if (isWaitProgress) {
                    try {
                        DataSend.cancelPrintInstructionSend(os, is);
                    }catch (Exception e){
                        PrintLog.info(TAG, "pause", "取消异常cancel");
                        // Error 0x0500 from cancel or end job goes to handleException and returns
                        // early, so the heartbeat is not restored and no pause callback is sent.
                        if (e instanceof JCPrinter.PrinterException && ((JCPrinter.PrinterException) e).errorCode == 0x0500){
                            handleException((JCPrinter.PrinterException) e);
                            return;
                        }
                    }
                    try {
                        printLock.wait(10);
                    } catch (Exception e) {
                    }
                    try {
                        printState.set(2);
                        sendEndJob();
                        printState.set(6);
                    }catch (Exception e){
                        PrintLog.info(TAG, "pause", "取消异常EndJob");
                        if (e instanceof JCPrinter.PrinterException && ((JCPrinter.PrinterException) e).errorCode == 0x0500){
                            handleException((JCPrinter.PrinterException) e);
                            return;
                        }
                    }
                } else {
                    // Before page polling starts, no cancel instruction is sent; the job is just
                    // ended.
                    try {
                        PrintLog.debug(TAG, "pause", "未等页码时点暂停直接发总结束");
                        printState.set(2);
                        DataCheck.checkEndJob(15, os, is);
                    } catch (Exception e) {
                    }
                }
            }
            // State 6 is set whatever the state was on entry, which cancelJob later treats as
            // already paused.
            printState.set(6);
        }
        //解除心跳绑定
        HeartBeatConstant.getInstance().setBeat(true);
        printCallback.sdkCallback(new OnPrintPause(true));
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "end, state:" + printState.get());
    }
}
