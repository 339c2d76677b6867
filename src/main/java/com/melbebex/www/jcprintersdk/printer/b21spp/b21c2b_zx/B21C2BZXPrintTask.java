/*
 * Drives a label print job for one printer model over a stream pair, on top of a V3 protocol base
 * task. Pages queued through sendPageData go out via sendPageInfo as page start, page size, block
 * data and end page. Each data block waits until waitProgress reports enough spare buffer space on
 * the printer. waitProgress also reads the printed page count to fire progress callbacks and
 * switch to the next queued task, and it raises printer errors. The shared printState decides
 * every loop: 0, 3 and 4 stop sending, 2 holds senders in a wait, and 1 is running; printLock
 * orders page commands against pause, resume and cancel.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx;

import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.bean.OnPrintResume;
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
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @ Description：B21-SPP B21的SPP版本
 */
public class B21C2BZXPrintTask extends ProtocolV3PrinterTask {


    /**
     * Log tag passed to every PrintLog call in this class.
     */
    public final static String TAG = "B21C2BZXPrintTask";


    /**
     * Width limit in dots, returned by getPointLimit and so used both for bitmap generation and
     * for image trimming.
     */
    protected static final int MAX_LABEL_WIDTH = 384;
    /**
     * 底部剪切距离，单位mm
     */
    private final double BOTTOM_CUTTING_DISTANCE = 1;
    /**
     * Set on every resume attempt that reaches the lock, including failed ones.
     */
    protected long lastResumeTime;

    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile B21C2BZXPrintTask sB21C2BPrintTask;

    /**
     * Lazily creates one shared instance; the second null check inside the lock stops two racing
     * threads from both constructing one.
     */
    public static B21C2BZXPrintTask getInstance() {
        if (sB21C2BPrintTask == null) {
            synchronized (B21C2BZXPrintTask.class) {
                if (sB21C2BPrintTask == null) {
                    sB21C2BPrintTask = new B21C2BZXPrintTask();
                }
            }
        }
        return sB21C2BPrintTask;
    }

