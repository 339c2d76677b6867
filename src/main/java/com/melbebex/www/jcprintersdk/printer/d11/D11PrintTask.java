/*
 * Drives printing for a printer that sends a page-number reply for each finished copy. printPage
 * takes printLock and sends the page commands, then polls the input stream for page numbers,
 * decreasing pagePrintTask and reporting progress while printState is 1. printState runs 0 before
 * start, 1 printing, 2 paused, 3 cancelled and 4 error. pause and cancelJob take the same lock,
 * and they can get it while the printing thread sits in printLock.wait(10), which releases the
 * monitor. mCurrentPage and mPausePage track the last reported page and the pause point, and they
 * are cleared on start, resume and cancel.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.printtask.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class D11PrintTask extends IxlebexPrinterTask {

    private static final String TAG = "D11PrintTask";


    /**
     * The field is volatile so the unlocked check in getInstance sees a fully built object.
     */
    protected static volatile D11PrintTask sSMTPrintTask;



    /**
     * This is the page number held when pause was called. Once a later page has been seen,
     * waitPrintQuantityResponseFinaly stops draining.
     */
    public int mPausePage = 0;
    /**
     * This is the last page number parsed from a reply. 0 means none has been seen yet in this
     * job.
     */
    public int mCurrentPage = 0;
    /**
     * All page sending, draining, pausing and cancelling hold this monitor. The wait(10) calls
     * release it for a moment so another thread can step in.
     */
    protected final Object printLock = new Object();

    public static D11PrintTask getInstance() {
        if (sSMTPrintTask == null) {
            synchronized (D11PrintTask.class) {
                if (sSMTPrintTask == null) {
                    sSMTPrintTask = new D11PrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }
    /**
     * 判断是否为异常数据，异常以后，需要抛出异常数据，否则如果是页码数据，则解析完后直接返回
     */
    private int getPageNumber(InputStream inputStream){
        try {
            // The buffer is sized to the bytes available right now. If nothing has arrived it is
            // empty, and checkPrintQuantity then returns -1.
            byte[] countByte = new byte[inputStream.available()];
            DataSend.readData(inputStream, countByte);
            //解析异常回复指令
            for (byte abnormalIndex = 0x01; abnormalIndex <=0x08; abnormalIndex++) {
                byte[] abnormalResponse = DataGenerator.generateAbnormalResponse(abnormalIndex);
                if (DataCheck.isContainData(countByte, abnormalResponse)) {
                    // State 4 is set before the throw so the polling loops stop. The code puts the
                    // abnormal type in the high byte, so type 5 gives 5 << 8 = 1280.
                    printState.set(4);
                    //获取到类型以后，直接抛出异常
                    throw new JCPrinter.PrinterException(abnormalIndex<<8);
                }
            }
            //获取页码部分解析
            return checkPrintQuantity(countByte);
        } catch (IOException e) {
            // Stream failures are reported as 5632, the code that cancelJob logs as a
            // communication exception.
            throw new JCPrinter.PrinterException(5632);
        }
    }




    /**
     * 查询最后一个打印页码的进度回复
     */
    private void waitLastProgressResponse() {
        PrintLog.debug(TAG, "waitLastProgressResponse", "begin");
        // The drain ends when every copy is counted, when no task is set, or when a poll returns
        // no page number.
        while (pagePrintTask!=null&&!pagePrintTask.isFinish()) {
            //同步锁
            synchronized (printLock) {
                // Each poll can block for about 10 s (100 polls of 100 ms). It returns -1 once
                // mCurrentPage is past mPausePage.
                int currentquantity = waitPrintProgressFinaly(inputStream);
                if (currentquantity>0) {
                    pagePrintTask.decrease();
                    PrintLog.debug(TAG, "waitLastProgressResponse", "onProgress:" + pagePrintTask.getQuantityProgress());
                    OnPrintProgress onPrintProgress = new OnPrintProgress();
                    onPrintProgress.pageIndex = pagePrintTask.getPageIndex();
                    onPrintProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                    printCallback.sdkCallback(onPrintProgress);
                    try {
                        printLock.wait(10);//超过10毫秒还没有获取到通知会自动唤醒,可能被其他方法打断唤醒
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();//中断
                    }
                }else {
                    // A missing page number ends the drain, so pause moves on to sending cancel.
                    break;
                }
            }
        }
        PrintLog.debug(TAG, "waitLastProgressResponse", "end");
    }

    /**
     * Blocks until the stream has bytes or printState becomes 4, checking every 10 ms. More than
     * 1000 checks, about 10 s, throws 5644. The arguments are local copies, so the caller reads
     * available() again itself.
     */
    private void waitPrintQuantityResponse(InputStream inputStream, int timeCount, int availableLength) throws IOException {
        //等待应答数据，直到收到数据或进入异常状态
        while (availableLength == 0 && printState.get() != 4) {
            availableLength = inputStream.available();
            timeCount++;
            try {
                //应答响应超时则抛出异常
                if (timeCount > 1000) {
                    throw new JCPrinter.PrinterException(5644);
                }

                Thread.sleep(10);
            } catch (InterruptedException e) {

            }

        }
    }
    /**
     * Polls every 100 ms and reads whatever has arrived, returning the first page number found. It
     * returns -1 straight away when state is 4 or the pause point has already been passed, and
     * more than 100 polls, about 10 s, throws 5644.
     */
    private int waitPrintQuantityResponseFinaly(InputStream inputStream, int timeCount, int availableLength) throws IOException {
        PrintLog.debug(TAG, "waitPrintQuantityResponse", "begin");
        //等待页码回复，直到收到页码或进入异常状态
        while (availableLength == 0 && printState.get() != 4) {
            PrintLog.debug(TAG, "waitPrintQuantityResponse", "currentPage:" + mCurrentPage + "  pausePage:" + mPausePage);

            // Example: pause at page 3, then this call reads page 4, stores it and returns 4. The
            // next call sees 4 > 3 and returns -1, which ends waitLastProgressResponse.
            if (mCurrentPage>0&&mCurrentPage > mPausePage) {
                return -1;
            }
            availableLength = inputStream.available();
            timeCount++;
            try {
                //应答响应超时则抛出异常
                if (timeCount > 100) {
                    throw new JCPrinter.PrinterException(5644);
                }
                Thread.sleep(100);
                // This is reset so the while condition holds again. The loop is left only by a
                // return, a throw or state 4.
                availableLength = 0;
                int currentPage = getPageNumber(inputStream);
                // -1 means the bytes read held no page number, including when nothing was read, so
                // polling continues.
                if(currentPage<0){
                    continue;
                }
                mCurrentPage = currentPage;
                PrintLog.debug(TAG, "waitPrintQuantityResponse", "end");
                return mCurrentPage;
            } catch (InterruptedException e) {
                throw new JCPrinter.PrinterException(5632);
            }

        }
        PrintLog.debug(TAG, "waitPrintQuantityResponse", "end");
        return -1;
    }

    /**
     * Loops while the task is unfinished and state is 1, and each pass reads one reply, which may
     * block for about 10 s. A page number counts one copy and reports progress. The 10 ms wait
     * afterwards lets pause or cancelJob take the lock and change state, which ends the loop.
     */
    private void waitProgressResponse() {
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse", "begin");

        while (pagePrintTask!=null&&!pagePrintTask.isFinish()&&printState.get()==1) {
            //同步锁
            synchronized (printLock) {
                int currentPage = waitPrintProgress(inputStream);
                // A reply without a page number (-1) counts nothing, and the loop polls again.
                if (currentPage>0) {
                    mCurrentPage = currentPage;
                    pagePrintTask.decrease();
                    PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse", "onProgress:" + pagePrintTask.getQuantityProgress());
                    OnPrintProgress onPrintProgress = new OnPrintProgress();
                    onPrintProgress.pageIndex = pagePrintTask.getPageIndex();
                    onPrintProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                    printCallback.sdkCallback(onPrintProgress);
                }

                try {
                    printLock.wait(10);//超过10毫秒还没有获取到通知会自动唤醒,可能被其他方法打断唤醒
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();//中断
                }
            }
        }
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "waitProgressResponse", "end");
    }

    /**
     * 取消任务，发送取消与结束打印指令并等待打印机回复
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream) {
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "cancelJob", "begin");
        try {
            synchronized (printLock) {
                // Once the printing thread holds the lock again, state 3 stops
                // waitProgressResponse, because that loop needs state 1.
                printState.set(3);//打印取消
                boolean result = false;
                try {
                    result = endPrintWaitPage(outputStream, inputStream);
                } catch (Exception e) {
                    PrintLog.debug(TAG, "cancelJob", "取消任务结束和等待页码抛出异常ErrorCode.COMMUNICATION_EXCEPTION");
                    // Any failure here, including an interrupted sleep, is raised as 5632.
                    throw new JCPrinter.PrinterException(5632);
                }
                mPausePage = 0;
                mCurrentPage = 0;
                return result;
            }
        } finally {
            // This runs whether or not the cancel succeeded. It clears the ignored-error list set
            // by printPage, drops the current task and turns the heartbeat back on.
            DataProcess.setIgnoredErrors(new byte[0]);
            pagePrintTask = null;

            HeartBeatConstant.getInstance().setBeat(true);
            mPausePage = 0;
            mCurrentPage = 0;
            PrintLog.debug(D11PrintTask.class.getSimpleName(), "cancelJob", "end");
        }
    }





    /**
     * 封装的用于取消打印的方法,发送取消打印指令，调用一次即可
     *
     * @return 是否发送成功 true:发送成功 false：发送失败
     */
    @Override
    public boolean cancelPrint() {
        // A reply of 0 is the only value treated as success.
        int receiveValue = DataSend.cancelPrintInstructionSend(outputStream, inputStream);
        return receiveValue == 0;
    }

    /**
     * 解析页码数据，找不到页码时返回-1
     */

    public int checkPrintQuantity(byte[] response) {
        PrintLog.info(TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-数据为:" + ByteUtil.toHexLog(response));
        int index = getByteIndexOf(response, Command.PRINTER_PAGE_INDEX, 0, response.length);
        int quantity = -1;
        if (index != -1) {
            // The page number is big-endian at offsets 4 and 5 from the match, so 0x01 then 0x02
            // gives 1*256+2 = 258. If offset 5 lies past the end, -1 is kept.
            int lowIndex = index + 5;
            if (lowIndex < response.length) {
                int v1 = ByteUtil.byte2int(response[index + 4]);
                int v2 = ByteUtil.byte2int(response[lowIndex]);
                quantity = (v1 * 256 + v2);
            }
        }
        PrintLog.info(TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-解析完成页码为:" + quantity);
        return quantity;
    }

    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream) {
        // pageIndex is set back to 1 before the base end-of-job work.
        pageIndex = 1;
        return super.endJob(outputStream, inputStream);
    }

    /**
     * 发送取消打印指令（最多两次），再发送结束打印指令并等待回复，最多一百次；
     * 期间收到的页码回复会上报进度
     *
     * @return 是否收到结束打印成功的回复
     */
    public boolean endPrintWaitPage(OutputStream outputStream, InputStream inputStream) throws InterruptedException {
        PrintLog.debug(TAG, "endPrintWaitPage", "begin");
        //取消打印，取消需要循环，等待取消成功标志
        int i = 0;
        // i is kept outside the loop so that a value of 2 afterwards shows neither cancel attempt
        // was acknowledged.
        for (; i < 2; i++) {
            byte[] receivedCancelData = DataSend.printCancelInstructionSendWaitPageNumber(outputStream, inputStream);
            if (receivedCancelData != null) {
                int index = getByteIndexOf(receivedCancelData, Command.PRINTER_PAGE_INDEX, 0, receivedCancelData.length);
                if (index != -1) {
                    // A page-number reply (0x55 0x55 0xE0) that arrives with the cancel reply
                    // still counts one finished copy.
                    if (receivedCancelData[index] == 0x55 && receivedCancelData[index + 1] == 0x55) {
                        if (receivedCancelData[index + 2] == (byte) 0xe0) {
                            pagePrintTask .decrease();
                            PrintLog.debug(TAG, "endPrintWaitPage", "onProgress:" + pagePrintTask.getQuantityProgress());
                            OnPrintProgress onPrintProgress = new OnPrintProgress();
                            onPrintProgress.pageIndex = pagePrintTask.getPageIndex();
                            onPrintProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                            printCallback.sdkCallback(onPrintProgress);
                        }
                    }
                }
                int cancelIndex = getByteIndexOf(receivedCancelData, Command.GET_CANCEL_PRINT_HEAD, 0, receivedCancelData.length);
                if (cancelIndex != -1) {
                    try {
                        // Cancel counts as acknowledged when the header is 0x55 0x55 0xD0 and the
                        // status byte at offset 4 is 1. A reply too short to index is caught and
                        // ignored.
                        if (receivedCancelData[cancelIndex] == 0x55 && receivedCancelData[cancelIndex + 1] == 0x55
                                && receivedCancelData[cancelIndex + 2] == (byte) 0xd0
                                && receivedCancelData[cancelIndex + 4] == 1) {
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // A failed cancel is only logged, and the end command is still sent after it.
        if (i >= 2) {
            PrintLog.debug(TAG, "endPrintWaitPage", "取消失败:");
        }
        //发送结束打印指令，需要等待反馈，因此循环判断
        boolean result = false;
        // There are up to 100 tries, 100 ms apart, for about 10 s in all before giving up.
        for (int loopCount = 0; loopCount < 100; loopCount++) {
            Thread.sleep(100);
            byte[] receivedEndData = DataSend.printEndInstructionSendWaitPageNumber(outputStream, inputStream);
            if (receivedEndData != null) {
                int index = getByteIndexOf(receivedEndData, Command.PRINTER_PAGE_INDEX, 0, receivedEndData.length);

                if (index != -1) {
                    if (receivedEndData[index] == 0x55 && receivedEndData[index + 1] == 0x55) {
                        if (receivedEndData[index + 2] == (byte) 0xe0) {

                            pagePrintTask.decrease();
                            PrintLog.debug(TAG, "endPrintWaitPage", "onProgress:" + pagePrintTask.getQuantityProgress());
                            OnPrintProgress onPrintProgress = new OnPrintProgress();
                            onPrintProgress.pageIndex = pagePrintTask.getPageIndex();
                            onPrintProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                            printCallback.sdkCallback(onPrintProgress);
                        }
                    }
                }
                int endIndex = getByteIndexOf(receivedEndData, Command.GET_END_PRINT_HEAD, 0, receivedEndData.length);
                // End counts as acknowledged only on 0x55 0x55 0xF4 with status 1 at offset 4. Any
                // other status keeps the retries going.
                if (endIndex != -1 && receivedEndData[endIndex] == 0x55 && receivedEndData[endIndex + 1] == 0x55
                        && receivedEndData[endIndex + 2] == (byte) 0xf4) {
                    if (receivedEndData[endIndex + 4] == 1) {
                        result = true;
                        break;
                    }
                }
            }
        }
        PrintLog.debug(TAG, "endPrintWaitPage", "end");
        if (result) {
            return result;
        }
        // On failure an error 5632 is reported through the callback, unless the state is already
        // 4.
        if (printState.get() != 4) {
            OnPrintError onPrintError = new OnPrintError();
            onPrintError.errorCode = 5632;
            onPrintError.printState = printState.get();
            printCallback.sdkCallback(onPrintError);
        }
        return false;
    }

    public int getAllowPrintClearReceiveValue(String printerHardwareVersion, OutputStream outputStream, InputStream inputStream, GlobalCallback printCallback) {
        double printerHardWareDoubleVersion = Double.parseDouble(printerHardwareVersion);
        //只有硬件版本大于或等于3.0时才发送允许清除浓度提示指令
        int sendCodeValue = 0;
        // Below 3.0 nothing is sent and 0 is returned, which sendPrintClear accepts. A version
        // that is not a number makes parseDouble throw first.
        if (printerHardWareDoubleVersion >= 3) {
            sendCodeValue = DataSend.allowPrintClearInstructionSend(outputStream, inputStream, printCallback);
        }
        return sendCodeValue;
    }

    /**
     * 查询打印的进度
     */
    public int waitPrintProgress(InputStream inputStream) {
        try {
            int timeCount = 0;
            int availableLength = 0;
            // If this returns because state became 4, available() may be 0. The empty buffer then
            // parses to -1.
            waitPrintQuantityResponse(inputStream, timeCount, availableLength);
            byte[] countByte = new byte[inputStream.available()];
            DataSend.readData(inputStream, countByte);
            //解析异常回复指令
            for (byte abnormalIndex = 0x01; abnormalIndex <=0x08; abnormalIndex++) {
                byte[] abnormalResponse = DataGenerator.generateAbnormalResponse(abnormalIndex);
                if (DataCheck.isContainData(countByte, abnormalResponse)) {
                    printState.set(4);
                    //获取到类型以后，直接抛出异常
                    throw new JCPrinter.PrinterException(abnormalIndex<<8);
                }
            }
            //获取页码部分解析
            return checkPrintQuantity(countByte);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * 查询最后的打印的进度
     */
    public int waitPrintProgressFinaly(InputStream inputStream) {
        try {
            int timeCount = 0;
            int availableLength = 0;
            // The counters start at zero, so each call gets the full 100-poll timeout.
            int result = waitPrintQuantityResponseFinaly(inputStream, timeCount, availableLength);
            return result;
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * 找到第一个匹配到的byte的index;
     */
    @Override
    public int getByteIndexOf(byte[] dataTarget, byte[] datPattern, int start, int end) {
        int index = -1;
        if ((dataTarget == null) || (datPattern == null) || (dataTarget.length == 0) || (datPattern.length == 0)) {
            return index;
        }
        // end is capped at the array length, and start is used as given.
        if (end > dataTarget.length) {
            end = dataTarget.length;
        }
        for (int i = start; i < end; i++) {
            // A match must leave at least one byte after the pattern. In a 6-byte array a 2-byte
            // pattern can start at index 3 at most, because 3 + 2 < 6.
            if ((dataTarget[i] == datPattern[0]) && (i + datPattern.length < end)) {
                int j = 1;
                for (; j < datPattern.length; j++) {
                    if (dataTarget[i + j] != datPattern[j]) {
                        break;
                    }
                }
                if (j == datPattern.length) {
                    return i;
                }
            }
        }
        return index;
    }

    @Override
    public int getPointLimit() {
        // The limit is 96 dots, a quarter of 384.
        return 384 / 4;
    }

    @Override
    public float getPrinterMultiple() {
        // The scale factor is 8, from 800 / 100.
        return 800f / 100f;
    }

    @Override
    public int[] getImageCropData(int startIndex, int endIndex, double realityMinFlex, double realityMaxFlex) {
        int cut = (int) BitmapFileUtils.getTrimming(endIndex,
                (int) realityMinFlex, (int) realityMaxFlex,
                BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES,getPointLimit());
        // The same cut goes on both sides at indices 1 and 3. A zero or negative trim leaves the
        // image uncropped.
        if (cut > 0) {
            return new int[]{0, cut, 0, cut};
        } else {
            return new int[]{0, 0, 0, 0};
        }
    }

    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "pause", "begin");
        // From the error state a pause only records state 2, turns the heartbeat back on and
        // reports the pause. No command is sent.
        if (printState.get() == 4) {
            printState.set(2);
            HeartBeatConstant.getInstance().setBeat(true);
            OnPrintPause onPrintPause = new OnPrintPause(true);
            printCallback.sdkCallback(onPrintPause);
            PrintLog.debug(D11PrintTask.class.getSimpleName(), "pause", "end");
            return;
        }


        mPausePage = mCurrentPage;

        // A repeated pause returns here after refreshing mPausePage. Otherwise state 2 is set
        // before taking printLock, so waitProgressResponse (which needs state 1) ends and
        // printPage can finish its page.
        if (printState.get() == 2) {
            return;
        }
        //为暂停
        printState.set(2);
        // Inside the lock, page replies still due are drained first so copies already printed are
        // counted. Cancel and end-job are sent after that.
        synchronized (printLock) {
            try {
                //暂停的时候需要等待上一个打印页码的回复
                waitLastProgressResponse();
                //发送取消打印指令
                DataSend.cancelPrintInstructionSendAndExceptionProcessing(outputStream, inputStream);
            } catch (JCPrinter.PrinterException jcex) {
                PrintLog.info(TAG, "pause", "cancel jcex:"+jcex.errorCode);
                // Only 1280, the same value getPageNumber builds for abnormal type 5, goes to
                // handleException. Other cancel errors are logged and dropped.
                if (jcex.errorCode == 1280) {
                    handleException(jcex);
                }
            } catch (Exception ex) {
                PrintLog.info(TAG, "pause", "cancel 异常");
                //其他异常忽略
            }
            // This is set again because an abnormal reply during the drain sets state 4.
            printState.set(2);
            try {
                //取消打印以后发送结束任务命令
                sendEndJob();
            } catch (Exception ex) {
                PrintLog.info(TAG, "pause", "sendEndJob 异常");
            }
            OnPrintPause onPrintPause = new OnPrintPause(true);
            printCallback.sdkCallback(onPrintPause);
            HeartBeatConstant.getInstance().setBeat(true);
        }
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "pause", "end");
    }

    /**
     * 发送一页打印数据并等待页码回复
     */
    @Override
    public void printPage() {
        PrintLog.debug(D11PrintTask.class.getSimpleName(), "printPage", "begin");
        try {
            // The heartbeat is off while printing, and pause and cancelJob turn it back on.
            HeartBeatConstant.getInstance().setBeat(false);
            //打印中忽略错误码10
            DataProcess.setIgnoredErrors(new byte[]{0x0a});
            // Only state 0 sends the job start. If the state is not 1 afterwards, no page is sent.
            if(printState.get()==0){
                //发送打印机开始任务命令
                sendPrintStart();

            }
            if(printState.get() == 1) {
                // The command order is the allow-clear notice, page start, size, copy count (the
                // remaining copies), bitmap and page end. Then one page reply per copy is awaited.
                synchronized (printLock) {
                    //发送清除浓度提示指令
                    sendPrintClear();
                    sendPageStart();
                    sendPageSize(pageData);
                    sendPrintTimes(pagePrintTask.remain);//标签的份数
                    sendPrintData(pageData);
                    sendEndPage();

                    waitProgressResponse();//等待页码回复
                    // After a pause or cancel, a short wait on printLock releases the lock before
                    // printPage leaves.
                    if(printState.get() == 2||printState.get() == 3){
                        try {
                            printLock.wait(10);//超过10毫秒还没有获取到通知会自动唤醒,可能被其他方法打断唤醒
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (JCPrinter.PrinterException pex) {
            // Any printer error ends in state 4 and goes to handleException instead of
            // propagating.
            printState.set(4);
            handleException(pex);

        } finally {
            //无论是否发生异常，都需要通知等待的线程
            synchronized (printLock) {
                // This wakes any thread waiting in printLock.wait so it does not wait out its 10
                // ms.
                printLock.notifyAll();
            }
            PrintLog.debug(D11PrintTask.class.getSimpleName(), "printPage", "end");
        }
    }

    @Override
    public void resume(InputStream inputStream, OutputStream outputStream) {
        // Page tracking is cleared so the pause-point check in waitPrintQuantityResponseFinaly
        // starts again from zero.
        mPausePage = 0;
        mCurrentPage = 0;
        super.resume(inputStream, outputStream);
    }

    @Override
    public void sendPageStart() {
        //发送页开始指令
        int pagePrintStartCodeValue = DataSend.printPageStartInstructionSend(
                outputStream,
                inputStream,
                16,
                printCallback);
        // Any non-zero reply to page start sets state 4 and throws 5637.
        if (pagePrintStartCodeValue != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        }
        PrintLog.info(TAG, "sendPageStart", "页开始成功");
    }

    /**
     *发送允许清除打印指令;
     */
    public void sendPrintClear() {
        // -3 is raised as it is, and -1 becomes 5632. Any other value, including 0 from hardware
        // below 3.0, lets the page continue.
        int allowPrintClearValue = getAllowPrintClearReceiveValue(OldPrinter.sPrinterInfo.getPrinterHardwareVersion(), outputStream, inputStream, printCallback);
        if (allowPrintClearValue == -3) {
            throw new JCPrinter.PrinterException(allowPrintClearValue);
        } else if (allowPrintClearValue == -1) {
            throw new JCPrinter.PrinterException(5632);
        }

    }

    /**
     * This does nothing, so a total copy count passed in has no effect on this task.
     */
    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
    }

    @Override
    public void startJob(GlobalCallback globalCallback, InputStream inputStream, OutputStream outputStream) {
        // Both the pause page and the current page are cleared for the new job.
        mPausePage = 0;
        mCurrentPage = 0;
        super.startJob(globalCallback, inputStream, outputStream);
    }

}
