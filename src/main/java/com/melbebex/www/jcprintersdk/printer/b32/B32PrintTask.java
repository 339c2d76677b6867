/*
 * Runs a print job on a label printer over a pair of input and output streams, building on
 * B21PrintTask. printPage sends the print-start, page-start, size, copy-count, image-data and
 * end-page commands, then polls the input stream for progress frames. Meanwhile cancelJob and
 * pause may run on another thread; all of them coordinate through stateLock and the integer
 * printState. Each acknowledged command is sent in a retry loop that scans the reply packets for
 * error frames, which throw, and for progress frames, which are reported through callbackProgress.
 * Printer counts are cumulative across the job, so finishedPrintCount is subtracted to get the
 * current task's copy count.
 */
package com.melbebex.www.jcprintersdk.printer.b32;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.data.IxlebexSppPacket;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.IxlebexFrame;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class B32PrintTask extends B21PrintTask {
    private static final String TAG = B32PrintTask.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * instance to another thread.
     */
    private static volatile B32PrintTask sB32PrintTask;
    /**
     * Upper bound on getProgress attempts in one waitProgress pass, each of which can wait up to
     * about 7.5 seconds in waitProgressResponse.
     */
    private static final int RFID_RETRY_TIMES = 3 ;

    /**
     * Lazily creates the single shared task with double-checked locking: the unsynchronized null
     * test skips the lock once the instance exists, and the second test inside the lock stops two
     * racing threads from each building one.
     */
    public static B32PrintTask getInstance() {
        if (sB32PrintTask == null) {
            synchronized (B32PrintTask.class) {
                if (sB32PrintTask == null) {
                    sB32PrintTask = new B32PrintTask();
                }
            }
        }
        return sB32PrintTask;
    }

    /**
     * Returned by getPointLimit and passed to BitmapFileUtils.getTrimming as the limit when
     * cropping images.
     */
    private final int MAX_PAGE_WIDTH = 856;
    /**
     * Tasks whose copy counts have already been added to finishedPrintCount, so
     * updateFinishedCount adds each task at most once.
     */
    private final HashSet<PagePrintTask> finishedTaskSet = new HashSet<>();
    /**
     * Offset subtracted from the printer's cumulative copy index to get the current task's
     * progress; for example, if a finished task printed 5 copies, this is 5, and a printer report
     * of 7 gives the current task 2.
     */
    protected int finishedPrintCount = 0;

    /**
     * Queue of named print steps; the shown code only clears it, in cancelJob and in printPage
     * when the state changes unexpectedly.
     */
    protected LinkedBlockingDeque<PrintStep> stepQueue = new LinkedBlockingDeque<>();
    /**
     * Guards state changes made by printPage, cancelJob and pause; its wait calls also release the
     * monitor briefly so another thread can step in during a page.
     */
    protected final Object stateLock = new Object();

    /**
     * 取消当前打印任务，必要时等待最后的进度并结束任务
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream) {
        PrintLog.debug(TAG, "cancelJob", "begin");
        int state;
        // Only a running print (state 1) is actively cancelled with a command and moved to state 3
        // (logged as PRINT_STATE_CANCEL); this is done under the lock so it cannot interleave with
        // printPage's send sequence.
        synchronized (stateLock) {
            PrintLog.debug(TAG, "cancelJob", "synchronized begin");
            state = printState.get();
            if (state == 1) {
                cancelPrint();
                printState.set(3);
                PrintLog.debug(TAG, "cancelJob", "set state:PRINT_STATE_CANCEL");
            }
            PrintLog.debug(TAG, "cancelJob", "synchronized end");
        }

        // The branches run on the state as it stands now: a paused job (6) already sent end-job,
        // so only a reset is needed, while states 4 and 5 still need endJob before returning to 0.
        if (state == 6) {
            printState.set(0);
        } else if (printState.get() == 4 || printState.get() == 5) {
            endJob(outputStream, inputStream);
            printState.set(0);
        } else if (printState.get() == 3) {
            // 页面未打印完时先等待一次进度反馈
            if (pagePrintTask != null && !pagePrintTask.isFinish()) {
                try {
                    waitProgress(false);
                } catch (JCPrinter.PrinterException e) { /*ignore*/ }
            }
            endJob(outputStream, inputStream);
            printState.set(0);
        }
        // These resets run for every state, including 0, so cancelJob always leaves an idle, empty
        // task and always returns true.
        clearTask();
        HeartBeatConstant.getInstance().setBeat(true);
        stepQueue.clear();
        PrintLog.debug(TAG, "cancelJob", "end");
        return true;
    }

    @Override
    public boolean cancelPrint() {
        PrintLog.info(TAG, "cancelPrint", "call method");
        // Tries the cancel command up to 10 times. A reply byte of 0 sleeps 500 ms and stops
        // scanning that batch, then resends; a reply byte of 1 returns true once the batch is
        // scanned. After 10 attempts without a 1, it returns false.
        for (int i = 0; i < 10; i++) {
            try {
                IxlebexSppPacket ixlebexPackets[] = DataSend.sendRequest(10, outputStream, inputStream, Command.CANCEL_PRINT_JOB);

                // A request that yields no packets counts as a communication failure and throws
                // code 5632 instead of retrying.
                if (ixlebexPackets.length == 0) {
                    throw new JCPrinter.PrinterException(5632);
                }
                boolean endResp = false;
                for (IxlebexSppPacket packet : ixlebexPackets) {
                    // 检查是否有异常
                    if (packet.getCommandWord() == -37) {
                        parseException(packet.toBytes());
                    }
                    // -32 is the signed byte value of 0xe0, the same command word byteToProgress
                    // reads as a progress frame.
                    if (packet.getCommandWord() == -32) {
                        parseProgress(packet);
                    }
                    if (packet.getCommandWord() == -48) {
                        byte[] data = packet.getData();
                        if (data != null) {
                            byte b = data[0];
                            if (b == 0) {
                                SystemClock.sleep(500L);
                                break;
                            } else if (b == 1) {
                                endResp = true;
                            }
                        }
                    }
                }
                if (endResp) {
                    return true;
                }
            } catch (IOException e) {
                // An IOException stops all retries and surfaces as PrinterException 5632.
                throw new JCPrinter.PrinterException(5632);
            }
        }
        return false;
    }

    /**
     * Forgets all progress bookkeeping and the current page task; pagePrintTask is null
     * afterwards, so the progress methods must not run until a new task is set.
     */
    public void clearTask() {
        finishedTaskSet.clear();
        finishedPrintCount = 0;
        pagePrintTask = null;
    }

    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream) {
        // Ending an idle job is a no-op that reports success without sending anything.
        synchronized (stateLock) {
            if (printState.get() == 0) {
                return true;
            }
        }

        // On success the state returns to 0. On a printer error handleException is called and
        // false is returned with the state unchanged. The heartbeat is re-enabled in every case.
        try {
            sendEndJob();
            printState.set(0);
        } catch (JCPrinter.PrinterException e) {
            handleException(e);
            return false;
        } finally {
            HeartBeatConstant.getInstance().setBeat(true);
        }
        return true;
    }

    @Override
    public PageData generatePrintData(byte[] bitmap, int density, int number, boolean usingGap, boolean shouldCut) {
        // 后两个参数固定传 false
        return super.generatePrintData(bitmap, density, number, false, false);
    }

    @Override
    public HashSet<Integer> getIgnoredErrorCode() {
        // A fresh empty set on each call, so no error code is ignored; printPage likewise clears
        // DataProcess's ignored list.
        return new HashSet<>();
    }

    @Override
    public int[] getImageCropData(int xOffset, int imageWidth, double cutPoint, double cutLinePoint) {
        // The trimming is taken from both sides and capped by getPointLimit. A positive offset
        // fills the second and fourth slots, and any offset of zero or less yields zeros there, so
        // the result is always {0, offset or 0, bottom cut in pixels, offset or 0}.
        int cutOffset = BitmapFileUtils.getTrimming(imageWidth, (int) cutPoint, (int) cutLinePoint, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if (cutOffset > 0) {
            return new int[]{0, cutOffset, mm2Pix(getBottomCuttingDistance((int) xOffset)), cutOffset};
        } else {
            return new int[]{0, 0, mm2Pix(getBottomCuttingDistance((int) xOffset)), 0};
        }
    }

    @Override
    public int getPointLimit() {
        return MAX_PAGE_WIDTH;
    }

    @Override
    public float getPrinterMultiple() {
        // Multiplier returned to the base class for converting measurements; its use is defined
        // there.
        return 11.81f;
    }

    /**
     * 等待打印机返回数据，检查异常并解析打印进度
     *
     * @return 打印进度，没有数据时返回 null
     */
    public PrintProgress getProgress(boolean shouldCheck) {
        try {
            waitProgressResponse(0, 0, shouldCheck);
            int count;
            if ((count = inputStream.available()) > 0) {
                byte[] data = new byte[count];
                DataSend.readData(inputStream, data);
                parseException(data);
                return byteToProgress(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new JCPrinter.PrinterException(5632);
        }
        return null;
    }

    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        // A running print is stopped with the cancel command and marked 2 under the lock, so
        // printPage cannot start sending the next page in between.
        synchronized (stateLock) {
            if (printState.get() == 1) {
                // 发送取消打印命令停止当前打印
                cancelPrint();
                printState.set(2);
            }
        }

        int state = printState.get();
        // Pause proceeds only for a job that is still live, such as 1, 2, 4 or 5; an already
        // paused (6), cancelled (3) or idle (0) job falls through to the cases below.
        if (state != 6 && state != 3 && state != 0) {
            if (state == 2) {
                // If the page was interrupted mid-copy, one progress report is gathered first so
                // the count saved below is current; its errors are ignored so pausing always
                // completes.
                if (pagePrintTask != null && !pagePrintTask.isFinish()) {
                    //通知SDK 当前打印进度
                    try {
                        waitProgress(false);
                    } catch (JCPrinter.PrinterException e) { /*ignore*/ }
                }
            }

            PrintLog.debug(TAG, "pause", "send endJob state: state " + state);
            synchronized (stateLock) {
                if (state == 1) {
                    waitProgress(false);
                }
                // End-job is sent while holding the lock, then the partial count is saved so
                // resumed printing can continue from it, and the state becomes 6, which cancelJob
                // and printPage recognise.
                endJob(outputStream, inputStream);
                HeartBeatConstant.getInstance().setBeat(true);
                saveFinishedCount();
                printState.set(6);
                if (printCallback != null) {
                    OnPrintPause onPrintPause = new OnPrintPause(true);
                    printCallback.sdkCallback(onPrintPause);
                }
                PrintLog.debug(TAG, "pause", "end");
            }
            return;
        }
        // With no job running, pause reports success and sets state 2, which makes the next
        // printPage return at once without printing.
        if (state == 0) {
            OnPrintPause onPrintPause = new OnPrintPause(true);
            printCallback.sdkCallback(onPrintPause);
            // 没打印任务时不产生任何效果，只反馈成功
            printState.set(2);
            return;
        }
        // Remaining states (3 and 6) cannot be paused, so failure is reported.
        if (printCallback != null) {
            OnPrintPause onPrintPause = new OnPrintPause(false);
            printCallback.sdkCallback(onPrintPause);
        }
        PrintLog.error(TAG, "pause", "fail to pause cause of wrong state: state" + state);
    }

    @Override
    public void printPage() {
        PrintLog.debug(TAG, "printPage", "method begin");

        DataProcess.setIgnoredErrors(new byte[]{});

        // The heartbeat is paused while a page is sent and waited on; endJob, pause and cancelJob
        // turn it back on.
        HeartBeatConstant.getInstance().setBeat(false);
        if (printState.get() == 2) {
            PrintLog.debug(P1PrintTask.class.getSimpleName(), "printPage", "开始任务之前点击了暂停");
            return;
        }
        try {
            synchronized (stateLock) {
                PrintLog.debug(TAG, "printPage", "start print begin");
                int state = printState.get();
                // Only an idle job (0) or one whose previous page finished (5) may send a page. A
                // new job gets the print-start command, while state 5 continues the same job
                // without it.
                if (state != 0 && state != 5) {
                    PrintLog.error(TAG, "printPage", "failed to start print cause of wrong state:" + state);
                    return;
                }

                if (printState.get() == 0) {
                    sendPrintStart();
                }
                printState.set(1);

                PrintLog.debug(TAG, "printPage", "send page data begin");
                int nextState = printState.get();
                if (nextState == 1) {
                    sendPageStart();

                    // RFID data is written only for tasks that carry it and only on printer types
                    // 2050 and 2052; the same types make byteToProgress ignore count-only frames.
                    if (!TextUtils.isEmpty(pagePrintTask.rfid)) {
                        int printerType = OldPrinter.sPrinterType;
                        if (printerType == 2050 || printerType == 2052) {
                            sendWriteRFID(pagePrintTask.rfid);
                        }
                    }
                    sendPageSize(pageData.pageWidth, pageData.pageHeight);
                    // The copy count sent is the task's remaining quantity, not its full quantity,
                    // so a resumed task prints only what is left.
                    sendPrintTimes(pagePrintTask.remain);

                    sendPrintData(pageData);
                    sendEndPage();

                    try {
                        // The short wait releases stateLock for 10 ms, giving a pending cancel or
                        // pause a chance to take the lock before progress polling starts.
                        stateLock.wait(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    PrintLog.debug(TAG, "printPage", "send page data end");
                } else {
                    PrintLog.error(TAG, "printPage", "failed to send page data cause of wrong state:" + nextState);
                    // Reached only if another thread changed the state after it was set to 1
                    // above; queued steps are dropped.
                    stepQueue.clear();
                }
            }

            // Progress is awaited outside the lock so cancelJob and pause can acquire it while
            // this thread polls.
            if (printState.get() == 1) {
                waitProgress(true);
            }
        } catch (JCPrinter.PrinterException e) {
            printState.set(4);
            handleException(e);
        }
        PrintLog.debug(TAG, "printPage", "end");
    }

    /**
     * Stores the negated progress of the unfinished task so that after resuming, the printer's new
     * count adds to it; for example, pausing at 3 copies gives -3, and a later printer report of 2
     * becomes 2 - (-3) = 5.
     */
    public void saveFinishedCount() {
        PrintLog.debug(TAG, "saveFinishedCount", "begin");
        finishedTaskSet.clear();
        finishedPrintCount = 0;
        if (pagePrintTask != null && !pagePrintTask.isFinish()) {
            // A finished or absent task leaves the offset at 0.
            finishedPrintCount = -pagePrintTask.getQuantityProgress();
        }
        PrintLog.debug(TAG, "saveFinishedCount", "finishedPrintCount is" + finishedPrintCount);
        PrintLog.debug(TAG, "saveFinishedCount", "end");
    }

    @Override
    public void sendData(List<List<Byte>> sendData, OutputStream outputStream) throws IOException {
        try {
            // Writes each packet, then sleeps a delay taken from the packet itself: for command
            // byte 0x84 half of byte 6 (20 gives 10 ms), otherwise byte 9 in milliseconds.
            for (int i = 0; i < sendData.size(); i++) {
                byte[] data = new byte[sendData.get(i).size()];
                for (int j = 0; j < data.length; j++) {
                    data[j] = sendData.get(i).get(j);
                }
                outputStream.write(data);
                if (data[2] == (byte) 0x84) {
                    Thread.sleep(data[6] >> 1);
                } else {
                    Thread.sleep(data[9]);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean sendEndJob() {
        // Same acknowledge loop as cancelPrint but with up to 20 attempts, waiting for a -12
        // reply; a 1 returns true, a 0 sleeps 500 ms and resends, and exhausting the attempts
        // returns false.
        for (int i = 0; i < 20; i++) {
            try {
                IxlebexSppPacket ixlebexPackets[] = DataSend.sendRequest(10, outputStream, inputStream, Command.END_PRINT);

                if (ixlebexPackets.length == 0) {
                    throw new JCPrinter.PrinterException(5632);
                }
                boolean endResp = false;
                for (IxlebexSppPacket packet : ixlebexPackets) {
                    // 检查是否有异常
                    if (packet.getCommandWord() == -37) {
                        parseException(packet.toBytes());
                    }
                    if (packet.getCommandWord() == -32) {
                        parseProgress(packet);
                    }
                    if (packet.getCommandWord() == -12) {
                        byte[] data = packet.getData();
                        if (data != null) {
                            byte b = data[0];
                            if (b == 0) {
                                SystemClock.sleep(500L);
                                break;
                            } else if (b == 1) {
                                endResp = true;
                            }
                        }
                    }
                }
                if (endResp) {
                    return true;
                }
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5632);
            }
        }
        return false;
    }

    @Override
    public void sendEndPage() {
        // Retries the end-page command up to 10 times until a -28 reply carries 1. Running out of
        // attempts returns silently, and progress packets seen on the way are still reported.
        for (int i = 0; i < 10; i++) {
            try {
                IxlebexSppPacket ixlebexPackets[] = DataSend.sendRequest(10, outputStream, inputStream, Command.END_PAGE_PRINT);
                if (ixlebexPackets.length == 0) {
                    throw new JCPrinter.PrinterException(5632);
                }
                boolean endJob = false;
                for (IxlebexSppPacket packet : ixlebexPackets) {
                    // 检查是否有异常
                    if (packet.getCommandWord() == -37) {
                        parseException(packet.toBytes());
                    }
                    if (packet.getCommandWord() == -32) {
                        parseProgress(packet);
                    }
                    if (packet.getCommandWord() == -28) {
                        byte[] data = packet.getData();
                        if (data != null) {
                            byte b = data[0];
                            if (b == 0) {
                                SystemClock.sleep(500L);
                                break;
                            } else if (b == 1) {
                                endJob = true;
                            }
                        }
                    }
                }
                if (endJob) {
                    return;
                }
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5632);
            }
        }
    }

    @Override
    public void startJob(GlobalCallback globalCallback, InputStream inputStream, OutputStream outputStream) {
        // The finished-task bookkeeping is reset after the base class starts the job, so every
        // job's counts start from zero.
        super.startJob(globalCallback, inputStream, outputStream);
        finishedTaskSet.clear();
        finishedPrintCount = 0;
    }

    /**
     * Adds the current task's copy count to the running total once per task, even if both
     * parseProgress and waitProgress see it finish.
     */
    public void updateFinishedCount() {
        if (pagePrintTask != null) {
            if (finishedTaskSet.add(pagePrintTask)) {
                finishedPrintCount += pagePrintTask.getQuantityProgress();
            }
        }
        PrintLog.debug(TAG, "updateFinishedCount", "finishedPrintCount: " + finishedPrintCount);
    }

    /**
     * 等待当前页面的打印进度并回调
     */
    public void waitProgress(boolean shouldCheck) {
        PrintLog.debug(TAG, "waitProgressResponse", "begin isContinue:" + shouldCheck);
        // An already finished task only updates the totals and moves to state 5; otherwise up to
        // three getProgress calls are made, stopping at the first non-null result.
        if (pagePrintTask != null) {
            if (pagePrintTask.isFinish()) {
                // 打印完成
                updateFinishedCount();
                synchronized (stateLock) {
                    printState.set(5);
                }
            } else {
                for (int i = 0; i < RFID_RETRY_TIMES; i++) {
                    // 轮询中已取消或出错时跳出等待进度的循环
                    if ((shouldCheck && printState.get() == 3) || printState.get() == 4) {
                        break;
                    }
                    PrintProgress progress = getProgress(shouldCheck);
                    if (progress != null) {
                        PrintLog.debug(TAG, "waitProgressResponse", "progress:" + progress.toString());
                        // The printer's count is cumulative across the job, so the offset turns it
                        // into the task's own copy progress.
                        pagePrintTask.setQuantityProgress((progress.quantityIndex - finishedPrintCount));
                        PrintLog.debug(TAG, "waitProgressResponse", "progress response:" + progress.quantityIndex + ", task remain quantity:" + pagePrintTask.remain);
                        OnPrintProgress onPrintedCount = new OnPrintProgress();
                        int pageRotation = pageData.rotation;
                        double ribbonUsedLength;
                        // Ribbon usage is the canvas height, or its width when the page is rotated
                        // 90 or 270 degrees.
                        if (pageRotation == 90 || pageRotation == 270) {
                            ribbonUsedLength = pageData.canvasWidth;
                        } else {
                            ribbonUsedLength = pageData.canvasHeight;
                        }
                        onPrintedCount.ribbonUsed = ribbonUsedLength;
                        if (!TextUtils.isEmpty(progress.rfid)) {
                            onPrintedCount.rfid = progress.rfid;
                        }
                        onPrintedCount.ribbonUsed = ribbonUsedLength;
                        onPrintedCount.pageIndex = pagePrintTask.getPageIndex();
                        onPrintedCount.quantityIndex = pagePrintTask.getQuantityProgress();
                        callbackProgress(onPrintedCount);
                        break;
                    }
                }
                // While printing continues, each report triggers another recursive wait, so with
                // shouldCheck this returns only once the page finishes, the state leaves 1, or an
                // exception is thrown.
                if (shouldCheck && printState.get() == 1) {
                    waitProgress(true);
                }
            }
        }
    }

    /**
     * 等待输入流中出现可读数据，超时且仍在打印时抛出异常
     */
    public void waitProgressResponse(int count, int size, boolean shouldCheck) throws IOException {
        PrintLog.debug(TAG, "waitPrintQuantityResponse", "wait begin, printState: " + printState);
        // Polls every 50 ms until bytes are available, or until a caller-supplied non-zero size
        // skips the wait; count starts from the argument.
        while (size == 0) {
            int state = printState.get();
            // With shouldCheck, a cancelled, paused or failed job stops waiting once count reaches
            // 50, about 2.5 seconds from a count of 0.
            if ((state == 3 || state == 2 || state == 4)
                    && shouldCheck && count >= 50) {
                PrintLog.debug(TAG, "waitPrintQuantityResponse", "wait interrupt, printState: " + printState);
                break;
            }

            size = inputStream.available();

            // After more than 150 polls (about 7.5 seconds) a still-printing job throws timeout
            // code 5644, while any other state just stops waiting.
            if (++count > 150) {
                if (printState.get() == 1) {
                    PrintLog.debug(TAG, "waitPrintQuantityResponse", "wait timeout");
                    throw new JCPrinter.PrinterException(5644);
                } else {
                    break;
                }
            }

            synchronized (stateLock) {
                try {
                    stateLock.wait(50);
                } catch (InterruptedException e) {
                    // 重新设置中断状态标志
                    Thread.currentThread().interrupt();
                }
            }
        }
        PrintLog.debug(TAG, "waitPrintQuantityResponse", "wait end, printState: " + printState);
    }

    /**
     * A named unit of work for stepQueue; subclasses supply run.
     */
    public abstract static class PrintStep implements Runnable {
        public String stepName;

        public PrintStep(String stepName) {
            this.stepName = stepName;
        }
    }

    /**
     * One decoded progress frame: the cumulative copy index and an optional RFID string. exception
     * keeps its default of 0 in the shown code.
     */
    public static class PrintProgress {
        public int quantityIndex;
        public int exception = 0;
        public String rfid;

        public PrintProgress(int printedQuantity, byte[] rfid) {
            quantityIndex = printedQuantity;
            // Count-only frames pass an empty array here; 14-byte frames pass their last 12 bytes.
            this.rfid = ByteUtil.convertRFIDBytesToString(rfid);
        }

        @Override
        public String toString() {
            return "index:" + quantityIndex + "rfid:" + rfid;
        }
    }

    private void sendPageSize(int width, int height) {
        // DataSend.sendPageSize receives height before width. A -3 result becomes code 6144, and
        // any other non-zero result is thrown as its own value.
        int result = DataSend.sendPageSize(height, width, outputStream, inputStream, printCallback);
        if (result == -3) {
            throw new JCPrinter.PrinterException(6144);
        }
        if (result != 0) {
            throw new JCPrinter.PrinterException(result);
        }
    }

    private void sendWriteRFID(String rfid) {
        PrintLog.debug(TAG, "sendWriteRFID", rfid);
        try {
            // Result -3 throws 5120. Any other failure, including an IOException, is only logged,
            // and printing continues without the RFID write.
            int result = DataSend.sendWriteRFID(ByteUtil.convertRFIDStringToBytes(rfid), outputStream, inputStream, printCallback);
            if (result == -3) {
                throw new JCPrinter.PrinterException(5120);
            } else if (result == 0) {
                PrintLog.debug(TAG, "sendWriteRFID", "success");
                return;
            }
        } catch (IOException e) {
        }
        PrintLog.debug(TAG, "sendWriteRFID", "fail");

    }

    /**
     * 在数据中查找异常响应，找到时设置错误状态并抛出对应异常
     *
     * @param bytes 打印机返回的数据
     */
    private void parseException(byte[] bytes) {
        // Checks the abnormal responses for indexes 1 to 8, then 10, 14 and 15, in that order; the
        // first match sets state 4 and throws. Index i maps to code i << 8, so index 3 gives 768
        // and index 8 gives 2048.
        for (int i = 1; i <= 8; ++i) {
            byte[] exceptionBytes = DataGenerator.generateAbnormalResponse(i);
            if (DataCheck.isContainData(bytes, exceptionBytes)) {
                printState.set(4);
                throw new JCPrinter.PrinterException(i << 8);
            }
        }
        if (DataCheck.isContainData(bytes, DataGenerator.generateAbnormalResponse(10))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5120);
        }
        if (DataCheck.isContainData(bytes, DataGenerator.generateAbnormalResponse(14))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(3328);
        }
        if (DataCheck.isContainData(bytes, DataGenerator.generateAbnormalResponse(15))) {
            printState.set(4);
            throw new JCPrinter.PrinterException(3072);
        }
    }

    private void parseProgress(IxlebexSppPacket packet) {
        // Unlike waitProgress, this reports progress found inside a command reply, then marks the
        // page done (state 5) if that report completes the task.
        PrintProgress progress = byteToProgress(packet.toBytes());
        if (progress != null) {
            OnPrintProgress onPrintProgress = new OnPrintProgress();
            pagePrintTask.setQuantityProgress(progress.quantityIndex - finishedPrintCount);
            int pageRotation = pageData.rotation;
            onPrintProgress.ribbonUsed = pageRotation != 90 && pageRotation != 270 ? pageData.canvasHeight : pageData.canvasWidth;
            if (!TextUtils.isEmpty(progress.rfid)) {
                onPrintProgress.rfid = progress.rfid;
            }
            onPrintProgress.pageIndex = pagePrintTask.getPageIndex();
            onPrintProgress.quantityIndex = pagePrintTask.getQuantityProgress();
            callbackProgress(onPrintProgress);
            if (pagePrintTask.isFinish()) {
                updateFinishedCount();
                printState.set(5);
            }
        }
    }

    private PrintProgress byteToProgress(byte[] data) {
        // Returns the first usable progress frame; frames with command 0xc6 are only logged, and
        // other frames are skipped.
        for (IxlebexFrame frame : IxlebexFrame.fetchFrames(data)) {
            switch (frame.commandWord) {
                case (byte)0xe0:{
                    // A 2-byte frame carries the count high byte first, so 0x01, 0x02 gives (1 <<
                    // 8) + 2 = 258. On types 2050 and 2052 with an RFID task it returns null, so
                    // only the 14-byte form yields progress there.
                    if (frame.content.length == 2) {
                        if (!TextUtils.isEmpty(pagePrintTask.rfid)) {
                            int printerType = OldPrinter.sPrinterType;
                            if (printerType == 2050 || printerType == 2052) {
                                return null;
                            }
                        }
                        return new PrintProgress((ByteUtil.byte2int(frame.content[0]) << 8) + ByteUtil.byte2int(frame.content[1]), new byte[0]);
                    }
                    // A 14-byte frame holds the same 2-byte count followed by 12 RFID bytes.
                    if (frame.content.length == 14) {
                        return new PrintProgress((ByteUtil.byte2int(frame.content[0]) << 8) + ByteUtil.byte2int(frame.content[1]), Arrays.copyOfRange(frame.content, 2, 14));
                    }
                    break;
                }
                case (byte)0xc6:{
                    PrintLog.debug(B32PrintTask.class.getSimpleName(), "byteToProgress", "reset timeout");
                    break;
                }
                default:
                    break;
            }
        }
        return null;

    }
}