    /**
     * Queues a page and, if a job is active, sends it immediately. The first page received becomes
     * the current pagePrintTask only when none is set. While the state is 4, the page is handed
     * straight back through onError and is not queued. After sending, need() asks the caller for
     * the next page unless the job stopped meanwhile; a PrinterException goes to handleException
     * instead.
     */
    @Override
    public void sendPageData(PagePrintTask pagePrintTask) {
        synchronized (printLock) {
            if (this.pagePrintTask == null) {
                this.pagePrintTask = pagePrintTask;
            }

            if (pagePrintTask == null) {
                PrintLog.debug(TAG,"sendPageData", "无数据");
                return;
            }
            PrintLog.debug(TAG,"sendPageData", "printTask:" + pagePrintTask.toString() + " page_height:" + ((PageData) pagePrintTask.pageData).pageHeight + "   maxPacket:" + maxPacket);
            if (printState.get() == 4) {
                List<PagePrintTask> pagePrintTaskList = new ArrayList<>();
                pagePrintTaskList.add(pagePrintTask);
                needDataCallBack.onError(new ArrayList<>(pagePrintTaskList));
                return;
            } else {
                tasks.add(pagePrintTask);
            }
        }
        // The check runs outside printLock, so pause or cancel can change the state between
        // queuing and sending; sendPageInfo re-checks it under the lock.
        if (printState.get() != 0 && printState.get() != 3 && printState.get() != 4) {
            isThreadWaitPage = false;
            try {
                // Tall pages are sent once per copy, each with a page-size quantity of 1; shorter
                // pages are sent once, and sendPageSize carries the remaining copy count. For
                // example, with quantity 3, a tall page makes three sendPageInfo calls and a short
                // page makes one.
                if (((PageData) pagePrintTask.pageData).pageHeight >= maxPacket) {
                    for (int i = 0; i < pagePrintTask.quantity; i++) {
                        // Re-checked before each copy so a cancel or error stops the remaining
                        // copies.
                        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                            return;
                        }
                        sendPageInfo(pagePrintTask);
                    }
                } else {
                    sendPageInfo(pagePrintTask);
                }

                // Marks the sender as idle and waiting for the next page before more data is
                // requested.
                isThreadWaitPage = true;
                if (printState.get() != 0 && printState.get() != 3 && printState.get() != 4) {
                    needDataCallBack.need();
                }
            } catch (JCPrinter.PrinterException e) {
                handleException(e);
            }
        }
    }

    /**
     * In state 4 no pause command is sent: waiting pages are released, the queued tasks go back
     * through onError, and the job is ended with errors ignored. The heartbeat is turned back on
     * and a pause is still reported. Otherwise the pause command runs under printLock, and the
     * paused callback fires even if sending it threw.
     */
    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(TAG,"pause", "begin");
        if (printState.get() == 4)
        {
            pauseWaitPage();
            needDataCallBack.onError(tasks);
            try {
                DataCheck.checkEndJob(15, outputStream, inputStream);
            } catch (Exception e) {
            }
            HeartBeatConstant.getInstance().setBeat(true);
            OnPrintPause onPrintPause = new OnPrintPause(true);
            printCallback.sdkCallback(onPrintPause);
            PrintLog.debug(TAG,"pause", "end, state:" + printState.get());
        } else {
            synchronized (printLock) {
                PrintLog.debug(TAG,"pause", "获得printLock锁");
                // Set before the command so the sender loops, which poll for state 2, stop at
                // their next check.
                printState.set(2);
                try {
                    DataSend.sendPauseOrResume(true, outputStream, inputStream, printCallback);
                    pauseWaitPage();
                    isThreadWaitPage = true;
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OnPrintPause onPrintPause = new OnPrintPause(true);
                printCallback.sdkCallback(onPrintPause);
                PrintLog.debug(TAG,"pause", "end, state:" + printState.get());
            }
        }
    }

    /**
     * Turns the heartbeat off first. In state 2 it sends the resume command and moves to state 1
     * only on success; on failure it reports OnPrintResume(false) and stays paused. In any other
     * state it reports success, resets the state to 0 and restarts printing through printPage.
     */
    @Override
    public void resume(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(TAG,"resume", "begin");
        HeartBeatConstant.getInstance().setBeat(false);
        if (printState.get() == 2) {
            synchronized (printLock) {
                PrintLog.debug(TAG,"resume", "获得printLock锁");
                try {
                    DataSend.sendPauseOrResume(false, outputStream, inputStream, printCallback);
                    printState.set(1);
                } catch (Exception e) {
                    printCallback.sdkCallback(new OnPrintResume(false));
                    return;
                } finally {
                    // Runs even if the resume command failed.
                    lastResumeTime = System.currentTimeMillis();
                    PrintLog.debug(TAG,"resume", "end " + printState);
                }
            }
            // Success is reported one second after the state change, outside printLock, so senders
            // can run again meanwhile.
            try {
                Thread.sleep(1000);
                OnPrintResume onPrintResume = new OnPrintResume(true);
                printCallback.sdkCallback(onPrintResume);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            OnPrintResume onPrintResume = new OnPrintResume(true);
            printCallback.sdkCallback(onPrintResume);
            printState.set(0);
            printPage();
        }
    }

    /**
     * Always returns true; failures in ending the job or stopping the progress executor are only
     * printed. The current task is cleared only after the one-second wait.
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream) {
        PrintLog.debug(TAG,"cancelJob", "call method");
        // Set before taking printLock so that sender loops inside the lock see a stop state,
        // return and release it.
        printState.set(3);
        synchronized (printLock) {
            PrintLog.debug(TAG,"cancelJob", "获得printLock锁");
            try {
                sendEndJob();
                if (progressExecutor != null) {
                    progressExecutor.shutdownNow();
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrintLog.debug(TAG,"cancelJob", "end " + printState);
            HeartBeatConstant.getInstance().setBeat(true);
            pagePrintTask = null;
        }
        return true;
    }

    /**
     * Sends one page, or one batch of copies, as start, size, data and end. While paused it keeps
     * printLock but briefly releases it in each wait(10). Block data is sent outside the lock so
     * that pause or cancel can take it between blocks. End page is skipped if the job stopped
     * during the data.
     */
    @Override
    public void sendPageInfo(PagePrintTask printTask) {
        synchronized (printLock) {
            PrintLog.debug(TAG,"sendPageInfo", "获得printLock锁");
            while (printState.get() == 2) {
                isThreadWaitPage = true;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    printLock.wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG,"sendPageInfo", "state： " + printState.get());
                return;
            }
            sendPageStart();
            sendPageSize(printTask);
        }
        sendPrintData((PageData) printTask.pageData);
        synchronized (printLock) {
            if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                PrintLog.debug(TAG,"sendPageInfo", "state： " + printState.get());
            } else {
                sendEndPage();
            }
        }
    }

    /**
     * Tall pages (height at least maxPacket) ask for one copy, since sendPageData repeats them per
     * copy; shorter pages ask for all remaining copies at once. A nonzero reply throws
     * PrinterException 5642. sendDataLock keeps this exchange from interleaving with other sends.
     */
    @Override
    public void sendPageSize(PagePrintTask printTask) {
        PageData pageData = (PageData) printTask.pageData;
        int quantity;
        if (pageData.pageHeight >= maxPacket) {
            quantity = 1;
        } else {
            quantity = printTask.remain;
        }
        int temp;
        synchronized (DataSend.sendDataLock) {
            temp = DataSend.sendPageSize(pageData.pageHeight, pageData.pageWidth, quantity, outputStream,
                    inputStream, printCallback);
            if (temp != 0) {
                throw new JCPrinter.PrinterException(5642);
            }
        }
    }

    /**
     * Sends blocks in order. Before each block except the first packet of a job, it polls
     * waitProgress until the printer reports enough spare capacity, and it holds back while
     * paused. It then writes the block's lines, subtracts packetSize from the local spare count
     * until the next poll replaces it, and confirms the block through checkLine. It returns
     * quietly on any stop state.
     */
    @Override
    public void sendPrintData(PageData data) {
        int pageHeight = data.pageHeight;
        PrintLog.debug(TAG,"sendPrintData", "pageHeight is " + pageHeight);
        int packetIndex = 1;
        PageData.BlockData[] blocks = data.blocks;
        for (PageData.BlockData blockData : blocks) {
            // 被中断时重新等待当前数据块
            while (true) {
                try {
                    while (true) {
                        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                            PrintLog.debug(TAG,"sendPrintData", "state： " + printState.get());
                            return;
                        }
                        // The first packet is sent without a space check; the flag is cleared once
                        // a block is sent.
                        if (isFirstPacket) {
                            break;
                        }
                        if (printState.get() == 2) {
                            isThreadWaitPage = true;
                            Thread.sleep(100);
                            synchronized (printLock) {
                                printLock.wait(5);
                            }
                            continue;
                        }
                        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                            PrintLog.debug(TAG,"sendPrintData", "state： " + printState.get());
                            return;
                        }
                        waitProgress(true);
                        // Any one of the three comparisons is enough. For example, sparePacket 150
                        // with a 100-line block passes, even if packetSize is larger.
                        if (sparePacket > blockData.lines.length || sparePacket > packetSize
                                || sparePacket > data.pageHeight) {
                            break;
                        }
                        PrintLog.debug(TAG,"sendPrintData", "空间不足 " + sparePacket);
                        Thread.sleep(100);
                        synchronized (printLock) {
                            printLock.wait(5);
                        }
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }

                // Catches a pause that starts between the space check and the actual send.
                while (printState.get() == 2) {
                    try {
                        isThreadWaitPage = true;
                        Thread.sleep(100);
                        synchronized (printLock) {
                            printLock.wait(5);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    PrintLog.debug(TAG,"sendPrintData", "暂停等待中： " + printState.get());
                }

                if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
                    PrintLog.debug(TAG,"sendPrintData", "state： " + printState.get());
                    return;
                }
                isThreadWaitPage = false;
                isFirstPacket = false;
                PageData.LineData[] lines = blockData.lines;
                for (PageData.LineData line : lines) {
                    sendLineData(line);
                }
                // The line count to confirm is the whole page when the remaining height is under
                // one packet, otherwise the sum of packets so far. For example, with packetSize
                // 200 and height 500, the bases are 200, then 400, then 500, since pageHeight
                // drops to 300 and then to 100.
                int checkLineBase;
                if (pageHeight < packetSize) {
                    checkLineBase = data.pageHeight;
                } else {
                    checkLineBase = packetIndex * packetSize;
                }
                sparePacket -= packetSize;
                PrintLog.debug(TAG,"sendPrintData", "sparePacket is " + sparePacket + " packetsize:" + packetSize + "   maxPacket:" + maxPacket);
                int result = checkLine(checkLineBase, blockData);
                if(result == 1){
                    pageHeight -= packetSize;
                }
                packetIndex++;
                break;
            }
        }
    }


    /**
     * 检查每行数据是否发送成功
     */
    public int checkLine(int i, PageData.BlockData blockDatas) {
        // Asks the printer to confirm that lines up to i have arrived, up to 10 times. Result 1
        // returns at once; result 3 resends the whole block before the next try; other results
        // simply retry. After 10 tries without a 1 it throws PrinterException 1539, so a return
        // value is always 1.
        int count = 10;
        for (int j = 0; j < count; j++) {
            int result;
            synchronized (DataSend.sendDataLock) {
                result = DataCheck.printCheckDataDataResend(outputStream, inputStream, i, printState.get() == 0);
            }
            PrintLog.info(TAG,"sendPrintData", "result:" + result);
            if (result == 1) {
                return 1;
            } else if (result == 3) {//resend
                PageData.LineData[] lineDatas = blockDatas.lines;
                for (PageData.LineData data : lineDatas) {
                    sendLineData(data);
                }
            }
        }
        throw new JCPrinter.PrinterException(1539);
    }

    @Override
    public synchronized boolean waitProgress(boolean hasPacketQueue) {
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return true;
        }
        PrintLog.debug(TAG,"waitProgress", "开始发送数据a" + 3);
        byte[] data = DataSend.printWaitPageNumber(outputStream, inputStream);
        if (data == null) {
            handleException(new JCPrinter.PrinterException(5632));
        } else {
            if (Arrays.equals(data, new byte[data.length])) {
                emptyCount++;
                PrintLog.debug(TAG,"waitProgress", "emptyCount:" + emptyCount);
                if (emptyCount >= 5) {
                    handleException(new JCPrinter.PrinterException(5632));
                    return true;
                }
            } else {
                // Only consecutive empty replies count; any other reply resets the count.
                emptyCount = 0;
            }
        }

        // A stop state seen after polling returns true, like the stop check on entry.
        if (printState.get() == 0 || printState.get() == 3 || printState.get() == 4) {
            return true;
        }

        int pin;
        int defaultErrorCode = 65280;
        // The header must be found and its three marker bytes must match before fields at fixed
        // offsets from pin are read; each field is read only if the reply is long enough.
        if ((pin = DataResloveUtil.getByteIndexOf(data, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3))
                != -1 && data[pin] == 85 && data[pin + 1] == 85 && data[pin + 2] == -77) {

            if (data.length >= pin + 10) {
                // The high byte is shifted as a signed byte and the low byte is added unsigned.
                // For example, bytes 0x01 and 0x2C give 256 + 44 = 300.
                sparePacket = data[pin + 8] << 8;
                sparePacket += ByteUtil.byte2int(data[pin + 9]);
                PrintLog.debug(TAG,"waitProgress", "sparePacket is " + sparePacket);
            }

            if (data.length >= pin + 6) {
                int pageIndex = ((data[pin + 4] << 8) + ByteUtil.byte2int(data[pin + 5]));
                // A changed page index resets the timeout count. The difference from lastPage is
                // how many copies finished. For example, with lastPage 3 and index 5, the current
                // task and the total count are each decremented twice, with one progress callback
                // per copy. A finished task is removed and the next queued one becomes current.
                if (pageIndex != lastPage) {
                    timeOutCount = 0;
                    PrintLog.info(TAG,"waitProgress", "page:" + pageIndex + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(data));

                    int printedQuantity = pageIndex - lastPage;
                    lastPage = pageIndex;
                    PrintLog.info(TAG,"waitProgress", "   设置lastPage:" + lastPage);
                    if (pagePrintTask != null) {
                        for (int m = 0; m < printedQuantity; m++) {
                            pagePrintTask.decrease();
                            --mTotalQuantityOfPrints;
                            PrintLog.info(TAG,"waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            OnPrintProgress progressEvent = new OnPrintProgress();
                            progressEvent.pageIndex = (pagePrintTask.getPageIndex());
                            progressEvent.quantityIndex = (pagePrintTask.getQuantityProgress());
                            callbackProgress(progressEvent);
                            if (pagePrintTask.isFinish()) {
                                tasks.remove(pagePrintTask);
                                if (tasks.size() > 0) {
                                    pagePrintTask = tasks.get(0);
                                } else {
                                    synchronized (printLock) {
                                        if (pagePrintTask != null) {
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
            // A positive error byte is mapped through getCallBackErrorCode; a mapping of 0 falls
            // back to defaultErrorCode.
            if (data.length >= pin + 11 && data[pin + 10] > 0) {
                int hasError = DataProcess.getCallBackErrorCode(data[pin + 10]);
                handleException(new JCPrinter.PrinterException(hasError != 0 ? hasError : defaultErrorCode));
                return true;
            }
        }
        // A separate error frame carries its code at pin + 4 and ends the poll the same way.
        if ((pin = DataResloveUtil.getByteIndexOf(data, Command.PRINTER_STATUS_ERROR_HEAD))
                != -1 && data[pin] == 85 && data[pin + 1] == 85 && data[pin + 2] == -37) {
            int hasError = DataProcess.getCallBackErrorCode(data[pin + 4]);
            handleException(new JCPrinter.PrinterException(hasError != 0 ? hasError : defaultErrorCode));
            return true;
        }
        // Counts polls made while running with packets waiting; it resets only when the page index
        // changes. More than 200 such polls throw PrinterException 5644 instead of returning.
        if (printState.get() == 1 && hasPacketQueue) {
            timeOutCount++;
        }
        if (timeOutCount > 200) {
            throw new JCPrinter.PrinterException(5644);
        }
        return false;
    }


    @Override
    public PageData generatePrintData(byte[] bitmap, int w, int h, boolean dithering, boolean reverse) {
        // Cuts the bitmap into blocks of packetSize lines, limited to the point limit in width.
        PageData printData = BitmapUtil.generatePageData(bitmap, w, h, packetSize,
                getPointLimit(), dithering, reverse);
        return printData;
    }

    @Override
    public void sendPrintStart() {
        // The start command is skipped when the state is already 1; otherwise a nonzero reply
        // throws PrinterException 2306 and the state stays unchanged.
        if (printState.get() != 1 &&
                DataSend.printStartInstructionSendV3(outputStream, inputStream, mTotalQuantityOfPrints) != 0)
            throw new JCPrinter.PrinterException(2306);

        PrintLog.info(TAG,"sendPrintStart", "设置为PRINT_STATE_START");
        printState.set(1);
    }

    /**
     * 单位mm
     *
     * @param cuttingPosition 切割位置
     */
    public double getBottomCuttingDistance(int cuttingPosition) {
        // Only cutting position 2 adds the 1 mm bottom distance; every other value gives 0.
        if (cuttingPosition == 2)
            return BOTTOM_CUTTING_DISTANCE;
        else
            return 0d;
    }

    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    @Override
    public float getPrinterMultiple() {
        return 8f;
    }

    @Override
    public int[] getImageCropData(int cuttingPosition, int w, double width, double height) {
        // Trimming is always computed for both sides against the point limit, whatever
        // cuttingPosition is passed.
        int cropHeight = BitmapFileUtils.getTrimming(w, (int) width, (int) height, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        int[] cropData;
        // Index 2 is always the bottom cutting distance converted to pixels, and index 0 is always
        // 0. Indexes 1 and 3 hold the trim height when it is positive, otherwise 0.
        if (cropHeight > 0) {
            cropData = new int[]{0, cropHeight, mm2Pix(getBottomCuttingDistance(cuttingPosition)), cropHeight};
        } else {
            cropData = new int[]{0, 0, mm2Pix(getBottomCuttingDistance(cuttingPosition)), 0};
        }
        return cropData;
    }

}
