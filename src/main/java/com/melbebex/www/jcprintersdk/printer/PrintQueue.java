/*
 * Turns committed page images into PagePrintTask entries on a blocking deque and feeds them to the
 * factory's print task from a background executor. Two loops exist: waitDataCommit polls the deque
 * itself and puts each task back at the head until its copies are done, while waitDataCommitNew
 * lets a ProtocolV3PrinterTask pull pages through NeedDataCallBack and runs a second executor that
 * asks the caller for more data. The volatile printState is shared across these threads and drives
 * both loops, with pauseLock used for pausing; realPrintState is what getPrintState reports.
 * Device events come back through inPrintCallback, which updates the state and then forwards each
 * event to the caller's GlobalCallback. Starting a loop clears the deque, so pages must be
 * committed after the start call.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.CommitJobParameter;
import com.melbebex.www.jcprintersdk.bean.OnBaseData;
import com.melbebex.www.jcprintersdk.bean.OnPrintBuffer;
import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintPauseing;
import com.melbebex.www.jcprintersdk.bean.OnPrintResume;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.callback.NeedDataCallBack;
import com.melbebex.www.jcprintersdk.canstant.ErrorCode;
import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.printtask.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.ThreadUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PrintQueue {

    public static final String TAG = PrintQueue.class.getSimpleName();
    /**
     * 状态空闲,没有暂停或取消或结束
     */
    public static final int PRINT_STATE_IDLE = 0;
    /**
     * 启动打印
     */
    public static final int PRINT_STATE_START = 1;
    /**
     * 暂停事件
     */
    public static final int PRINT_STATE_PAUSE = 2;
    /**
     * 取消打印,执行job结束指令
     */
    public static final int PRINT_STATE_CANCEL = 3;
    /**
     * 打印报错
     */
    public static final int PRINT_STATE_ERROR = 4;
    /**
     * 打印完成
     */
    public static final int PRINT_STATE_FINISH = 5;

    /**
     * 暂停结束并进行回调
     */
    public static final int PRINT_STATE_PAUSE_END = 6;

    /**
     * 暂停ing 待发送打印暂停指令
     */
    public static final int PRINT_STATE_PAUSE_ING = 7;

    /**
     * Stored by both start methods and passed to generatePageData for every committed page.
     */
    public int paperType;
    /**
     * 打印状态: 0空闲状态 | 1启动打印 | 2暂停打印 | 3取消打印
     */
    protected volatile int printState = PRINT_STATE_IDLE;
    /**
     * When four or fewer tasks are queued, the loops send OnPrintBuffer to ask the caller for more
     * pages; a fifth queued page stops these requests.
     */
    private final int WAIT_BUFFER_SIZE = 4;
    /**
     * Updated only on start, resume, error and cancel, so transient values such as PAUSE_ING that
     * are set on printState never show here.
     */
    protected volatile int realPrintState = PRINT_STATE_IDLE;
    private ExecutorService printExecutor = null;
    private ExecutorService appDataExecutor = null;
    /**
     * Pending pages; addFirst puts an unfinished page back at the head, so its remaining copies
     * print before any later page.
     */
    private final LinkedBlockingDeque<PagePrintTask> pageTaskQueue = new LinkedBlockingDeque<>();
    /**
     * The waitDataCommit loop waits on this lock while paused; resume, cancel and restarts notify
     * it, and buffer requests are issued while holding it.
     */
    private final Object pauseLock = new Object();
    /**
     * Set when needAppData asks for a page and cleared by commitData, so the app-data loop sends
     * one OnPrintBuffer per commit.
     */
    boolean isWaitCommitData = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Next page number; it is reset to 1 on each start and sent in OnPrintBuffer.index as the page
     * the caller should supply.
     */
    private AtomicInteger pageIndex = new AtomicInteger();
    AbstractFactory printerFactory;
    OutputStream outputStream;
    InputStream inputStream;

    /**
     * 透传打印进度等状态callback
     */
    GlobalCallback globalCallback;

    public PrintQueue() {
    }

    /**
     * 有参构造
     */
    public PrintQueue(OutputStream outputStream, InputStream inputStream, AbstractFactory printerFactory, GlobalCallback callback) {
        this.globalCallback = callback;
        this.printerFactory = printerFactory;
        this.outputStream = outputStream;
        this.inputStream = inputStream;
        this.printState = PRINT_STATE_IDLE;
    }


    /**
     * Converts the committed page into print data and queues it as a print task
     */
    public void commitData(CommitJobParameter jobCommitData) {
        try {
            // Missing images or a zero size drops the page without an error, but isWaitCommitData
            // is still cleared at the end so the app-data loop can ask again.
            if (jobCommitData.images == null || jobCommitData.width == 0 || jobCommitData.height == 0) {
                return;
            }


            //放置打印数据格式化
            Object pageData = (printerFactory.getPrintTask()).generatePageData(paperType, jobCommitData.images, jobCommitData.width, jobCommitData.height, 0, 0, 0, 0, jobCommitData.quantity);
            // getAndAdd gives the task the current index and advances the counter, so the first
            // page after a start gets index 1.
            PagePrintTask printTask = new PagePrintTask(pageIndex.getAndAdd(1), pageData, jobCommitData.quantity);
            printTask.templateWidth = jobCommitData.width / 8;
            printTask.templateHeight = jobCommitData.height / 8;

            if (TextUtils.isEmpty(jobCommitData.templateId)) {
                jobCommitData.templateId = "";
            }

            // The id is cut to 32 characters, and its bytes are then copied into a zero-filled
            // 32-byte buffer; shorter ids leave trailing zero bytes, and multi-byte text is cut at
            // 32 bytes.
            if (jobCommitData.templateId.length() > 32) {
                jobCommitData.templateId = jobCommitData.templateId.substring(0, 32);
            }
            byte[] ids = jobCommitData.templateId.getBytes();
            printTask.serialNumber = ByteBuffer.allocate(32).put(ids, 0, Math.min(ids.length, 32)).array();

            // Cut type and RFID are applied only when the factory returned a PageData.
            if (pageData instanceof PageData) {
                ((PageData) pageData).cutType = jobCommitData.cutType;
                printTask.rfid = jobCommitData.rfidEpc;
            }
            PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "printTask is " + printTask);
            pageTaskQueue.add(printTask);
        } catch (Exception e) {
            PrintLog.logException(PrintQueue.class.getSimpleName(), "commitData", e);
        }
        // Runs after both success and failure, which releases the wait in needAppData.
        isWaitCommitData = false;
    }

    /**
     * 等待打印任务数据提交
     */
    public void waitDataCommit(int paperType) {
        // Starting again discards queued pages and stops any running loop; notifyAll first wakes a
        // thread blocked on pauseLock before shutdownNow interrupts it.
        this.paperType = paperType;
        PrintLog.debug(PrintQueue.class.getSimpleName(), "waitDataCommit", "start waitDataCommit");
        pageIndex.set(1);
        pageTaskQueue.clear();
        if (printExecutor != null) {
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
            printExecutor.shutdownNow();
            while (!printExecutor.isShutdown()) {
                SystemClock.sleep(10);
            }
        }

        printState = PRINT_STATE_START;
        realPrintState = printState;
        // Each run gets a new executor; loopExecutor lets the catch below clear printExecutor only
        // if no newer run has replaced it.
        printExecutor = ThreadUtil.getSingleThreadPool("PrintQueue-" + UUID.randomUUID());
        final ExecutorService loopExecutor = printExecutor;

        printExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        synchronized (pauseLock) {
                            // Blocks while paused until resumePrint, cancelPrint or a restart
                            // notifies pauseLock.
                            if (printState == PRINT_STATE_PAUSE) {
                                pauseLock.wait();
                            }
                        }

                        PrintLog.info(TAG, "startJob", "判断printState：" + printState);
                        // Only IDLE or CANCEL ends the loop; ERROR, PAUSE_ING and PAUSE_END keep
                        // it running.
                        if (printState == PRINT_STATE_IDLE || printState == PRINT_STATE_CANCEL) {
                            break;
                        }

                        synchronized (pauseLock) {
                            // This check repeats on every pass, so while the deque stays short the
                            // caller gets repeated requests until commits arrive.
                            if (pageTaskQueue.size() <= WAIT_BUFFER_SIZE && printState != PRINT_STATE_CANCEL) {
                                OnPrintBuffer OnPrintBuffer = new OnPrintBuffer();
                                OnPrintBuffer.index = pageIndex.get();
                                inPrintCallback.sdkCallback(OnPrintBuffer);
                            }
                        }
                        // The 2-second timeout lets the loop recheck the state and request data
                        // again when nothing has been committed.
                        PagePrintTask pagePrintTask = pageTaskQueue.poll(2, TimeUnit.SECONDS);
                        if (pagePrintTask == null) {
                            continue;
                        }
                        // Skips tasks that are already finished, for example one committed with
                        // quantity 0.
                        while (pagePrintTask != null && pagePrintTask.isFinish()) {
                            pagePrintTask = pageTaskQueue.poll(2, TimeUnit.SECONDS);
                        }
                        if (pagePrintTask == null) {
                            continue;
                        }
                        // After commitData, a task whose isFinish is still false goes back to the
                        // head of the deque for another pass.
                        printerFactory.getPrintTask().commitData(pagePrintTask, "", "");
                        PrintLog.debug(PrintQueue.class.getSimpleName(), "execute", "commitData finish" + "    pagePrintTask.isFinish():" + pagePrintTask.isFinish() + "taskSize:" + pageTaskQueue.size());
                        // 还未打印完，放回去
                        if (!pagePrintTask.isFinish()) {
                            pageTaskQueue.addFirst(pagePrintTask);
                        }
                    }
                } catch (Exception e) {
                    // An interrupt from shutdownNow surfaces as InterruptedException from wait or
                    // poll and ends the loop here.
                    if (printExecutor == loopExecutor) {
                        printExecutor = null;
                    }
                }
                PrintLog.debug(PrintQueue.class.getSimpleName(), "waitDataCommit#run", "exit print loop");
            }
        });
    }

    /**
     * Resets like waitDataCommit, but here the printer task pulls pages: need() sends one page per
     * request on printExecutor, and needAppData() runs a separate loop on appDataExecutor that
     * asks the caller for pages.
     */
    public void waitDataCommitNew(int paperType) {
        this.paperType = paperType;
        PrintLog.debug(PrintQueue.class.getSimpleName(), "waitDataCommitNew", "start waitDataCommitNew");

        pageIndex.set(1);
        pageTaskQueue.clear();
        isWaitCommitData = false;

        if (printExecutor != null) {
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
            if (appDataExecutor != null) {
                appDataExecutor.shutdownNow();
            }
            printExecutor.shutdownNow();
            while (!printExecutor.isShutdown()) {
                SystemClock.sleep(10);
            }
        }

        printExecutor = ThreadUtil.getSingleThreadPool("PrintQueue-" + UUID.randomUUID());
        appDataExecutor = ThreadUtil.getSingleThreadPool("AppData-" + UUID.randomUUID());

        ProtocolV3PrinterTask task = null;
        try {
            // If the factory's task is not a ProtocolV3PrinterTask, the cast fails and the method
            // returns before printState is set or the job is started.
            task = (ProtocolV3PrinterTask) printerFactory.getPrintTask();
        } catch (Exception e) {
            return;
        }
        final ProtocolV3PrinterTask finalProtocolV3PrinterTask = task;

        printState = PRINT_STATE_START;
        realPrintState = printState;
        finalProtocolV3PrinterTask.setNeedDataCallBack(new NeedDataCallBack() {
            // Pages handed back by onError, kept sorted by page index and resent before any new
            // page is taken from the deque.
            ArrayList<PagePrintTask> alreadyCommit = new ArrayList<>();

            @Override
            public void need() {
                printExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PrintLog.debug(PrintQueue.class.getSimpleName(), "need()", "pageTaskQueue.size:" + pageTaskQueue.size() + "     alreadyCommit.size:" + alreadyCommit.size());
                            if (alreadyCommit.size() > 0) {
                                PagePrintTask pagePrintTask = alreadyCommit.get(0);
                                alreadyCommit.remove(0);
                                finalProtocolV3PrinterTask.sendPageData(pagePrintTask);
                                return;
                            }
                            PagePrintTask pagePrintTask = null;
                            // Waits for up to four 2-second polls (about 8 seconds) and stops
                            // early on IDLE or CANCEL; if the deque stays empty, sendPageData
                            // receives null.
                            for (int i = 0; i < 4; i++) {
                                if (printState == PRINT_STATE_IDLE || printState == PRINT_STATE_CANCEL) {
                                    return;
                                }
                                pagePrintTask = pageTaskQueue.poll(2, TimeUnit.SECONDS);
                                if (pagePrintTask != null) {
                                    break;
                                }
                            }
                            finalProtocolV3PrinterTask.sendPageData(pagePrintTask);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PrintLog.debug(PrintQueue.class.getSimpleName(), "need()", "error:" + e.getMessage());
                        }


                    }
                });


            }

            @Override
            public void needAppData() {
                appDataExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (!Thread.currentThread().isInterrupted()) {

                                // While a request is outstanding, the loop sleeps 1 ms at a time
                                // until commitData clears the flag or the job stops.
                                if (isWaitCommitData) {
                                    if (printState != PRINT_STATE_IDLE && printState != PRINT_STATE_CANCEL) {
                                        Thread.sleep(1);
                                        continue;
                                    } else {
                                        return;
                                    }
                                } else {
                                    if (printState == PRINT_STATE_IDLE || printState == PRINT_STATE_CANCEL) {
                                        return;
                                    }
                                }

                                synchronized (pauseLock) {
                                    if (pageTaskQueue.size() <= WAIT_BUFFER_SIZE && printState != PRINT_STATE_CANCEL) {
                                        PrintLog.info(TAG, "needAppData", pageTaskQueue.size() + "");
                                        OnPrintBuffer OnPrintBuffer = new OnPrintBuffer();
                                        OnPrintBuffer.index = pageIndex.get();
                                        // The flag is set before the callback, so only one request
                                        // is outstanding per commit.
                                        isWaitCommitData = true;
                                        inPrintCallback.sdkCallback(OnPrintBuffer);
                                    }
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            // An interrupt from shutdownNow ends up here and drops the executor
                            // reference.
                            appDataExecutor = null;
                        }
                    }
                });

            }

            @Override
            public synchronized void onError(ArrayList<PagePrintTask> pagePrintTaskArrayList) {
                if (pagePrintTaskArrayList != null && pagePrintTaskArrayList.size() > 0) {
                    for (PagePrintTask pagePrintTask : pagePrintTaskArrayList) {
                        if (!alreadyCommit.contains(pagePrintTask)) {
                            alreadyCommit.add(pagePrintTask);
                            PrintLog.debug(TAG, "need()  onError", "pagePrintTask:" + pagePrintTask.toString());
                        }
                    }

                    // Sorts by ascending page index, so need() resends the earliest failed page
                    // first.
                    Collections.sort(alreadyCommit, new Comparator<PagePrintTask>() {
                        @Override
                        public int compare(PagePrintTask o1, PagePrintTask o2) {
                            if (o1.getPageIndex() < o2.getPageIndex()) {
                                return -1;
                            }
                            return 1;
                        }
                    });

                }
            }
        });

        // startJob registers inPrintCallback with the printer task before printPage is queued
        // below.
        startPrint();

        PrintLog.info(TAG, "waitDataCommitNew", "outputStrem:" + finalProtocolV3PrinterTask.inputStream
                + "    outputStrem2:" + ((IxlebexPrinterTask) printerFactory.getPrintTask()).inputStream);
        printExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // printPage runs on printExecutor; if it throws, the reference is cleared.
                    finalProtocolV3PrinterTask.printPage();

                } catch (Exception e) {
                    e.printStackTrace();
                    printExecutor = null;
                    PrintLog.debug(TAG, "waitDataCommitNew#run", "Exception:" + e.getMessage());
                }
                PrintLog.debug(TAG, "waitDataCommitNew#run", "exit print loop");
            }
        });
    }

    /**
     * 打印状态callback回调
     */
    private final GlobalCallback inPrintCallback = new GlobalCallback() {

        @Override
        public void sdkCallback(final OnBaseData object) {

            // An error sets both states to ERROR, and the handling then splits on whether the code
            // is a pause condition.
            if (object instanceof OnPrintError) {
                final OnPrintError OnPrintError = (OnPrintError) object;
                printState = PRINT_STATE_ERROR;
                realPrintState = PRINT_STATE_ERROR;

                if (ErrorCode.isPause(OnPrintError.errorCode)) {
                    // pausePrint accepts the ERROR state, so this call does send the pause command
                    // to the device and sets printState to PAUSE.
                    pausePrint();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The caller receives the code shifted right by 8, with 0xff mapped to
                            // -1; for example 0x0301 becomes 3. printState 1 is reported for this
                            // pausing branch and 2 for the stopping branch.
                            int i = (OnPrintError.errorCode >>= 8);
                            if (i == 0xff) {//为了兼容旧版本错误码
                                i = -1;
                            }
                            OnPrintError.errorCode = i;
                            OnPrintError.printState = 1;

                            globalCallback.sdkCallback(OnPrintError);
                        }
                    });


                } else {
                    //非暂停异常执行任务结束
                    if (!ErrorCode.isCommunicationException(((OnPrintError) object).errorCode)) {
                        try {
                            cancelPrint();
                        } catch (Exception e) {
                            //队列若已经cancel,会抛出异常,只是捕获
                        }
                    }

                    // IDLE makes both loops exit on their next state check, and shutdownNow
                    // interrupts any wait in progress.
                    printState = PRINT_STATE_IDLE;

                    if (printExecutor != null) {
                        printExecutor.shutdownNow();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int i = (OnPrintError.errorCode >>= 8);
                            if (i == 0xff) {//为了兼容旧版本错误码
                                i = -1;
                            }

                            OnPrintError.errorCode = i;
                            OnPrintError.printState = 2;

                            globalCallback.sdkCallback(OnPrintError);
                        }
                    });

                }
            } else if (object instanceof OnPrintPauseing) {
                // Pause events change only printState, not realPrintState.
                printState = PRINT_STATE_PAUSE_ING;
                globalCallback.sdkCallback(object);
            } else if (object instanceof OnPrintPause) {
                printState = PRINT_STATE_PAUSE;
                globalCallback.sdkCallback(object);
            } else if (object instanceof OnPrintResume) {
                printState = PRINT_STATE_START;
                globalCallback.sdkCallback(object);
            } else {
                globalCallback.sdkCallback(object);
            }
        }
    };

    /**
     * Cancel print and reset printer status
     */
    public boolean cancelPrint() {
        PrintLog.debug(TAG, "cancelPrint", "begin：");
        // realPrintState becomes CANCEL even when the device call below is skipped.
        realPrintState = PRINT_STATE_CANCEL;
        if (printerFactory == null
                || printState == PRINT_STATE_CANCEL) {
            return true;
        }

        printState = PRINT_STATE_CANCEL;
        boolean cancelState = false;

        try {
            cancelState = printerFactory
                    .getPrintTask()
                    .cancelJob(outputStream, inputStream);

        } catch (JCPrinter.PrinterException e) {

            PrintLog.logException(JCPrinter.class.getSimpleName(),
                    "cancelPrint", e);

        } finally {
            // printState ends as IDLE whether cancelJob succeeds or throws, so a later cancel
            // reaches the device again.
            printState = PRINT_STATE_IDLE;
        }

        //防止处于暂停卡住导致数据循环无法启动
        synchronized (pauseLock) {
            // Wakes a loop blocked in pauseLock.wait; notify wakes only a single waiter.
            pauseLock.notify();
        }

        if (printExecutor != null) {
            if (appDataExecutor != null) {
                appDataExecutor.shutdownNow();
            }
            printExecutor.shutdownNow();
            // shutdownNow is repeated every 10 ms until the executor reports that it is shut down.
            while (!printExecutor.isShutdown()) {
                SystemClock.sleep(10);
                printExecutor.shutdownNow();
            }

        }
        printExecutor = null;

        PrintLog.debug(TAG, "cancelPrint", "end");
        return cancelState;
    }


    public boolean endPrint() {

        PrintLog.debug(TAG, "endPrint", "begin");

        // The end-job command is sent first, and only then is CANCEL set so both loops stop;
        // because printState stays CANCEL, a later cancelPrint returns true at once.
        boolean cancelState = printerFactory
                .getPrintTask()
                .endJob(outputStream, inputStream);
        printState = PRINT_STATE_CANCEL;

        if (printExecutor != null) {
            printExecutor.shutdownNow();
            while (!printExecutor.isShutdown()) {
                SystemClock.sleep(10);
            }
        }

        if (appDataExecutor != null) {
            appDataExecutor.shutdownNow();
            while (!appDataExecutor.isShutdown()) {
                SystemClock.sleep(10);
            }
        }
        if (appDataExecutor != null) {
            appDataExecutor = null;
        }
        printExecutor = null;

        return cancelState;
    }

    public void startPrint() {
        // Passes inPrintCallback rather than the caller's callback, so state changes are applied
        // before events are forwarded.
        printerFactory.getPrintTask().startJob(inPrintCallback, inputStream, outputStream);
    }

    /**
     * Pause print task
     */
    public boolean pausePrint() {
        PrintLog.debug(TAG, "pausePrint", "begin");
        final OnPrintPause onPrintPause = new OnPrintPause(false);

        // Only START or ERROR can pause; otherwise a pending pause reports OnPrintPauseing(2) and
        // returns true, and any other state reports a false OnPrintPause and returns false.
        if (printState != PRINT_STATE_START && printState != PRINT_STATE_ERROR) {
            //不是打印ing状态不响应此事件
            if (inPrintCallback != null) {
                if (printState == PRINT_STATE_PAUSE_ING) {
                    inPrintCallback.sdkCallback(new OnPrintPauseing(2));
                    return true;
                } else {
                    inPrintCallback.sdkCallback(onPrintPause);
                }
            }
            PrintLog.debug(TAG, "pausePrint", "end1");
            return false;
        }
        // The state is set before the device command, so the waitDataCommit loop blocks on its
        // next pass even if pause throws.
        printState = PRINT_STATE_PAUSE;
        try {
            printerFactory
                    .getPrintTask()
                    .pause(inputStream, outputStream);
        } catch (JCPrinter.PrinterException e) {
            PrintLog.logException(JCPrinter.class.getSimpleName(), "pausePrint", e);
        }
        PrintLog.debug(TAG, "pausePrint", "end2");
        return true;
    }

    /**
     * Resume print task
     */
    public void resumePrint() {
        PrintLog.debug(TAG, "resumePrint", "begin");
        final OnPrintResume resumePrint = new OnPrintResume(false);
        // Resumes only from PAUSE; in any other state the caller gets a false OnPrintResume, which
        // inPrintCallback also turns into printState START.
        if (printState != PRINT_STATE_PAUSE || printState == PRINT_STATE_PAUSE_ING) {

            inPrintCallback.sdkCallback(resumePrint);
            PrintLog.debug(TAG, "resumePrint", "end");
            return;
        }
        printState = PRINT_STATE_START;
        realPrintState = printState;
        printerFactory
                .getPrintTask()
                .resume(inputStream, outputStream);

        //通知打印队列继续打印
        synchronized (pauseLock) {
            // Wakes the waitDataCommit loop that is blocked in pauseLock.wait.
            pauseLock.notify();
        }
        PrintLog.debug(TAG, "resumePrint", "end");

    }

    public int getPrintState() {
        // Returns realPrintState rather than printState, so pause transitions are not visible to
        // callers.
        return realPrintState;
    }

}
