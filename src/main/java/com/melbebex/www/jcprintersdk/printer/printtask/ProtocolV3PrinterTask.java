/*
 * Runs a paged print job over a command-and-reply byte protocol. printPage starts a single-thread
 * executor that sends the start command, asks the app for page data through NeedDataCallBack, then
 * polls printer progress until every copy is done or the job stops. Each page given to
 * sendPageData is queued in tasks and sent as page start, page size, image blocks and page end.
 * Each block is held back until the spare space reported in progress replies allows it, and
 * checkLine confirms it. Progress replies decrement the current PagePrintTask once per printed
 * page, fire progress callbacks and move to the next queued task; printState, printLock and
 * DataSend.sendDataLock are shared by the caller and polling threads, and states 0, 3 and 4 make
 * the sending and polling loops return early.
 */
package com.melbebex.www.jcprintersdk.printer.printtask;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.bean.OnPrintResume;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.callback.NeedDataCallBack;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;
import com.melbebex.www.jcprintersdk.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Subclasses can override resolveTime to report a wait time taken from the progress reply; the
 * default reports 0.
 */
public abstract class ProtocolV3PrinterTask extends IxlebexPrinterTask {
    public static final String TAG = "ProtocolV3PrinterTask";
    /**
     * When true, each progress callback carries ribbonUsed: the canvas width for rotation 90 or
     * 270, otherwise the canvas height. printPage resets it to false.
     */
    protected boolean isCallBackRibbonUsed = false;

    /**
     * Copies still expected in the job. It is set by setTotalQuantityOfPrints and sent with the
     * start command, then decremented once per printed page seen in a progress reply. Zero ends
     * waitProgressAlways, sendPrintData and the pause wait loop.
     */
    protected  int mTotalQuantityOfPrints;
    protected  NeedDataCallBack needDataCallBack;
    /**
     * Pages accepted by sendPageData, in arrival order. When the current task finishes, the head
     * of this list becomes pagePrintTask. printPage clears it.
     */
    protected ArrayList<PagePrintTask> tasks = new ArrayList<>();
    /**
     * False while a sending thread pushes page data. waitProgressAlways only sends its own
     * progress queries while this is true, so during sending the only queries come from
     * sendPrintData's space checks.
     */
    protected boolean isThreadWaitPage = true;
    /**
     * Counts polls made while printing with no change in page, page percent or line percent. Once
     * it exceeds maxTimeoutCount, error 5644 is raised.
     */
    protected int timeOutCount = 0;
    /**
     * Page count from the last progress reply. The difference to the next reply's count is the
     * number of pages to apply to the current task.
     */
    protected volatile int lastPage = 0;
    protected volatile int lastPagePercent = 0;
    protected volatile int lastPositionPercent = 0;
    /**
     * handleException waits 1 s first if an error arrives less than 1000 ms after this time.
     */
    protected long lastResumeTime;
    /**
     * Runs sendPrintStart and the polling loop for one job. It is replaced on each printPage and
     * shut down by cancelJob.
     */
    protected ThreadPoolExecutor progressExecutor;

    /**
     * Lets the first block after printPage go out without polling for spare space.
     */
    protected boolean isFirstPacket = true;


    /**
     * Counts consecutive all-zero progress replies; five in a row raise error 5632.
     */
    protected int emptyCount = 0;
    /**暂停的时候需要，特殊处理
     * 暂停回复状态
     * 2:暂停
    */
    protected int printReplyStatus = 0;
    /**
     * Free space reported by the printer in progress replies. It is reset to maxPacket in
     * printPage and lowered by packetSize after each block is written, until the next reply
     * overwrites it.
     */
    protected volatile int sparePacket;
    /**
     * Lines per block, passed to BitmapUtil.generatePageData; it is also the amount subtracted
     * from sparePacket per block. setPacketSize sets it from minSize.
     */
    public int packetSize = 200;


    /**
     * Pages at least this tall are sent one copy per pass; shorter pages send all copies in one
     * pass. It is also the starting sparePacket.
     */
    protected int maxPacket = 0;

    protected int singePacket = 0;
    protected int dounlePacket = 0;
    protected int sixteenGrayPacket =0;

    /**
     * Largest chunk in bytes for one stream write when interval is not 0. A zero value is replaced
     * by 200.
     */
    public int maxLength = 1024;
    /**
     * Milliseconds to sleep between chunks. With 0, each block is written in a single call.
     */
    public int interval = 1;


