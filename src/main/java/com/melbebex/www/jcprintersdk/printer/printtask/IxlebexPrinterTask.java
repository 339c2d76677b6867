/*
 * Abstract base for a print job that speaks a request/response protocol with a label printer over
 * the stored input and output streams. startJob stores the streams and callback, turns the
 * heartbeat off and sets the state to idle. commitData then runs printPage, which sends
 * print-start once, then for each copy sends page-start, page height, the line data with a check
 * every BLOCK_LINE_COUNT lines, and page-end, posting progress to the main thread. pause,
 * cancelJob and endJob send end-of-job, switch the shared printState, and turn the heartbeat back
 * on. printPage and pause/cancelJob take turns on printLock. generatePageData turns a
 * 4-byte-per-pixel image into a cropped one-byte black/white mask, using crop, width-limit and
 * scale values each subclass supplies.
 */
package com.melbebex.www.jcprintersdk.printer.printtask;

import android.os.Handler;
import android.os.Looper;

import com.melbebex.www.jcprintersdk.bean.ImageParam;
import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.bean.OnPrintResume;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IxlebexPrinterTask implements PrintTask {
    /**
     * Lines counted per checked block in sendPrintData; static and non-final, so changing it
     * affects every task instance.
     */
    protected static int BLOCK_LINE_COUNT = 200;
    private static final String TAG = "IxlebexPrinterTask";
    protected int quantity = 0;
    protected GlobalCallback printCallback;
    /**
     * Bound to the main looper so progress callbacks reach the UI thread whatever thread printPage
     * runs on.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by commitData and cleared by cancelJob; printPage copies it into a local first, so
     * clearing it mid-loop does not affect the running page loop.
     */
    protected PagePrintTask pagePrintTask;
    protected int paperType = -1;
    protected int pageIndex = 1;
    /**
     * The same PageData object is sent again for every copy in printPage's loop.
     */
    protected PageData pageData;
    //打印状态: 0 空闲, 1 开始, 2 暂停中, 3 取消, 4 失败, 6 已暂停
    public AtomicInteger printState = new AtomicInteger();
    protected int maxTimeoutCount = 200;
    /**
     * Guards the page loop in printPage against pause and cancelJob; printPage's wait(10) releases
     * it between pages so those calls can get in.
     */
    protected final Object printLock = new Object();
    protected StringBuffer stringBuffer;
    protected boolean isBackground = false;
    /**
     * Filled by startJob; endJob only fills these when they are still null.
     */
    public InputStream inputStream;
    public OutputStream outputStream;

    public void callbackProgress(final OnPrintProgress printProgress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // printCallback is read when the runnable runs on the main thread, not when it is
                // posted.
                printCallback.sdkCallback(printProgress);
            }
        });
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream) {
        // The stream arguments are ignored; the fields set by startJob are used.
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "cancelJob", "call method");
        pagePrintTask = null;
        synchronized (printLock) {
            // Already paused: end-of-job was sent by pause, so return without sending it again and
            // leave the state at 6.
            if (printState.get() == 6) {
                return true;
            }
            // Holding printLock makes this wait until printPage finishes its current page or is
            // inside wait(10).
            sendEndJob();
        }
        // State 3 makes printPage's loop exit and makes handleException drop later errors; true is
        // returned whatever sendEndJob reported.
        printState.set(3);
        HeartBeatConstant.getInstance().setBeat(true);
        return true;
    }

    public boolean cancelPrint() {
        // Sends end-of-job without taking printLock or changing printState, and reports true
        // regardless of the reply.
        sendEndJob();
        return true;
    }

    @Override
    public synchronized void commitData(PagePrintTask printTask, String contentUrl, String printType) {
        // Synchronized on this, not on printLock. Only idle, started or 5 are accepted; a paused
        // (6) or failed (4) task drops the page silently until endJob or resume resets the state
        // to 0.
        int state = this.printState.get();
        if (state != 0 &&
                state != 1 &&
                state != 5) {
            return;
        }
        pagePrintTask = printTask;
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "commitData", "task is " + printTask.toString());

        pageData = (PageData) printTask.pageData;
        try {
            printPage();
        } catch (Exception exception) {
            // PrinterException is already handled inside printPage, so only other runtime failures
            // arrive here, and they are printed rather than rethrown.
            exception.printStackTrace();
        }
    }

    /**
     * 结束当前的打印任务
     *
     * @return 是否结束打印任务成功
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream) {
        try {
            if (this.outputStream == null) {
                this.outputStream = outputStream;
            }
            if (this.inputStream == null) {
                this.inputStream = inputStream;
            }
            int oldState = printState.get();
            // States 6 and 3 already sent end-of-job in pause or cancelJob, so it is not sent
            // twice.
            if (oldState != 6 && oldState != 3) {
                //非暂停状态
                sendEndJob();
            }
            //等待设置为IDLE状态，保持可以继续打印
            printState.set(0);
        } catch (JCPrinter.PrinterException e) {
            // The state is not reset here because printState.set(0) was skipped; it keeps its old
            // value.
            handleException(e);
            return false;
        } finally {
            //打印任务完成后，恢复心跳检测
            HeartBeatConstant.getInstance().setBeat(true);
        }
        return true;
    }


    @Override
    public Object generatePageData(int pageIndex, byte[] rgbData, int width, int height, int rgbTopOffset, int rgbLeftOffset, int regionHeight, int regionWidth, int direction) {
        // Input needs 4 bytes per pixel; only bytes 1 to 3 of each pixel are read, and byte 0 is
        // skipped.
        if (rgbData.length < width * 4 * height) {
            throw new JCPrinter.PrinterException(6656);
        }
        // Four crop amounts, used below as [top, left, bottom, right].
        int[] clipOffset = getImageCropData(pageIndex, 0, width, height);
        //crop rgbData and pageData
        ByteBuffer dest = ByteBuffer.allocate((width - clipOffset[1] - clipOffset[3]) * (height - clipOffset[0] - clipOffset[2]));
        // 偏移量设置超过图像宽，或者高，分别抛出异常
        if (rgbLeftOffset + regionWidth > width || rgbTopOffset + regionHeight > height
                || rgbTopOffset < 0 || rgbLeftOffset < 0 || regionHeight < 0 || regionWidth < 0) {
            throw new JCPrinter.PrinterException(5376);
        }
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                //过滤多余部分
                if (clipOffset[1] <= j && j < width - clipOffset[3] && clipOffset[0] <= i && i < height - clipOffset[2]) {
                    int currentOffsetIndex = (i * width + j) * 4;
                    //设置偏移量
                    boolean isOffsetArea;
                    // A pixel keeps its colour only if its column is from rgbLeftOffset+left up to
                    // width-right-regionWidth (exclusive), with rows handled the same way. E.g.
                    // width 400, crop left/right 8, rgbLeftOffset 10, regionWidth 20 keep columns
                    // 18 to 371, and columns 8 to 17 and 372 to 391 become white.
                    isOffsetArea = !((rgbLeftOffset + clipOffset[1] <= j) && (j < width - clipOffset[3] - regionWidth) && (rgbTopOffset + clipOffset[0] <= i) && (i < height - clipOffset[2] - regionHeight));
                    //过滤偏移部分
                    if (isOffsetArea) {
                        // 0xff is white in the mask; 0x00 marks a dot to print.
                        dest.put((byte) 0xff);
                        continue;
                    }

                    //RGB 任一分量非白即为打印点，读取失败按白色处理
                    int a = 0xff;
                    try {
                        int r = rgbData[currentOffsetIndex + 1] & 0xff;
                        int g = rgbData[currentOffsetIndex + 2] & 0xff;
                        int b = rgbData[currentOffsetIndex + 3] & 0xff;
                        if (r != 0xff || g != 0xff || b != 0xff) {
                            a = 0x00;
                        } else {
                            a = 0xff;
                        }
                    } catch (Exception e) {

                    }
                    dest.put((byte) a);
                }
            }
        }

        ImageParam imageParam = new ImageParam();
        imageParam.width = width - clipOffset[1] - clipOffset[3];
        imageParam.height = height - clipOffset[0] - clipOffset[2];
        imageParam.data = dest.array();
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "generatePageData", "pageHeight is " + imageParam.height);
        // The width limit and the empty-size check apply to the cropped size, after the mask is
        // already built.
        if (imageParam.width > getPointLimit()) {
            throw new JCPrinter.PrinterException(6147);
        }
        if (imageParam.width <= 0 || imageParam.height <= 0) {
            throw new JCPrinter.PrinterException(6147);
        }
        // Built from the cropped mask without reversing and with mirroring on.
        PageData tempPageData = generatePrintData(imageParam.data, imageParam.width, imageParam.height, false, true);

        // Divides by the scale mm2Pix multiplies by, e.g. 400 dots at a multiple of 8 gives 50.
        tempPageData.canvasWidth = width / getPrinterMultiple();
        tempPageData.canvasHeight = height / getPrinterMultiple();
        tempPageData.pageHeight = imageParam.height;
        tempPageData.pageWidth = imageParam.width;
        tempPageData.imgData = imageParam.data;
        tempPageData.rotation = 0;
        return tempPageData;
    }

    public PageData generatePrintData(byte[] imageData, int width, int height, boolean reverse, boolean mirror) {
        return BitmapUtil.generatePageData(imageData, width, height, 200, getPointLimit(), reverse, mirror);
    }

    /**
     * Returns the first index of sub within main between start and end (exclusive), with end
     * clamped to main.length, or -1. E.g. main {1,2,3,2,3}, sub {2,3}, range 0 to 5 gives 1.
     */
    public int getByteIndexOf(byte[] main, byte[] sub, int start, int end) {
        if (main == null || sub == null ||
                main.length == 0 || sub.length == 0) {
            return -1;
        }
        if (end > main.length) {
            end = main.length;
        }
        for (int i = start; i < end; i++) {
            if (main[i] == sub[0]) {
                // Once sub no longer fits before end, no later position can fit either, so the
                // search stops here.
                if (sub.length + i > end) {
                    return -1;
                }
                int j;
                for (j = 1; j < sub.length && main[i + j] == sub[j]; j++) ;
                if (j == sub.length) {
                    return i;
                }
            }
        }
        return -1;

    }

    /**
     * 子类可通过此方法设置，忽略的错误码，默认状态返回无忽略
     */
    public HashSet<Integer> getIgnoredErrorCode() {
        // A new empty set on each call; handleException checks each error code against it.
        return new HashSet<>();
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }


    @Override
    public PagePrintTask getPagePrintTask() {
        return pagePrintTask;
    }



    public void handleException(JCPrinter.PrinterException ex) {
        // The exception is always logged, but it reaches the callback only when there is a
        // callback, the task is not cancelled, and the code is not ignored.
        PrintLog.logException(IxlebexPrinterTask.class.getSimpleName(), "handleException", ex);
        if (printCallback == null || isInCancelJob()) {
            return;
        }
        if (getIgnoredErrorCode().contains(ex.errorCode)) {
            return;
        }
        OnPrintError printError = new OnPrintError();
        printError.errorCode = ex.errorCode;
        PrintLog.info(TAG, "handleException", "打印异常" + printError.errorCode);
        // Delivered on the calling thread, unlike progress, which goes through mainHandler.
        printCallback.sdkCallback(printError);
    }


    public boolean hasHeartbeat() {
        // printPage turns the heartbeat off only when this returns true.
        return true;
    }

    public boolean isInCancelJob() {
        return printState.get() == 3;
    }

    @Override
    public int mm2Pix(double mm) {
        // Rounds up any fraction of at least 1e-10, e.g. 2.55 mm × 8 ≈ 20.4 gives 21, while 2.5 ×
        // 8 = 20.0 stays 20. Smaller fractions from floating-point error are dropped.
        double val = mm * getPrinterMultiple();
        if ((val - Math.floor(val)) >= 1e-10) {
            return (int) ((int) val + 1);
        } else {
            return (int) val;
        }
    }


    public boolean needWaitAfterEndJob() {
        return false;
    }

    /**
     * 暂停当前打印任务
     */
    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        // The stream arguments are ignored. Taking printLock waits for printPage's current page to
        // end.
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "begin, state:" + printState.get());
        synchronized (printLock) {
            // State 2 while end-of-job is being sent, then 6. printPage's loop exits on its next
            // check because the state is no longer 1, and commitData rejects pages until resume.
            printState.set(2);
            sendEndJob();
            printState.set(6);
        }
        HeartBeatConstant.getInstance().setBeat(true);
        OnPrintPause printPause = new OnPrintPause(true);
        printCallback.sdkCallback(printPause);
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "pause", "end, state:" + printState.get());
    }

    /**
     * 打印实际页数据
     */
    public void printPage() {
        // A local copy, so cancelJob nulling the field does not affect this loop.
        PagePrintTask ptt = pagePrintTask;
        try {
            DataProcess.setIgnoredErrors(new byte[]{});
            if (hasHeartbeat()) {
                // The heartbeat is turned off before the state checks, so it is already off when a
                // paused or cancelled task returns early.
                HeartBeatConstant.getInstance().setBeat(false);
            }
            synchronized (printLock) {
                PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "printPage", "begin state:" + printState.get());
                if (printState.get() == 2 || printState.get() == 3) {
                    return;
                }
                PrintLog.info(TAG, "startJob", "printPage");
                // Print-start is sent only from idle. A task that is already started (state 1)
                // goes straight to its pages.
                if (printState.get() == 0) {
                    sendPrintStart();
                }
                // One copy of the same page per pass. The loop ends when the task reports it is
                // finished or when pause, cancel or a failure moves the state off 1.
                while (true) {
                    if (ptt.isFinish() || printState.get() != 1) {
                        break;
                    }
                    PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "printPage", "send PageData begin");
                    sendPageStart();
                    sendPageSize(pageData);

                    sendPrintData(pageData);


                    sendEndPage();
                    // The task is decreased before progress is built, so the reported indexes
                    // already count this page.
                    ptt.decrease();

                    OnPrintProgress onPrintProgress = new OnPrintProgress();
                    onPrintProgress.pageIndex = ptt.getPageIndex();
                    onPrintProgress.quantityIndex = ptt.getQuantityProgress();
                    callbackProgress(onPrintProgress);
                    if (ptt.remain <= 0 && printState.get() == 2) {
                        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "startPrint", "pagePrintTask.remain is" + ptt.remain + "----print state is " + printState);
                        break;
                    }
                    try {
                        // Releases printLock for up to 10 ms so a waiting pause or cancelJob can
                        // run between pages.
                        printLock.wait(10);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored, and the loop continues with its next
                        // check.
                        Thread.currentThread().interrupt();
                    }
                    PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "printPage", "send PageData end, state:" + printState.get());
                }
            }
        } catch (JCPrinter.PrinterException printerException) {
            // Failed state makes commitData refuse further pages until endJob or resume sets the
            // state to 0.
            printState.set(4);
            handleException(printerException);
        }
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "printPage", "end state:" + printState);
    }

    /**
     * 恢复打印任务
     */
    @Override
    public void resume(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "resume", "begin");
        // Only resets the state to idle and notifies. Nothing is sent to the printer; the next
        // commitData sends print-start again because the state is 0.
        printState.set(0);
        if (printCallback != null) {
            printCallback.sdkCallback(new OnPrintResume(true));
        }
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "resume", "end " + printState);
    }


    /**
     * 标志任务结束
     */
    public boolean sendEndJob() {
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "sendEndJob",  "begin");
        try {
            // 0 means the printer confirmed end-of-job.
            if (DataCheck.checkEndJob(15, outputStream, inputStream) == 0) {
                return true;
            }
            if (printCallback != null) {
                // On any other reply the error goes to the callback on the calling thread and
                // false is returned; cancelJob, pause and endJob do not look at the result.
                OnPrintError printError = new OnPrintError();
                printError.errorCode = 5632;
                printError.printState = 3;
                printCallback.sdkCallback(printError);
            }
        } finally {
            PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "sendEndJob",  "end");
        }
        return false;
    }

    public void sendEndPage() {
        int retCode = DataCheck.checkEndPage(15, outputStream, inputStream, printCallback);
        PrintLog.info(IxlebexPrinterTask.class.getSimpleName(), "sendEndPage", "receive response");
        if (retCode != 0) {
            // Thrown to printPage, which sets the failed state and reports the error.
            throw new JCPrinter.PrinterException(5638);
        }
    }


    /**
     * 发送标识行数据 Line Data 单行数据
     */
    public void sendLineData(PageData.LineData lineData) {
        try {
            DataSend.writeData(outputStream, lineData.data);
            //发送后忙等约 1 毫秒
            long startTime = System.currentTimeMillis();
            stringBuffer = new StringBuffer();
            while (System.currentTimeMillis() - startTime < 1L) {
                stringBuffer.append("1111111111");
            }
            stringBuffer = null;
        } catch (IOException e) {
            // A write failure is mapped to a printer error so printPage's catch handles it.
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * 发送页高指令
     */
    public void sendPageSize(PageData pageData) {
        // Sends the page height in lines, the same count sendPrintData uses to decide how many
        // checks to wait for.
        int retCode = DataSend.printPageHeightInstructionSend(pageData.pageHeight, outputStream, inputStream, printCallback);
        if (retCode != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }


    /**
     * 发送页开始指令
     */
    public void sendPageStart() {
        int retCode = DataSend.printPageStartInstructionSend(outputStream, inputStream, printCallback);
        if (retCode != 0) {
            // The failed state is set here, before printPage's catch sets it too.
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        }
        PrintLog.info(TAG, "sendPageStart", "页开始成功");
    }

    /**
     * 发送打印数据
     */
    public void sendPrintData(PageData pageData) {
        // Counts down from the page height by BLOCK_LINE_COUNT for each checked block, whatever
        // the block's real line count. E.g. height 450 over three blocks: checks after blocks 1
        // and 2 (450 to 250 to 50), none after block 3.
        int lineCount = pageData.pageHeight;
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "sendPrintData", "pageHeight is " + lineCount);
        int blockIndex = 1;
        for (PageData.BlockData block : pageData.blocks) {
            for (PageData.LineData line : block.lines) {
                sendLineData(line);
            }
            if (lineCount >= BLOCK_LINE_COUNT) {
                // Block indexes start at 1. Inside printPage's loop the state is 1, so the last
                // argument is false there.
                boolean checkResult = DataCheck.printCheckData200(outputStream, inputStream,
                        blockIndex++, printState.get() == 0);
                lineCount -= BLOCK_LINE_COUNT;
                if (!checkResult) {
                    throw new JCPrinter.PrinterException(1539);
                }
            }
        }
    }

    public void sendPrintStart() {
        // Skips the command when already started; on success the state always ends at 1.
        if (printState.get() != 1) {
            int retCode = DataSend.printStartInstructionSend(outputStream, inputStream);
            if (retCode != 0) {
                printState.set(4);
                throw new JCPrinter.PrinterException(2306);
            }
        }
        PrintLog.info(TAG, "startJob", "设置为PRINT_STATE_START");
        printState.set(1);
    }

    /**
     * 设置页打印数量
     */
    public void sendPrintTimes(int times) {
        int retCode = DataSend.printTimesInstructionSend(times, outputStream, inputStream, printCallback);
        if (retCode != 0) {
            // -1 maps to a fixed communication error code; any other nonzero reply is thrown as
            // the error code itself.
            if (retCode == -1) {//通信错误
                throw new JCPrinter.PrinterException(5632);
            }
            throw new JCPrinter.PrinterException(retCode);
        }
    }

    public void setIsBackground(boolean isBackground) {
        // Only stored here.
        this.isBackground = isBackground;
    }

    /**
     * Returns the four crop amounts in the order [top, left, bottom, right] that generatePageData
     * uses; it calls this with min 0.
     */
    public abstract int[] getImageCropData(int index, int min, double width, double height);

    /**
     * Widest allowed cropped width in dots; also passed to BitmapUtil.
     */
    public abstract int getPointLimit();

    /**
     * The factor mm2Pix multiplies millimetres by and generatePageData divides the canvas size by.
     */
    public abstract float getPrinterMultiple();




    /**
     * 设置打印边距
     */
    public void setMargin(int orientation, int marginLeft, int marginTop, int marginRight, int marginBottom, int width, int height) throws JSONException {
        // Validation only: nothing is stored or changed. Any failure throws the same parameter
        // error.
        if (marginLeft < 0 || marginTop < 0 || marginRight < 0 || marginBottom < 0) {
            throw new JCPrinter.PrinterException(5376);
        }
        // For 0 and 180 the sides are swapped, e.g. width 300 and height 200 at orientation 0
        // become width 200, so left 120 + right 90 = 210 is rejected.
        if (orientation != 90 && orientation != 270) {
            int temp = height;
            height = width;
            width = temp;
        }
        //设置的值要小于图像宽度
        if (width <= marginLeft + marginRight || height <= marginTop + marginBottom) {
            throw new JCPrinter.PrinterException(5376);
        }
    }

    public void setMargin(int orientation, JSONObject contentData, double labelWidth, double labelHeight) throws JSONException {

        if (contentData.has("margin")) {
            // Expects [left, top, right, bottom] in millimetres. Indexes 0 and 2 are checked
            // against the width and 1 and 3 against the height, after the same orientation swap as
            // above.
            JSONArray margin = contentData.getJSONArray("margin");
            if (margin.length() != 4) {
                throw new JCPrinter.PrinterException(5376);
            }
            for (int i = 0; i < margin.length(); i++) {
                if (margin.getDouble(i) < 0) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }
            if (orientation != 90 && orientation != 270) {
                double temp = labelWidth;
                labelWidth = labelHeight;
                labelHeight = temp;
            }
            //设置的值要小于图像宽度
            if (labelWidth <= margin.getDouble(0) + margin.getDouble(2)
                    || labelHeight <= margin.getDouble(1) + margin.getDouble(3)) {
                throw new JCPrinter.PrinterException(5376);
            }
            for (int i = 0; i < margin.length(); i++) {
                // The array stored in contentData is overwritten in place with pixel values, e.g.
                // [1.5,0,1.5,0] at a multiple of 8 becomes [12,0,12,0].
                margin.put(i, mm2Pix(margin.getDouble(i)));
            }
            return;
        }
        JSONArray margin = new JSONArray();
        // A missing margin becomes four zeros, which need no conversion.
        margin.put(0).put(0).put(0).put(0);
        contentData.put("margin", margin);
    }



    /**
     * 开始打印任务
     *
     * @param printCallback 打印callback
     */
    @Override
    public void startJob(GlobalCallback printCallback, InputStream inputStream, OutputStream outputStream) {
        // No command is sent here; print-start is sent by printPage on the first commitData,
        // because the state is set to idle.
        pageIndex = 1;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.printCallback = printCallback;
        PrintLog.info(TAG, "startJob", "inputStream:" + inputStream + "  this:" + this);
        try {
            HeartBeatConstant.getInstance().setBeat(false);
            printState.set(0);
            PrintLog.info(TAG, "startJob", "设置为PRINT_STATE_IDLE");
        } catch (JCPrinter.PrinterException ex) {
            handleException(ex);
            return;
        }
        return;
    }

}
