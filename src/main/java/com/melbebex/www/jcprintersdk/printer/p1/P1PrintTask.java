/*
 * Runs a label print job over the device's input and output streams, reusing the B32PrintTask base
 * and overriding its page, margin and progress steps. printPage finds the blank rows at the head
 * and tail of the page bitmap and rebuilds the page into blocks. It then queues start, page and
 * progress steps on the shared stepQueue and drains that queue on the calling thread; waitProgress
 * keeps re-queuing itself until the page task is finished. pause and cancelJob either act at once
 * or add their own step, which the drain loop then runs between the other steps. The steps share
 * printState and stateLock with the base class, and most command helpers set state 4 before
 * throwing a PrinterException. The heartbeat is stopped when a page starts and turned back on by
 * end, pause and cancel.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.b32.B32PrintTask;
import com.melbebex.www.jcprintersdk.printer.printtask.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P1PrintTask extends B32PrintTask {

    private static final String TAG = "P1PrintTask";
    /**
     * 200检查
     */
    private static final int CHECK_FOR_200 = 200;
    /**
     * Widest page in printer dots; getPointLimit returns it, and it is passed as the limit to page
     * building and to BitmapFileUtils.getTrimming.
     */
    private static final int MAX_LABEL_WIDTH = 664;
    private static final int MIN_MARGIN_TOP = 3;
    /**
     * Held by getInstance; volatile so the double-checked lock there publishes a fully built
     * instance.
     */
    private static volatile P1PrintTask sP1PrintTask;
    private boolean isCancelJob;

    private int dataBlankMarginTop;//数据起始空行数
    private int dataBlankMarginEnd;//数据结束空行数
    /**
     * Rows between the blank head and tail of the current page. It is sent as the page height,
     * counts down the block checks in sendPrintData and is reported as ribbon used in millimetres.
     */
    private int dataHeight;


    private int mOrientation;
    private final boolean isEndJob;

    private int printedQuantity;//已经打印的标签数
    /**
     * Total copies sent with the print-times command; printPage throws 24737 if this is zero or
     * less.
     */
    private int mTotalQuantityOfPrints;
    private Bitmap mPageBitmap;
    private int mWidth = 0;
    private int mHeight = 0;

    private final List<Bitmap> mPrintBitmaps = new ArrayList<>();

    private boolean mPrintingProcessCancelJobSuccess;
    private boolean mAllowCancel;
    int mMarginLeft;
    int mMarginTop;
    int mMarginRight;
    int mMarginBottom;

    /**
     * Starts with the end-job and cancel flags set to true; startJob resets printedQuantity and
     * the step queue for each job.
     */
    public P1PrintTask() {
        isEndJob = true;
        mPrintingProcessCancelJobSuccess = true;
        mAllowCancel = true;
    }

    /**
     * Lazily creates one shared task with double-checked locking, so every caller drives the same
     * queue and state.
     */
    public static P1PrintTask getInstance() {
        if (sP1PrintTask == null) {
            synchronized (P1PrintTask.class) {
                if (sP1PrintTask == null) {
                    sP1PrintTask = new P1PrintTask();
                }
            }
        }
        return sP1PrintTask;
    }

    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    /**
     * Blocks until the device sends bytes or the wait times out, reads everything available and
     * parses a page index from it. The highest abnormal response code from 1 to 8 found in the
     * reply is stored on the result. If no page index was found, the lowest matching code instead
     * sets state 4 and is thrown shifted left by 8, so 3 becomes 768. Returns null when the reply
     * holds neither, and an IOException sets state 4 and throws 5632.
     */
    @Override
    public PrintProgress getProgress(boolean isContinue) {
        try {
            waitPrintQuantityResponse(0, 0, isContinue);
            // Sized to what is available now, so after a timeout with no data the buffer is empty
            // and the parse gives index -1.
            byte[] buf = new byte[inputStream.available()];
            DataSend.readData(inputStream, buf);
            PrintProgress progress = getPrintProgress(buf);
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "progress is null " + (progress.quantityIndex == -1));
            for (byte i = 1; i <= 8; i++) {
                if (DataCheck.isContainData(buf, DataGenerator.generateAbnormalResponse(i)))
                    progress.exception = i;
            }
            if (progress.quantityIndex != -1) {
                return progress;
            }
            for (byte i = 1; i <= 8; i++) {
                if (DataCheck.isContainData(buf, DataGenerator.generateAbnormalResponse(i))) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(i << 8);
                }
            }

        } catch (IOException e) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5632);
        }
        PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "progress return null");
        return null;
    }

    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        this.mTotalQuantityOfPrints = totalQuantityOfPrints;
    }

    @Override
    public float getPrinterMultiple() {
        return 11.81f;
    }

    /**
     * Raises the blankWidth and imgType arguments to at least 2 mm and converts them to pixels
     * before delegating. For example, 0 or 1 becomes 2 mm, which mm2Pix turns into 24 pixels,
     * while 3 mm becomes 36.
     */
    @Override
    public Object generatePageData(int imgWidth, byte[] imgData, int imgHeight, int blankMarginTop, int blankWidth, int blankMarginBottom, int imgType, int penetrateBackValue, int dashStartPosition) {
        return super.generatePageData(imgWidth, imgData, imgHeight, blankMarginTop, mm2Pix(Math.max(blankWidth, 2)), blankMarginBottom, mm2Pix(Math.max(imgType, 2)), penetrateBackValue, dashStartPosition);
    }

    /**
     * Rebuilds raw rows into block-structured page data, capped at the point limit and passing the
     * 200 check setting.
     */
    @Override
    public PageData generatePrintData(byte[] datas, int width, int height, boolean ifProcess, boolean ifEndPcb) {
        return BitmapUtil.generatePageData(datas, width, height, CHECK_FOR_200, getPointLimit(),
                ifProcess, ifEndPcb);
    }

    /**
     * Prepares one page and runs its send steps on the caller's thread. Blank-line measurement
     * comes before validation, and the pause check comes before any step is queued. The queue is
     * FIFO, so print start always comes before page data and progress polling. A PrinterException
     * during the steps sets state 4, drops queued steps and goes to handleException instead of
     * being rethrown; the two validation errors before the try reach the caller.
     */
    @Override
    public void printPage() {
        // Clears any ignored error codes and stops the heartbeat for the duration of the job;
        // sendEndJob, pause and cancelJob turn it back on.
        DataProcess.setIgnoredErrors(new byte[0]);
        //心跳包关闭
        HeartBeatConstant.getInstance().setBeat(false);
        byte[] blankData = pageData.imgData;
        dataBlankMarginTop = BitmapUtil.getHeadBlankLine(blankData, pageData.pageWidth);
        dataBlankMarginEnd = BitmapUtil.getTailBlankLine(blankData, pageData.pageWidth);
        // Example: a 400-row page with 30 blank rows on top and 50 at the bottom gives dataHeight
        // 320.
        dataHeight = pageData.pageHeight - dataBlankMarginTop - dataBlankMarginEnd;
        // This local shadows the pageData field: this.pageData still refers to the incoming page,
        // while the local holds the page that is sent.
        PageData pageData = null;
        // When the tail blank count equals the page height, the page has no printed rows. A 60-row
        // blank block, 30 wide, is sent instead, with a top margin of 30 rows, which keeps
        // dataHeight positive for the check below.
        if (this.pageData.pageHeight == dataBlankMarginEnd) {
            List<List<List<Byte>>> blocks = new ArrayList<>();
            dataHeight = 60;
            List<List<Byte>> lines = new ArrayList<>();
            lines.add(BitmapUtil.generateBlankLineData(dataHeight, (byte) 0, (byte) 0));
            blocks.add(lines);
            pageData = BitmapUtil.getPageData(blocks);
            pageData.pageHeight = 60;
            pageData.pageWidth = 30;
            dataBlankMarginTop = 30;

        } else {
            //数据长度不为空
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "重新组装打印数据开始");
            pageData = generatePrintData(blankData, this.pageData.pageWidth, this.pageData.pageHeight, true, true);
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "重新组装打印数据结束");
        }
        try {
            Thread.sleep(10L);
        } catch (Exception localException) {
        }
        // Rejects blank counts larger than the original page height, or a page with no printed
        // rows, with 6145.
        if ((this.dataBlankMarginTop > this.pageData.pageHeight) || (this.dataBlankMarginEnd > this.pageData.pageHeight) || (this.dataHeight <= 0)) {
            throw new JCPrinter.PrinterException(6145);
        }
        if (mTotalQuantityOfPrints <= 0) {
            throw new JCPrinter.PrinterException(24737);
        }
        try {
            // If pause has already set state 2, nothing is queued or sent for this page.
            if(printState.get()==2){
                PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "开始任务之前点击了暂停");
                return;
            }
            //开始打印
            stepQueue.add(new PrintStep("print_start") {
                @Override
                public void run() {
                    PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "print_start Queue :" + printState);
                    sendPrintStart();
                    sendPrintTimes(printedQuantity, mTotalQuantityOfPrints);
                }
            });
            //打印页数--------------------需要得到前面的数据,pagePrintTask.remain
            PageData finalPageData = pageData;
            stepQueue.add(new PrintStep("print_page") {
                @Override
                public void run() {
                    PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "sendPageStart Queue :" + printState);

                    sendPageStart();
                    sendMarginTop(dataBlankMarginTop);
                    sendPageSize(finalPageData);
                    sendPageTimes(pagePrintTask.remain);
                    sendPrintData(finalPageData);
                    sendEndPage();
                }
            });

            // Queued last, so progress polling starts only after the page has been sent; it
            // re-queues itself until the page task finishes.
            stepQueue.add(new PrintStep("wait_progress") {
                @Override
                public void run() {
                    PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "wait_progress Queue :" + printState);
                    waitProgress(true);
                }
            });

            // Steps added while draining, by waitProgress, pause or cancelJob, run in this same
            // loop, so the loop ends only once no step re-queues another.
            while (!stepQueue.isEmpty()) {
                PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "printState :" + printState);
                Runnable runnable = stepQueue.poll();
                runnable.run();
            }
        } catch (JCPrinter.PrinterException e) {
            printState.set(4);
            stepQueue.clear();
            handleException(e);
        }
    }

    /**
     * Converts pixels to millimetres at 11.81 pixels per mm, rounding up to two decimals; 320
     * pixels is 27.0957 mm and becomes 27.10.
     */
    public double pix2mm(double px) {
        BigDecimal bd = new BigDecimal(px / 11.81);
        bd = bd.setScale(2, BigDecimal.ROUND_CEILING);
        return bd.doubleValue();
    }

    /**
     * Converts millimetres to pixels at 11.81 per mm and rounds any fraction up, so 2 mm (23.62)
     * gives 24 and 0 gives 0.
     */
    @Override
    public int mm2Pix(double mm) {
        double pixel = mm * 11.81;
        // A remainder under 1e-10 counts as exact, so 100 mm stays 1181 even if floating point
        // leaves a tiny excess.
        if (pixel - Math.floor(pixel) < 1e-10) {
            return (int) pixel;
        } else {
            return (int) (pixel) + 1;
        }
    }

    /**
     * Pauses the job, taking a path based on whether steps are still queued. With an empty queue
     * it acts at once. After a failure (state 4) it only ends the job. Otherwise it sends a cancel
     * instruction, polls progress once and then ends the job. With steps still queued it adds a
     * print_pause step, which the drain loop runs between steps. Each successful path leaves state
     * 2 and reports OnPrintPause(true).
     */
    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug("P1PrintTask", "pause", "finishedPrintCount:" + finishedPrintCount);
        if (stepQueue.isEmpty()) {
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "pause", "isEmpty true");
            if (printState.get() == 4) {
                sendEndJob();
                HeartBeatConstant.getInstance().setBeat(true);
                saveFinishedCount();
                stepQueue.clear();
                printState.set(2);
                if (null != printCallback) {
                    PrintLog.debug(P1PrintTask.class.getSimpleName(), "pause", "success");
                    HeartBeatConstant.getInstance().setBeat(true);
                    printCallback.sdkCallback(new OnPrintPause(true));
                }
            } else {
                // Holding stateLock makes cancelJob's paused-state check wait for this block;
                // state 2 is set before the cancel instruction is sent.
                synchronized (stateLock) {
                    printState.set(2);

                    try {
                        //发送取消打印
                        DataSend.cancelPrintInstructionSend(outputStream, inputStream);
                    } catch (Exception e) {
                        // Only error code 1280 from the cancel instruction stops the pause,
                        // through handleException and without a pause callback. Other exceptions
                        // are ignored and the pause continues.
                        if (e instanceof JCPrinter.PrinterException && (((JCPrinter.PrinterException) e).errorCode == 1280)) {
                            handleException((JCPrinter.PrinterException) e);
                            return;
                        }
                    }
                    // Skipped after a failure. With checkCancel false, the poll runs even though
                    // state is now 2, and its errors are only printed.
                    if (printState.get() != 4) {
                        try {
                            waitProgress(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sendEndJob();
                    HeartBeatConstant.getInstance().setBeat(true);
                    saveFinishedCount();
                    stepQueue.clear();
                    if (null != printCallback) {
                        PrintLog.debug(P1PrintTask.class.getSimpleName(), "pause", "success");
                        printCallback.sdkCallback(new OnPrintPause(true));
                    }
                }
            }
        } else {
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "pause", "isEmpty false");
            // If the cancel instruction is not acknowledged, the step reports OnPrintPause(false)
            // and leaves state and queue as they are, so the drain loop goes on with the next
            // queued step.
            stepQueue.add(new PrintStep("print_pause") {
                @Override
                public void run() {
                    if (cancelPrint()) {
                        if (printState.get() != 4) {
                            try {
                                waitProgress(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        synchronized (stateLock) {
                            printState.set(2);
                            sendEndJob();
                            HeartBeatConstant.getInstance().setBeat(true);
                            saveFinishedCount();
                            stepQueue.clear();
                            if (null != printCallback) {
                                PrintLog.debug(P1PrintTask.class.getSimpleName(), "pause", "success");
                                printCallback.sdkCallback(new OnPrintPause(true));
                            }
                        }
                    } else {
                        if (null != printCallback) {
                            printCallback.sdkCallback(new OnPrintPause(false));
                        }
                        PrintLog.debug(P1PrintTask.class.getSimpleName(), "pause", "fail");
                    }
                }
            });

        }
        PrintLog.debug("P1PrintTask", "pause", "finishedPrintCount:" + finishedPrintCount);
    }

    /**
     * Delegates to the base class and logs the finished count.
     */
    @Override
    public void resume(InputStream inputStream, OutputStream outputStream) {
        super.resume(inputStream, outputStream);
        PrintLog.debug("P1PrintTask", "pause", "finishedPrintCount:" + finishedPrintCount);
    }

    /**
     * Returns {0, t, 0, t}, where t is the getTrimming result for cutting on both sides against
     * the point limit, clamped to at least 0.
     */
    @Override
    public int[] getImageCropData(int imageWidth, int imageHeight, double requestWidth, double requestHeight) {
        int topAndBottomCrop = BitmapFileUtils.getTrimming(imageHeight, (int) requestWidth, (int) requestHeight,
                BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if (topAndBottomCrop <= 0) {
            topAndBottomCrop = 0;
        }
        return new int[]{0, topAndBottomCrop, 0, topAndBottomCrop};
    }

    /**
     * Sent only while state is not 1, so pages after the first in a running job skip it. A
     * non-zero reply throws 2306 without changing state; printPage's catch then sets state 4.
     */
    @Override
    public void sendPrintStart() {
        if (printState.get() != 1) {
            if (DataSend.printStartInstructionSend(outputStream, inputStream) != 0) {
                throw new JCPrinter.PrinterException(2306);
            }
        }

    }

    /**
     * Sends the printed and total counts, also only when state is not 1. Success sets state 1,
     * which waitProgress(true) requires before it will poll.
     */
    public void sendPrintTimes(int printedCount, int totalCount) {
        if (printState.get() != 1) {
            int res = DataSend.printPageNumberInstructionSend(printedCount, totalCount, outputStream, inputStream, printCallback);
            if (res != 0) {
                printState.set(4);
                throw new JCPrinter.PrinterException(res);
            }
            printState.set(1);
        }
    }

    /**
     * Sends the copy count for this page; a non-zero result sets state 4 and is thrown as the
     * error code.
     */
    public void sendPageTimes(int times) {
        int res = DataSend.printTimesInstructionSend(times, outputStream, inputStream, printCallback);
        if (res != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(res);
        }
    }

    /**
     * Sends the number of blank rows above the printed area, as measured by printPage or set to 30
     * for an empty page; failures are handled as in sendPageTimes.
     */
    public void sendMarginTop(int i) {
        int res = DataSend.printMarginTopInstructionSend(i, outputStream, inputStream, printCallback);
        if (res != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(res);
        }
    }

    /**
     * Sends dataHeight with the page width, so the blank head and tail rows are not part of the
     * sent height.
     */
    @Override
    public void sendPageSize(PageData data) {
        int res = DataSend.sendPageSize(dataHeight, data.pageWidth, outputStream, inputStream, printCallback);
        if (res != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(res);
        }
    }

    /**
     * Streams every line of each block. After a block, it asks the device for a 200 check while at
     * least BLOCK_LINE_COUNT rows remain, counted down from dataHeight. Example: with dataHeight
     * equal to 2.5 block lengths, checks 1 and 2 follow the first two blocks, and the last,
     * shorter block gets none. The last argument tells the check whether state is 0. A failed
     * check sets state 4 and throws 1539.
     */
    @Override
    public void sendPrintData(PageData data) {
        int useLines = 1;
        int dataHeights = dataHeight;
        for (PageData.BlockData blockData : data.blocks) {
            for (PageData.LineData lineData : blockData.lines) {
                sendLineData(lineData);
            }
            if (dataHeights >= IxlebexPrinterTask.BLOCK_LINE_COUNT) {
                boolean res = DataCheck.printCheckData200(outputStream, inputStream, useLines++, printState.get() == 0);
                dataHeights = dataHeights - IxlebexPrinterTask.BLOCK_LINE_COUNT;
                if (!res) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(1539);
                }
            }
        }
    }

    /**
     * Passes 20 to checkEndPage; a non-zero result throws 5638 without setting state itself.
     */
    @Override
    public void sendEndPage() {
        int res = DataCheck.checkEndPage(20, outputStream, inputStream, printCallback);
        PrintLog.info(IxlebexPrinterTask.class.getCanonicalName(), "sendEndPage", "receive response");
        if (res != 0) {
            throw new JCPrinter.PrinterException(5638);
        }
    }

    /**
     * Sends end-of-job, passing 15 to checkEndJob, and clears queued steps whatever the reply. A
     * non-zero reply returns false and reports OnPrintError with code 5632 and print state 3 to
     * the callback; exceptions from the check propagate. The finally block turns the heartbeat
     * back on in every case.
     */
    @Override
    public boolean sendEndJob() {
        try {
            int res = DataCheck.checkEndJob(15, outputStream, inputStream);
            stepQueue.clear();
            if (res == 0) {
                return true;
            }
            if (printCallback != null) {
                OnPrintError message = new OnPrintError();
                message.errorCode = 5632;
                message.printState = 3;
                printCallback.sdkCallback(message);
            }
            return false;
        } finally {
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }


    /**
     * After base setup, clears the cancel flag, drops steps left from an earlier job and zeroes
     * the printed count that sendPrintTimes sends.
     */
    @Override
    public void startJob(GlobalCallback globalCallback, InputStream inputStream, OutputStream outputStream) {
        super.startJob(globalCallback, inputStream, outputStream);
        isCancelJob = false;
        stepQueue.clear();
        printedQuantity = 0;
    }

    /**
     * Returns true whenever no exception is thrown, including when sendEndJob returns false; a
     * PrinterException goes to handleException and returns false.
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream) {
        try {
            sendEndJob();
            //心跳包打开
            HeartBeatConstant.getInstance().setBeat(true);
            return true;
        } catch (JCPrinter.PrinterException exception) {
            handleException(exception);
            return false;
        }
    }


    /**
     * Cancels the job and returns whether it succeeded. From state 2 it resets to 0 without any
     * device traffic, and from state 4 it only ends the job. Otherwise it sets state 3 and queues
     * a cancel_job step. If that step is alone in the queue, it runs on this thread. If not, this
     * thread waits up to 5 seconds for the drain loop to run it, and returns false if it has not
     * run by then.
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream) {
        PrintLog.debug(B32PrintTask.class.getSimpleName(), "cancelJob", "begin" + "---printState:" + printState);
        try {
            synchronized (stateLock) {
                if (printState.get() == 2) {
                    printState.set(0);
                    return true;
                }
            }
            if (printState.get() == 4) {
                boolean res = endJob(outputStream, inputStream);
                printState.set(0);
                HeartBeatConstant.getInstance().setBeat(true);
                return res;
            }
            printState.set(3);
            final AtomicBoolean cancelResult = new AtomicBoolean();
            CountDownLatch latch = new CountDownLatch(1);
            stepQueue.add(new PrintStep("cancel_job") {
                @Override
                public void run() {
                    // After an acknowledged cancel: state 1, one last progress poll while the page
                    // task is unfinished, end the job, clear the tasks, state 0. The latch is
                    // counted down on both outcomes, so a waiting caller is released.
                    if (cancelPrint()) {
                        printState.set(1);
                        if (pagePrintTask != null && !pagePrintTask.isFinish()) {
                            try {
                                //等待进度
                                waitProgress(false);
                            } catch (JCPrinter.PrinterException ignored) {
                            }
                        }
                        endJob(outputStream, inputStream);
                        HeartBeatConstant.getInstance().setBeat(true);
                        clearTask();
                        pagePrintTask = null;
                        stepQueue.clear();
                        printState.set(0);
                        cancelResult.set(true);
                    } else {
                        cancelResult.set(false);
                    }
                    latch.countDown();
                }
            });
            if (stepQueue.size() == 1) {
                stepQueue.poll().run();
            } else {
                try {
                    latch.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            PrintLog.debug(B32PrintTask.class.getSimpleName(), "cancelJob", "end");
            return cancelResult.get();
        } finally {
            HeartBeatConstant.getInstance().setBeat(true);

        }
    }

    /**
     * True only when the cancel instruction returns 0; any exception is printed and counts as
     * failure.
     */
    @Override
    public boolean cancelPrint() {
        try {
            return DataSend.cancelPrintInstructionSend(outputStream, inputStream) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks options.margin, in millimetres, and adjusts it in place. Four non-negative values are
     * required, otherwise 5376 is thrown. Slots 0 and 2 are then raised to at least 2, and slots 1
     * and 3 are kept; for example, [1, 0.5, 3, 0] becomes [2, 0.5, 3, 0]. Without a margin key,
     * the default below is added.
     */
    @Override
    public void setMargin(int rotation, JSONObject options, double requestWidth, double requestHeight) throws JSONException {
        if (options.has("margin")) {
            JSONArray dataMargins = options.getJSONArray("margin");
            if (dataMargins.length() != 4) {
                throw new JCPrinter.PrinterException(5376);
            }
            for (int i = 0; i < dataMargins.length(); i++) {
                if (dataMargins.getDouble(i) < 0) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }
            int isCropping = BitmapFileUtils.getTrimming(rotation,
                    mm2Pix(requestWidth), mm2Pix(requestHeight),
                    BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES,
                    getPointLimit());
            // Example: rotation 90 with width 40 and height 30 checks slots 0 and 2 against 40,
            // and slots 1 and 3 against 30.
            if (rotation == 90 || rotation == 270) {
                double temp = requestHeight;
                requestHeight = requestWidth;
                requestWidth = temp;
            }
            // Opposite margins must sum to strictly less than the rotated size; an equal sum
            // throws 5376.
            if (requestHeight > dataMargins.getDouble(0) + dataMargins.getDouble(2) && requestWidth > dataMargins.getDouble(1) + dataMargins.getDouble(3)) {
                if (isCropping <= 0) {
                    for (int i = 0; i < dataMargins.length(); i++) {
                        double item = dataMargins.getDouble(i);
                        if (item < 2) {
                            if (i % 2 == 0) {
                                item = 2;
                            }
                        }
                        dataMargins.put(i, item);
                    }
                } else {
                    dataMargins.put(0, Double.max(dataMargins.getDouble(0), 2));
                    dataMargins.put(1, dataMargins.getDouble(1));
                    dataMargins.put(2, Double.max(dataMargins.getDouble(2), 2));
                    dataMargins.put(3, dataMargins.getDouble(3));
                }
            } else {
                throw new JCPrinter.PrinterException(5376);
            }
        } else {
            JSONArray margins = new JSONArray();
            // The default is [2, 0, 2, 0]: 2 mm for the vertical slots and none for the
            // horizontal ones.
            int margin = 2;
            margins.put(margin).put(0).put(margin).put(0);
            options.put("margin", margins);
        }
    }

    /**
     * Finds the page-index marker in the reply and reads a 16-bit count after it. The result is -1
     * when the marker is missing or fewer than six bytes follow from it. The returned progress
     * carries an empty byte array.
     */
    private PrintProgress getPrintProgress(byte[] buf) {
        PrintLog.info(P1PrintTask.TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-数据为:" + ByteUtil.toHexLog(buf));
        int lengths = buf.length;
        int i = getByteIndexOf(buf, Command.PRINTER_PAGE_INDEX, 0, buf.length);
        int progress = -1;
        // page index: high byte at offset 4, low byte at offset 5 from the marker
        if ((i != -1) && (i + 5) < buf.length) {
            // Example: bytes 0x01 and 0x2C give 1 × 256 + 44 = 300.
            progress = ByteUtil.byte2int(buf[(i + 4)]) * 256 + ByteUtil.byte2int(buf[(i + 5)]);
        }
        PrintLog.info(P1PrintTask.TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-解析完成页码为:" + progress);
        return new PrintProgress(progress, new byte[0]);
    }

    /**
     * Polls available() every 40 ms until bytes arrive, for up to 500 polls, about 20 seconds. On
     * timeout it sets state 4 and throws 5644 only if state is 1; otherwise it returns with
     * nothing to read. Interruption sets state 4, restores the interrupt flag and returns. times
     * is the starting poll count, and a non-zero availableTimes skips the wait.
     */
    public void waitPrintQuantityResponse(int times, int availableTimes, boolean checkCancel) throws IOException {
        PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "begin");
        while (availableTimes == 0) {
            availableTimes = inputStream.available();
            times++;
            try {
                if (times <= 500) {
                    Thread.sleep(40);
                } else {
                    PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "timeout");

                    if (printState.get() == 1) {
                        printState.set(4);
                        throw new JCPrinter.PrinterException(5644);
                    }
                    break;
                }
            } catch (InterruptedException e) {
                printState.set(4);
                PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitPrintQuantityResponse", "InterruptedException");
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * Polls one progress report and applies it to pagePrintTask. With checkCancel true, it does
     * nothing unless state is 1, throws a recorded device exception, and re-queues itself while
     * the page is unfinished. With checkCancel false, it polls once regardless of state and never
     * re-queues. A reply without a page index returns silently.
     */
    @Override
    public void waitProgress(boolean checkCancel) {
        PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitProgress", "begin" + "isContinue:" + checkCancel + "   finishedPrintCount:" + finishedPrintCount);
        if (null == pagePrintTask) {
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "waitProgress", "null == pagePrintTask");
            return;
        }
        if (printState.get() != 1 && checkCancel) {
            return;
        }
        PrintProgress progress = getProgress(checkCancel);

        if (null == progress || -1 == progress.quantityIndex) {
            return;
        }
        // An index above the task's quantity decrements the task instead. Otherwise progress is
        // the index minus finishedPrintCount; for example, index 5 with 3 already finished gives
        // 2.
        if (progress.quantityIndex > (this.pagePrintTask.quantity)) {
            pagePrintTask.decrease();
        } else
            this.pagePrintTask.setQuantityProgress(progress.quantityIndex - finishedPrintCount);
        OnPrintProgress printProgress = new OnPrintProgress(this.pagePrintTask.getPageIndex(), this.pagePrintTask.getQuantityProgress());
        printProgress.ribbonUsed = pix2mm(dataHeight);
        callbackProgress(printProgress);
        // Counted once per applied report; the next print_start step sends this value as the
        // printed count.
        this.printedQuantity++;
        // A finished task updates the base class's finished count and stops the polling chain.
        if (pagePrintTask.isFinish()) {
            updateFinishedCount();
        } else if (checkCancel) {
            if (progress.exception != 0) {
                printState.set(4);
                throw new JCPrinter.PrinterException(progress.exception << 8);
            }
            stepQueue.add(new PrintStep("wait_progress") {
                @Override
                public void run() {
                    waitProgress(true);
                }
            });
        }
    }

    /**
     * Left empty, so the saveFinishedCount calls in pause change nothing in this class.
     */
    @Override
    public void saveFinishedCount() {

    }

    /**
     * No error codes are ignored; each call returns a new empty set.
     */
    @Override
    public HashSet<Integer> getIgnoredErrorCode() {
        return new HashSet<>();
    }

}