    /**
     * Sets state 3 before taking printLock, so loops on other threads see the cancel and return.
     * Under the lock it sends end-job, stops the polling executor, sleeps 300 ms, re-enables
     * heartbeats and drops the current task. Exceptions in that block are swallowed, and the
     * method returns true in every case.
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream) {
        PrintLog.debug(TAG,"cancelJob","call method");
        printReplyStatus =0;
        printState.set(3);

        synchronized (printLock) {
            PrintLog.debug(TAG,"cancelJob","获得printLock锁");
            try {
                sendEndJob();
                if (progressExecutor !=null){
                    progressExecutor.shutdownNow();
                }
                Thread.sleep(300);
            } catch (Exception e) {}


            PrintLog.debug(TAG,"cancelJob","end "+printState);
            HeartBeatConstant.getInstance().setBeat(true);
            pagePrintTask = null;
        }
        return true;
    }
    /**
     * In error state 4, it first applies pages already printed, hands every queued task back
     * through onError, sends an end-job check, re-enables heartbeats and reports a pause. In any
     * other state, it sets state 7, sends the pause command and waits for the printer to confirm.
     * It then sets state 2 and reports the pause.
     */
    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(TAG,"pause","begin");
        if (printState.get() == 4) {
            pauseWaitPage();

            needDataCallBack.onError(tasks);
            try {
                DataCheck.checkEndJob(15, outputStream, inputStream);
            } catch (Exception e) {
            }

            HeartBeatConstant.getInstance().setBeat(true);
            OnPrintPause onPrintPause = new OnPrintPause(true);
            printCallback.sdkCallback(onPrintPause);
            PrintLog.debug(TAG,"pause","end, state:"+printState.get());

        } else {
            synchronized (printLock){
                PrintLog.debug(TAG,"pause","获得printLock锁");
                printState.set(7);
                try {
                    DataSend.sendPauseOrResume(true, outputStream, inputStream, printCallback);
                    pauseWaitPage();

                    // Each pass sleeps 45 ms and waits up to 5 ms, so the cap of 1200 passes gives
                    // up after roughly 60 s or more.
                    int times = 0;
                    while (true) {
                        // printReplyStatus is written by waitProgress on the polling thread from
                        // the progress reply. printLock.wait below releases the lock briefly, so
                        // that thread can take printLock when it switches tasks.
                        if (printReplyStatus == 2) {
                            break;
                        } else {
                            // The loop also stops when the state leaves 7 (for example a cancel
                            // sets 3) or when no copies remain.
                            if(printState.get()==7&&mTotalQuantityOfPrints!=0){
                                Thread.sleep(45);
                                printLock.wait(5);
                                times++;
                                if (times >=1200){
                                    break;
                                }
                            }else {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Lets waitProgressAlways resume polling, which is what keeps printReplyStatus and
                // the page count up to date while paused.
                isThreadWaitPage = true;
                OnPrintPause onPrintPause = new OnPrintPause(true);
                printState.set(2);
                printCallback.sdkCallback(onPrintPause);
                PrintLog.debug(TAG,"pause","end, state:"+printState.get());
            }
        }
    }
    //暂停之后，多余页的处理
    public void pauseWaitPage(){
        // Sends one progress query and applies any pages printed since lastPage to the current
        // task, as waitProgress does. Spare space, timeouts and error bytes are not touched. It
        // does nothing when there is no current task.
        if(pagePrintTask ==null)return;
        // Holding sendDataLock keeps the query from interleaving with a block write or a page
        // command.
        synchronized (DataSend.sendDataLock) {
                byte[] replyData = DataSend.printWaitPageNumber(outputStream, inputStream);
                int waitProgressHeadIndex = DataResloveUtil.getByteIndexOf(replyData, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);
                if((waitProgressHeadIndex!=-1)){
                    try {
                        // A reply must reach at least head+5 to hold the page count. Shorter
                        // replies are ignored, and reads past the end are caught below and
                        // ignored.
                        if (replyData.length < waitProgressHeadIndex + 6) return;
                        // The page count is big-endian in the two bytes after the length byte. For
                        // example, bytes 0x00 0x03 give page 3.
                        int page = (replyData[4 + waitProgressHeadIndex] << 8) + ByteUtil.byte2int(replyData[5 + waitProgressHeadIndex]);
                        // The length byte at head+3 locates the trailer: two 0xAA bytes at
                        // head+5+len and head+6+len. For example, with head 0 and length 8, the
                        // trailer sits at indexes 13 and 14. A reply without both bytes is
                        // ignored.
                        byte lenght = replyData[3 + waitProgressHeadIndex];
                        if (replyData[5 + waitProgressHeadIndex + lenght] != (byte) 0xAA) return;
                        if (replyData[5 + waitProgressHeadIndex + lenght + 1] != (byte) 0xAA) return;

                        if( page!=lastPage) {
                            PrintLog.info(TAG,"pauseWaitPage","page:" + page + "   lastPage:" + lastPage+" byte：" + ByteUtil.toHexLog(replyData));
                            // If lastPage is 2 and the reply says 5, three decrements and three
                            // progress callbacks follow.
                            int addPageSize =  page - lastPage;
                            lastPage = page;
                            PrintLog.info(TAG,"pauseWaitPage","   设置lastPage:" + lastPage);
                            for (int j = 0; j < addPageSize; j++) {
                                pagePrintTask.decrease();
                                mTotalQuantityOfPrints--;
                                PrintLog.info(TAG,"waitProgress","pagePrintTask:" + pagePrintTask.toString());
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                //回调
                                OnPrintProgress printProgress = new OnPrintProgress();
                                printProgress.waitTime = resolveTime(replyData, waitProgressHeadIndex, lenght);
                                printProgress.pageIndex = pagePrintTask.getPageIndex();
                                printProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                                if (isCallBackRibbonUsed){
                                    PageData pageData = (PageData) pagePrintTask.pageData;
                                    printProgress.ribbonUsed = (pageData.rotation ==90 || pageData.rotation ==270)?pageData.canvasWidth : pageData.canvasHeight;
                                }
                                callbackProgress(printProgress);
                                // A finished task is dropped and the next queued one becomes
                                // current. When the queue is empty, the current task becomes
                                // null until sendPageData sets a new one.
                                if (pagePrintTask.isFinish()) {
                                    // A finished task is removed here without printLock, unlike in
                                    // waitProgress.
                                    tasks.remove(pagePrintTask);
                                    if (tasks.size() > 0) {
                                        pagePrintTask = tasks.get(0);
                                    } else {
                                        pagePrintTask = null;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }

    }
    @Override
    public void startJob(GlobalCallback callback, InputStream inputStream, OutputStream outputStream) {
        // The page counters are cleared before the superclass start, so the first progress reply
        // of the job is measured from 0.
        lastPage = 0;
        lastPagePercent = 0;
        PrintLog.debug(TAG,"sendPrintData", "lastPage =" + lastPage);
        super.startJob(callback, inputStream, outputStream);

        PrintLog.info(TAG,"waitDataCommitNew", "outputStrem4:" + this.inputStream + "   ");

    }
    /**
     * Splits the bitmap into blocks of packetSize lines, using the superclass point limit along
     * with the rotate and mirror flags.
     */
    @Override
    public PageData generatePrintData(byte[] mPrintBitmap, int width, int height, boolean rotate, boolean mirror) {
        return BitmapUtil.generatePageData(mPrintBitmap, width, height, packetSize, getPointLimit(), rotate, mirror);
    }



    /**
     * 执行打印
     */
    @Override
    public void printPage() {
        // Resets per-job state, then hands the start command, the data request and polling to a
        // new single-thread executor, so this method returns without waiting for the job. Its own
        // PrinterException handling only covers the steps before the executor starts.
        isCallBackRibbonUsed =false;
        // With no output stream yet, it waits 100 ms once and then carries on either way.
        if (outputStream == null) {
            SystemClock.sleep(100);
        }
        // Cleared so the first sendPageData of this job becomes the current task.
        pagePrintTask = null;

        try {
            DataProcess.setIgnoredErrors(new byte[]{});

            //打印之前设置心跳为false
            if (hasHeartbeat()) {
                HeartBeatConstant.getInstance().setBeat(false);
            }

            synchronized (printLock) {

                lastPage = 0;
                lastPagePercent = 0;
                isFirstPacket = true;
                tasks.clear();
                // sparePacket starts at maxPacket until the first progress reply reports the real
                // space.
                sparePacket = maxPacket; //重置
                // The old executor is shut down first, so a previous job's polling loop does not
                // keep running beside the new one.
                if(progressExecutor!=null){
                    try {
                        progressExecutor.shutdownNow();
                        progressExecutor= null;
                    }catch (Exception e){
                    }
                }
                progressExecutor=
                        ThreadUtil.getSingleThreadPool("CommitDataExecutor" + "-" + UUID.randomUUID());
                progressExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                              // sendPrintStart moves the state to 1 before data is requested.
                              // sendPageData skips sending while the state is still 0, which
                              // resume sets before calling printPage.
                              sendPrintStart();
                              needDataCallBack.needAppData();
                              needDataCallBack.need();
                              waitProgressAlways();
                        } catch (JCPrinter.PrinterException e) {
                            // A PrinterException from the start command or from the polling
                            // timeout goes to handleException; any other exception is only logged.
                            handleException(e);
                        } catch (Exception e) {
                            PrintLog.debug(TAG,"waitProgress", "Exception......... " + e.getMessage());
                        }
                        PrintLog.debug(TAG,"waitProgress", "waitProgress......... end");
                    }
                });
            }
        } catch (JCPrinter.PrinterException e) {
            handleException(e);
        }
        PrintLog.debug(TAG,"printPage","end state:"+printState);
    }



    /**
     * 等待时间，默认0
     */
    public int resolveTime(byte[] data, int headIndex, int type_length) {

        // The arguments are the reply, the head index and the length byte, so an override can read
        // a wait time from the same reply.
        return 0;
    }


    /**
     * From paused state 2, it sends the resume command and sets state 1, then waits 1 s outside
     * the lock before reporting success. A failed send reports OnPrintResume(false) and leaves
     * state 2, though the finally block still records lastResumeTime. From any other state, it
     * reports success, sets state 0 and restarts the job with printPage.
     */
    @Override
    public void resume(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(TAG,"resume","begin");
        //暂停之后设置心跳为false
        HeartBeatConstant.getInstance().setBeat(false);
        if(printState.get() == 2)  {
            synchronized (printLock) {
                PrintLog.debug(TAG,"resume","获得printLock锁");
                try {
                    DataSend.sendPauseOrResume(false, outputStream, inputStream, printCallback);
                    printState.set(1);
                } catch (Exception e) {
                    printCallback.sdkCallback(new OnPrintResume(false));
                    return;
                } finally {
                    lastResumeTime = System.currentTimeMillis();
                    PrintLog.debug(TAG,"resume","end "+printState);
                }
            }
            try {
                Thread.sleep(1000);
                printCallback.sdkCallback(new OnPrintResume(true));

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else
        {
            //需要回调
            printCallback.sdkCallback(new OnPrintResume(true));
            // State 0 rather than 1 makes sendPrintStart in the restarted job actually send the
            // start command, because it skips that command when the state is already 1.
            printState.set(0);
            printPage();
        }
    }


    /**
     * 页完成指令
     */
    @Override
    public void sendEndPage() {
        // Sent under sendDataLock; any non-zero result from the end-page check raises error 5638.
        synchronized (DataSend.sendDataLock) {
            int state = DataCheck.checkEndPage(15, outputStream, inputStream,printCallback);
            PrintLog.info(IxlebexPrinterTask.class.getSimpleName(),"sendEndPage","receive response");
            if (state != 0) {
                throw new JCPrinter.PrinterException(5638);
            }
        }
    }

    /**
     * 发送图片数据
     *
     * @param printTask
     */
    public void sendPageData(PagePrintTask printTask) {
        // Called once per page from the app side. Under printLock, the first page of a job becomes
        // the current task; in error state 4, the page is handed back through onError instead of
        // being queued. Outside the lock, it sends the page and then asks for the next one through
        // need().
        synchronized (printLock){
            // The current task is set before the null check, so a null argument changes nothing
            // and only logs.
            if (pagePrintTask ==null){
                pagePrintTask = printTask;
            }
            if(printTask ==null) {
                PrintLog.debug(TAG, "sendPageData", "无数据");
                return;
            }
            PrintLog.debug(TAG, "sendPageData", "printTask:" + printTask.toString() +" page_height:"+ ((PageData) printTask.pageData).pageHeight+"   maxPacket:"+maxPacket);
            if (printState.get() == 4) {
                ArrayList<PagePrintTask> list = new ArrayList<>();
                list.add(printTask);
                needDataCallBack.onError(new ArrayList<>(list));
                return;
            }else {
                // Queued tasks are consumed in order by waitProgress as their pages finish
                // printing.
                tasks.add(printTask);
            }
        }

        // 状态0、3(取消)、4(异常)时不发送数据
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return;
        }
        try {
            // Pauses waitProgressAlways polling while this thread sends; sendPrintData polls for
            // spare space itself.
            isThreadWaitPage = false;
            //页高不小于maxPacket时，按份逐次发送单页
            if (((PageData) printTask.pageData).pageHeight >= maxPacket) {
                // remain is read once before the loop, because waitProgress can decrease it while
                // copies are being sent.
                int mRemain = printTask.remain;
                for (int i = 0; i < mRemain; i++) {
                    if (printState.get() == 0 || printState.get() == 3||printState.get() == 4) {
                        return;
                    }
                    sendPageInfo(printTask);

                }
            } else {
                sendPageInfo(printTask);
            }
            isThreadWaitPage = true;

            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                return;
            }
            // The next page is requested only while the job is still active.
            needDataCallBack.need();
        } catch (JCPrinter.PrinterException printerException) {
            handleException(printerException);
        }
    }

    /**
     * 发送页开始、页尺寸、图像数据和页结束
     */
    public void sendPageInfo(PagePrintTask pageTask) {

        // Page start and page size are sent under printLock, so cancelJob and the non-error pause
        // path, which both take printLock, wait until both are sent. Image data goes out outside
        // the lock, so those calls can run mid-page. End-page is sent only if the job is still
        // active.
        synchronized (printLock){
            PrintLog.debug(TAG,"sendPageInfo", "获得printLock锁");
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG,"sendPageInfo", "state： " + printState.get());
                return;
            }
            sendPageStart();
            sendPageSize(pageTask);
        }

        sendPrintData((PageData) pageTask.pageData);
        synchronized (printLock) {
            if(printState.get()==0||printState.get()==3||printState.get() == 4) {
                PrintLog.debug(TAG,"sendPageInfo","state： " +printState.get());
                return;
            }
            sendEndPage();
        }
    }



    /**
     * 页开始指令
     */
    @Override
    public void sendPageStart() {
        // Sent under sendDataLock; a non-zero result raises error 5637, and 0 means the page
        // started.
        synchronized (DataSend.sendDataLock) {
            int state = DataSend.printPageStartInstructionSend(outputStream, inputStream, printCallback);
            // 0 成功
            if (state != 0) {
                throw new JCPrinter.PrinterException(5637);
            } else {
                PrintLog.info(TAG,"sendPageStart", "页开始成功");
            }
        }
    }
    /**
     * 设置页宽和份跟
     *
     * @param pageTask
     */
    public void sendPageSize(PagePrintTask pageTask) {
        //页高不小于maxPacket时只发送单页
        PageData pageData = (PageData) pageTask.pageData;
        // The copy count is 1 for tall pages, because sendPageData repeats them per copy. Shorter
        // pages send their remaining copies in one command. A non-zero reply raises error 5642.
        int mRemain =1;
        if (pageData.pageHeight < maxPacket){
            mRemain = pageTask.remain;
        }
        synchronized (DataSend.sendDataLock) {
            int state;
            state = DataSend.sendPageSize(pageData.pageHeight, pageData.pageWidth, mRemain, outputStream, inputStream, printCallback);
            if (state != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }
    }

    /**
     * 发送图片数据
     *
     * @param pageData
     */
    @Override
    public void sendPrintData(PageData pageData) {
        // pageSize tracks the lines not yet confirmed, and row is the 1-based block number; both
        // feed the expected line count given to checkLine. For each block it waits for printer
        // space, waits while paused, writes the bytes in chunks, lowers sparePacket and confirms
        // through checkLine.
        int pageSize = pageData.pageHeight;
        PrintLog.debug(TAG,"sendPrintData", "pageHeight is " + pageSize);
        PageData.BlockData[] blocks = pageData.blocks;
        int row = 1;

        for (PageData.BlockData block : blocks) {
            while (true) {
                try {
                    // Also returns once no copies remain, which happens when waitProgress has
                    // counted every page as printed.
                    if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4||mTotalQuantityOfPrints == 0){
                        PrintLog.debug(TAG,"sendPrintData", "state： " + printState.get());
                        return;
                    }
                    if (isFirstPacket) {
                        //第一次发送，不需要在此处等待页包空间
                        //可以正常发送
                        break;
                    } else {
                        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                            PrintLog.debug(TAG,"sendPrintData", "state： " + printState.get());
                            return;
                        }
                        PrintLog.debug(TAG,"sendPrintData", "剩余空间 " + sparePacket);
                        // waitProgress(true) refreshes sparePacket from the printer, and each call
                        // can count toward the timeout.
                        waitProgress(true);
                        // The block is sent once space exceeds either its line count or
                        // packetSize. Otherwise it waits about 155 ms and polls again while space
                        // is at most the page height; with more space than that, it sends anyway.
                        // Example: packetSize 200, block 200 lines, page 400 lines: space 150
                        // waits, space 250 sends.
                        if (sparePacket > block.lines.length || sparePacket > packetSize) {
                            //  剩余空间可以正常发送
                            break;
                        } else {
                            if (sparePacket <= pageData.pageHeight) {
                                PrintLog.debug(TAG,"sendPrintData", "空间不足 " + sparePacket);
                                Thread.sleep(100);
                                synchronized (printLock){
                                    printLock.wait(5);
                                }
                                Thread.sleep(50);
                            }else {
                                break;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 暂停状态下不发送数据，等待恢复
            long lastTime = System.currentTimeMillis();
            // Holds the block while the printer reported status 2 and the job is in state 2
            // (paused), logging every 2 s. It ends on resume, cancel, or when no copies remain.
            while (printReplyStatus== 2&&printState.get()==2&&mTotalQuantityOfPrints!=0) {
                try {

                    Thread.sleep(100);
                    synchronized (printLock){
                        printLock.wait(5);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (System.currentTimeMillis()-lastTime>2000)   {
                    PrintLog.debug(TAG,"sendPrintData", "暂停等待中： " + printState.get());
                    lastTime = System.currentTimeMillis();
                }
            }


            if (printState.get() == 0 || printState.get() == 3||printState.get() == 4) {
                PrintLog.debug(TAG,"sendPrintData", "state： " + printState.get());
                return;
            }
            isThreadWaitPage = false;

            // After the first block, every later block goes through the space wait.
            isFirstPacket = false;

            // sendDataLock keeps the block bytes from interleaving with page commands and the
            // progress query in pauseWaitPage.
            synchronized (DataSend.sendDataLock) {
                try {
                    PrintLog.debug(TAG,"sendPrintData", "生成包数据前： ");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    for (PageData.LineData line : block.lines) {
                        baos.write(line.data);
                    }

                        PrintLog.debug(TAG,"sendPrintData", "生成包数据后： ");
                        //发送数据
                        byte[] allData = baos.toByteArray();


                    PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "    allData length:" + allData.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(allData)));
                    if (interval == 0) {
                        //全部写入
                        outputStream.write(allData);

                    } else {
                        // A zero maxLength is treated as 200, matching setPacketInterval.
                        if (maxLength == 0) {
                            maxLength = 200;
                        }
                        // Example: 2500 bytes with maxLength 1024 gives 3 chunks, 0–1024,
                        // 1024–2048 and 2048–2500, with an interval sleep after each.
                        int lens = (int) Math.ceil((float) allData.length / maxLength);
                        for (int i = 0; i < lens; i++) {
                            int start = maxLength * i;
                            int end;
                            end = maxLength * (i + 1);
                            if (end > allData.length) {
                                end = allData.length;
                            }
                            byte[] sendData = Arrays.copyOfRange(allData, start, end);
                            PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "start:" + start + "  end:" + end + "    sendData. length:" + sendData.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(sendData)));
                            outputStream.write(sendData);
                            SystemClock.sleep(interval);
                        }
                    }
                    baos.close();
                    // The full packetSize is subtracted even for a shorter last block; the next
                    // progress reply replaces the value.
                    sparePacket -= packetSize;
                    PrintLog.debug(TAG,"sendPrintData", "sparePacket is " + sparePacket+" packetsize:"+packetSize+"   maxPacket:"+maxPacket);
                    // While at least packetSize lines remain, the expected count is packetSize
                    // times the block number; otherwise it is the whole page height. Example: page
                    // 450, packetSize 200: block 1 expects 200 and leaves 250, block 2 expects 400
                    // and leaves 50, block 3 expects 450.
                    int value = checkLine(pageSize >= packetSize ? packetSize * row : pageData.pageHeight, allData);
                    if (value==1){
                        pageSize -=1*packetSize;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write is reported as error 5632, and the rest of the page is
                    // skipped.
                    handleException(new JCPrinter.PrinterException(5632));
                    return;
                }

            }
            row++;
        }
    }

    /**
     * Checks the block up to 10 times. Result 1 means the lines were accepted and is returned.
     * Result 3 resends the same bytes with the same chunking before the next check. Any other
     * result just checks again. After 10 checks without a 1, it raises error 1539; an IOException
     * during a resend is only printed. The last argument passed to the check is true when the
     * state is 0.
     */
    public int checkLine(int rowSize, byte[] allData) {

        for (int i = 0; i < 10; i++) {

            int value = DataCheck.printCheckDataDataResend(outputStream, inputStream, rowSize, printState.get() == 0);
            PrintLog.info(TAG,"checkLine", "result:" + value);
            if (value == 1) {
                //一行成功
                return value;
            } else if (value == 3) {
                try {
                    if (interval == 0) {
                        //全部写入
                        outputStream.write(allData);
                        PrintLog.debug(DataSend.class.getSimpleName(), "writeData 重发", "    allData length:" + allData.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(allData)));

                    } else {
                        if (maxLength == 0) {
                            maxLength = 200;
                        }
                        int lens = (int) Math.ceil((float) allData.length / maxLength);
                        for (int ii = 0; ii < lens; ii++) {
                            int start = maxLength * ii;
                            int end;
                            end = maxLength * (ii + 1);
                            if (end > allData.length) {
                                end = allData.length;
                            }
                            byte[] sendData = Arrays.copyOfRange(allData, start, end);
                            PrintLog.debug(DataSend.class.getSimpleName(), "writeData", "    sendData length:" + sendData.length + "     " + String.format("SDK测试-send data %s", ByteUtil.toHexLog(sendData)));
                            outputStream.write(sendData);
                            SystemClock.sleep(interval);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        throw new JCPrinter.PrinterException(1539);
    }

    /**
     * 打印开始指令
     */
    @Override
    public void sendPrintStart() {

        // The start command, carrying the total copy count, is skipped when the state is already
        // 1. A non-zero reply raises error 2306. On success the state always ends at 1.
        if (printState.get() != 1 && DataSend.printStartInstructionSendV3(outputStream, inputStream, mTotalQuantityOfPrints) != 0) {
            throw new JCPrinter.PrinterException(2306);
        }
        PrintLog.info(TAG, "startJob", "设置为PRINT_STATE_START");

        printState.set(1);

    }



    /**
     * 查询打印进度
     *
     * @return 已停止或已按异常处理时返回true
     */
    public boolean waitProgress(boolean needTimeOut) {

        // Sends one progress query and parses the reply, updating sparePacket, page counters, task
        // progress, printReplyStatus and the timeout count. It returns true when the job is
        // stopped or an error was handled, and false otherwise. Only the timeout case throws;
        // every other error goes through handleException.
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            //可能被取消，空闲状态不用往下走
            return true;
        }
        PrintLog.debug(TAG,"waitProgress", "开始发送数据a3：" + printState.get());
        byte[] replyData = null;
        replyData = DataSend.printWaitPageNumber(outputStream, inputStream);
        // A null reply is handled as error 5632. handleException then leaves the state at 3 or 4,
        // so the check below returns before the reply is used.
        if (replyData == null) {
            handleException(new JCPrinter.PrinterException(5632));
        } else {
            // An all-zero reply is compared against a zero array of the same length; five in a row
            // count as error 5632.
            byte[] emptyData = new byte[replyData.length];
            if (Arrays.equals(replyData, emptyData)) {
                emptyCount++;
                PrintLog.debug(TAG,"waitProgress", "emptyCount:" + emptyCount);
                if (emptyCount>=5) {
                    // 连续5次空数据，按异常处理
                    handleException(new JCPrinter.PrinterException(5632));
                    return true;
                }
            } else {
                emptyCount = 0;
            }
        }

        if (printState.get() == 0 || printState.get() == 3||printState.get() == 4) {
            return true;
        }
        byte[] response = replyData;
        int waitProgressHeadIndex = DataResloveUtil.getByteIndexOf(replyData, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);
        if (waitProgressHeadIndex != -1){
            try{
                if (response[0 + waitProgressHeadIndex] == 0x55 && response[1 + waitProgressHeadIndex] == 0x55 && response[2 + waitProgressHeadIndex] == (byte) 0xB3) {
                    byte lenght = response[3 + waitProgressHeadIndex];
                    // With the trailer missing, the reply is treated as incomplete. It counts one
                    // timeout only while printing with needTimeOut, and returns without using any
                    // field.
                    if (response[5 + waitProgressHeadIndex + lenght] != (byte) 0xAA || response[5 + waitProgressHeadIndex + lenght + 1] != (byte) 0xAA) {
                        PrintLog.debug(TAG,"waitProgress", "包不完整："+ ByteUtil.toHexLog(replyData));
                        // 未收到合法的返回包
                        if (printState.get() == 1 && needTimeOut){
                            timeOutCount++;
                        }
                        return false;
                    }
                    // Spare space is big-endian at head+8 and head+9. For example, 0x01 0x2C gives
                    // 300.
                    if (replyData.length >=(10+ waitProgressHeadIndex)){
                        sparePacket = ByteUtil.byte2int(replyData[8 + waitProgressHeadIndex]) << 8;
                        sparePacket += (ByteUtil.byte2int(replyData[9 + waitProgressHeadIndex]));
                        PrintLog.debug(TAG, "waitProgress", "sparePacket is " + sparePacket);
                    }
                    // The page count is at head+4 and head+5, the page percent at head+6 and the
                    // line percent at head+7. Any change in them resets the timeout count.
                    if (replyData.length >= (8 + waitProgressHeadIndex)){
                        int page = (replyData[4 + waitProgressHeadIndex] << 8) + ByteUtil.byte2int(replyData[5 + waitProgressHeadIndex]);
                        int pagePercent = ByteUtil.byte2int(replyData[6 + waitProgressHeadIndex]);
                        int linePercent = ByteUtil.byte2int(replyData[7 + waitProgressHeadIndex]);

                        if (pagePercent != lastPagePercent) {
                            lastPagePercent = pagePercent;
                            timeOutCount = 0;
                        }
                        if (linePercent != lastPositionPercent) {
                            // 打印行进度
                            lastPositionPercent = linePercent;
                            timeOutCount = 0;
                        }
                        if (page != lastPage) {
                            timeOutCount = 0;
                            PrintLog.info(TAG, "waitProgress", "page:" + page + "   lastPage:" + lastPage+" byte：" + ByteUtil.toHexLog(replyData));

                            int addPageSize =  page - lastPage;
                            lastPage = page;
                            PrintLog.info(TAG, "waitProgress", "   设置lastPage:" + lastPage);
                            // The same page accounting as pauseWaitPage. With no current task,
                            // lastPage still moves on but nothing is decremented or reported.
                            if (pagePrintTask != null) {
                                for (int j = 0; j < addPageSize; j++) {
                                    pagePrintTask.decrease();
                                    mTotalQuantityOfPrints--;
                                    PrintLog.info(TAG,"waitProgress","pagePrintTask:" + pagePrintTask.toString());
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    //回调
                                    OnPrintProgress printProgress = new OnPrintProgress();
                                    printProgress.waitTime = resolveTime(replyData, waitProgressHeadIndex, lenght);
                                    printProgress.pageIndex = pagePrintTask.getPageIndex();
                                    printProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                                    if (isCallBackRibbonUsed){
                                        PageData pageData = (PageData) pagePrintTask.pageData;
                                        printProgress.ribbonUsed = (pageData.rotation ==90 || pageData.rotation ==270)?pageData.canvasWidth : pageData.canvasHeight;
                                    }
                                    callbackProgress(printProgress);
                                    if (pagePrintTask.isFinish()) {
                                        // tasks is changed under printLock because sendPageData
                                        // adds to it under the same lock from another thread.
                                        synchronized (printLock) {
                                        tasks.remove(pagePrintTask);
                                        if (tasks.size() > 0) {
                                            pagePrintTask = tasks.get(0);
                                        } else {
                                            // With no queued task left, pagePrintTask ends up null
                                            // until sendPageData sets the next one.
                                            synchronized (printLock){
                                                if (pagePrintTask!=null) {
                                                    pagePrintTask = null;
                                                }
                                                if (tasks.size() > 0) {
                                                    pagePrintTask = tasks.get(0);
                                                }
                                            }

                                        }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (replyData.length >=(11 + waitProgressHeadIndex)){
                        // The status byte that pause waits to become 2.
                        printReplyStatus = replyData[11 + waitProgressHeadIndex];
                    }

                    if(replyData.length>=(10 + waitProgressHeadIndex)){
                        // A positive status byte is mapped to an SDK error code; an unmapped value
                        // (0) becomes 0xff00. The error is handled and the method returns true.
                        byte state = replyData[10 + waitProgressHeadIndex];
                        if (state > 0) {
                            int errorCode = DataProcess.getCallBackErrorCode(state);
                            if (errorCode == 0) {
                                errorCode = 0xff00;
                            }
                            handleException(new JCPrinter.PrinterException(errorCode));
                            return true;
                        }

                    }
                }
            }catch (IndexOutOfBoundsException e){
            }

        }
        //判断异常状态包
        int waitProgressErrorHeadIndex = DataResloveUtil.getByteIndexOf(replyData, Command.PRINTER_STATUS_ERROR_HEAD);
        // A separate error packet starts 0x55 0x55 0xDB (−37 as a signed byte). Its code at head+4
        // is mapped and handled the same way.
        if (waitProgressErrorHeadIndex != -1 && replyData.length > 4 + waitProgressErrorHeadIndex && replyData[0 + waitProgressErrorHeadIndex] == 0x55 && replyData[1 + waitProgressErrorHeadIndex] == 0x55 && replyData[2 + waitProgressErrorHeadIndex] == -37) {
            int errorCode = DataProcess.getCallBackErrorCode(replyData[4 + waitProgressErrorHeadIndex]);
            if (errorCode == 0) {
                errorCode = 0xff00;
            }
            handleException(new JCPrinter.PrinterException(errorCode));
            return true;
        }
        // Every poll that gets here while printing adds one. A change in page or percent earlier
        // in the call reset the count to 0, so it counts polls since the last change.
        if (printState.get() == 1 && needTimeOut){
            timeOutCount++;
        }
        // Thrown straight to the caller: in sendPrintData that is the sending thread, in
        // waitProgressAlways it is the polling thread.
        if (timeOutCount > maxTimeoutCount) {
            PrintLog.debug(TAG,"waitProgressAlways", "超时抛出异常：");
            throw new JCPrinter.PrinterException(5644);
        }
        return false;
    }


    /**
     * Polling loop on the executor thread. It polls only while isThreadWaitPage is true and
     * otherwise sleeps 30 ms. Between polls it waits 50 ms, 1000 ms when paused (state 2), or 2000
     * ms in the background. It ends on state 0, 3 or 4 or when no copies remain. On timeout it
     * sets state 4 and throws 5644 to the executor's Runnable.
     */
    public void waitProgressAlways() {
        timeOutCount = 0;
        emptyCount = 0;
        while (true) {
            if (printState.get() == 0 || printState.get() == 3||printState.get() == 4||mTotalQuantityOfPrints == 0) {
                //可能被取消，空闲状态不用往下走
                break;
            }
            if (!isThreadWaitPage) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                continue;
            }

            waitProgress(true);
            try {
                int delayed = 50;
                if (printState.get() == 2) {
                    delayed = 1000;
                } else if (isBackground) {
                    delayed = 2000;
                }
                synchronized (printLock){
                    printLock.wait(5);
                }
                long first = System.currentTimeMillis();
                long time = 0;
                // Sleeps in 10 ms steps until the chosen delay has passed.
                do {
                    time = System.currentTimeMillis() - first;
                    Thread.sleep(10);
                } while (time < delayed);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //超时未收到进度，按异常处理
            if (timeOutCount > maxTimeoutCount) {
                PrintLog.debug(TAG,"waitProgressAlways", "超时抛出异常：");
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }
        }
        PrintLog.debug(TAG,"waitProgress", "waitProgress......... end  mTotalQuantityOfPrints:" + mTotalQuantityOfPrints);
    }




    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream) {
        // The current task is cleared before the superclass ends the job, so late progress replies
        // have no task to decrement.
        pagePrintTask = null;
        return super.endJob(outputStream, inputStream);
    }

    @Override
    public void handleException(JCPrinter.PrinterException e) {
        // An error within 1 s of a resume is delayed by 1 s first.
        if (System.currentTimeMillis() - lastResumeTime < 1000) {
            // 刚恢复打印时延时1s
            try {
                Thread.sleep(1000);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // After a cancel (state 3) errors are dropped, and once in state 4 later errors are
        // dropped too. Only the first error of a job sets state 4 and reaches the superclass.
        if (printState.get() == 3) {
            PrintLog.info(TAG,"handleException", "取消后抛异常return:");
            return;
        }

        if (printState.get() == 4) {
            return ;
        }
        printState.set(4);
        super.handleException(e);
    }

    @Override
    public void setTotalQuantityOfPrints(int quantity) {
        // Must be set before printPage, because sendPrintStart sends it and the loops stop when it
        // reaches 0.
        this.mTotalQuantityOfPrints = quantity;
    }
    /**
     * The callback must be set before printPage; the executor calls needAppData and need on it,
     * and pause or sendPageData hand unsent tasks back through onError.
     */
    public void setNeedDataCallBack(NeedDataCallBack needDataCallBack) {
        this.needDataCallBack = needDataCallBack;
    }
    /**
     * maxSize becomes the maxPacket threshold and the starting spare space; minSize becomes the
     * block size. For example, (1000, 200) sends 200-line blocks and splits copies for pages of
     * 1000 lines or more.
     */
    public void setPacketSize(int maxSize,int minSize){
        packetSize = minSize;
        singePacket = maxSize;
        maxPacket = singePacket;
    }
    public void setPacketInterval(int maxLength,int interval){
        // A zero maxLength becomes 200. With interval 0, each block is written in one call with no
        // chunking.
        this.maxLength = maxLength==0?200:maxLength;
        this.interval = interval;
    }
    /**
     * In the background, polling slows to every 2 s. Coming back to the foreground while printing
     * with a current task polls once at once, without counting toward the timeout.
     */
    @Override
    public void setIsBackground(boolean isBackground) {
        this.isBackground = isBackground;
        if (!isBackground && printState.get() == 1&&pagePrintTask!=null ) {
            waitProgress(false);
        }
    }
}
