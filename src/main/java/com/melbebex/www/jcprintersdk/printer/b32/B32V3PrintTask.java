/*
 * Drives page-by-page printing for one printer family over the V3 status protocol, kept as a
 * single shared instance. sendPageInfo sends each page as start, size, optional RFID write, bitmap
 * data and end-page, and checks the print state under printLock between steps. waitProgress and
 * pauseWaitPage poll the printer with DataSend.printWaitPageNumber and parse the status reply.
 * When the reported page number rises, they count pages off the current task, report progress
 * through callbackProgress, and move on to the next queued task. The inherited fields lastPage,
 * tasks, pagePrintTask and timeOutCount are the state the polling and sending paths share.
 */
package com.melbebex.www.jcprintersdk.printer.b32;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class B32V3PrintTask extends ProtocolV3PrinterTask {
    protected static final String TAG = "B32V3PrintTask";

    /**
     * B32 最大宽度
     */
    private static final int MAX_LABEL_WIDTH = 864;

    /**
     * Declared volatile so the double-checked locking in getInstance cannot hand another thread a
     * partly built instance.
     */
    private static volatile B32V3PrintTask b32V3PrintTask;

    /**
     * Returned only for printerType 2; getImageCropData passes it through mm2Pix.
     */
    private static final double BOTTOM_CUTTING_DISTANCE = 1;

    /**
     * The unlocked null test keeps later calls lock-free, and the second test inside the class
     * lock stops two racing first callers from each building an instance.
     */
    public static B32V3PrintTask getInstance() {
        if (b32V3PrintTask == null) {
            synchronized (B32V3PrintTask.class) {
                if (b32V3PrintTask == null) {
                    b32V3PrintTask = new B32V3PrintTask();
                }
            }
        }
        return b32V3PrintTask;
    }

    @Override
    public int getPointLimit() {
        // Caps the printable width; getImageCropData passes it to BitmapFileUtils.getTrimming.
        return MAX_LABEL_WIDTH;
    }

    @Override
    public float getPrinterMultiple() {
        return 11.81f;
    }

    /**
     * 返回下切刀距离，不同的printerType对应的下切刀尺寸不一样
     *
     * @param printerType 打印机型号对应的标志位
     * @return 下切刀距离
     */
    public double getBottomCuttingDistance(int printerType) {
        // Any printerType other than 2 gets no cutting distance, so rows 0 and 2 of the crop data
        // become mm2Pix(0).
        if (printerType == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        } else {
            return 0;
        }
    }

    @Override
    public int[] getImageCropData(int printerType, int canvasWidth, double labelHeight, double labelWidth) {
        // The trimming is computed for both sides against the 864-dot limit; both label dimensions
        // are truncated to int before the call.
        int trimming = BitmapFileUtils.getTrimming(canvasWidth, (int) labelHeight, (int) labelWidth,
                BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        // Elements 0 and 2 always hold the converted cutting distance, and elements 1 and 3 hold
        // the trimming, clamped to 0 when getTrimming returns zero or a negative value.
        if (trimming > 0) {
            return new int[]{mm2Pix(getBottomCuttingDistance(printerType)), trimming, mm2Pix(getBottomCuttingDistance(printerType)), trimming};
        } else {
            return new int[]{mm2Pix(getBottomCuttingDistance(printerType)), 0, mm2Pix(getBottomCuttingDistance(printerType)), 0};
        }
    }

    @Override
    public void pauseWaitPage() {
        if (pagePrintTask != null) {
            // Holding DataSend.sendDataLock keeps this query and reply from interleaving with
            // other traffic that uses the same lock on the shared streams.
            synchronized (DataSend.sendDataLock) {
                byte[] bytes = DataSend.printWaitPageNumber(outputStream, inputStream);
                int startIndex = DataResloveUtil.getByteIndexOf(bytes, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);
                if (startIndex != -1) {
                    try {
                        // At least six bytes from the header are needed to read the two
                        // page-number bytes at offsets 4 and 5.
                        if (bytes.length >= startIndex + 6) {
                            int page = (bytes[startIndex + 4] << 8) + ByteUtil.byte2int(bytes[startIndex + 5]);
                            byte dataLength = bytes[startIndex + 3];
                            // The byte at offset 3 gives the payload length, and the reply must
                            // end with two 0xAA bytes at offsets length+5 and length+6; for
                            // example, length 8 means the trailer sits at offsets 13 and 14. A
                            // reply without this trailer is ignored.
                            if (bytes[startIndex + dataLength + 5] != (byte) 0xAA || bytes[startIndex + dataLength + 6] != (byte) 0xAA) {
                                return;
                            }
                            if (page != lastPage) {
                                PrintLog.info(TAG, "pauseWaitPage", "page:" + page + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(bytes));
                                // One progress callback is made for each page the printer has
                                // advanced. For example, if lastPage is 3 and the reply says 5,
                                // the loop runs twice. A smaller page number updates lastPage but
                                // runs no loop.
                                int temp = page - lastPage;
                                lastPage = page;
                                PrintLog.info(TAG, "pauseWaitPage", "   设置lastPage:" + lastPage);
                                for (int i = 0; i < temp; ++i) {
                                    pagePrintTask.decrease();
                                    mTotalQuantityOfPrints--;
                                    PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                    SystemClock.sleep(10);
                                    //回调打印任务进度
                                    OnPrintProgress waitProgress = new OnPrintProgress();
                                    // Only printer types 2050 and 2052 carry RFID data: a length
                                    // byte at offset 12, then that many bytes from offset 13.
                                    // These bytes are read only when the reply is long enough to
                                    // hold them.
                                    if (2050 == OldPrinter.sPrinterType || 2052 == OldPrinter.sPrinterType) {
                                        //RFID相关
                                        int rfidLen = bytes[startIndex + 12];
                                        if (rfidLen > 0 && bytes.length > startIndex + 13 + rfidLen) {
                                            String rfids = ByteUtil.convertRFIDBytesToString(Arrays.copyOfRange(bytes, startIndex + 13, startIndex + 13 + rfidLen));
                                            PrintLog.info(TAG, "waitProgress", "   rfids:" + rfids);
                                            if (!TextUtils.isEmpty(rfids)) {
                                                waitProgress.rfid = rfids;
                                            }
                                        }
                                    }
                                    waitProgress.waitTime = resolveTime(bytes, startIndex, dataLength);
                                    waitProgress.pageIndex = pagePrintTask.getPageIndex();
                                    waitProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                                    if (isCallBackRibbonUsed) {
                                        PageData pageData = (PageData) pagePrintTask.pageData;
                                        // Reports ribbon use as the canvas height, or as the
                                        // canvas width when the page is rotated 90 or 270 degrees.
                                        waitProgress.ribbonUsed = pageData.rotation != 90 && pageData.rotation != 270 ? pageData.canvasHeight : pageData.canvasWidth;
                                    }
                                    callbackProgress(waitProgress);
                                    // A finished task is dropped from the queue, and the next
                                    // queued task, if any, becomes current.
                                    if (pagePrintTask.isFinish()) {
                                        tasks.remove(pagePrintTask);
                                        if (tasks.size() > 0) {
                                            pagePrintTask = tasks.get(0);
                                        }
                                    }
                                }

                            }
                        }

                    } catch (IndexOutOfBoundsException ex) {
                        //数据解析异常
                    }
                }
            }
        }
    }

    @Override
    public void sendPageInfo(PagePrintTask pageTask) {
        // Turns on ribbon-use reporting in the progress callbacks built by the polling methods.
        isCallBackRibbonUsed = true;
        synchronized (printLock) {
            PrintLog.debug(TAG, "sendPageInfo", "获得printLock锁");
            // States 0, 3 and 4 stop the page here, before anything is sent.
            if (printState.get() == 0 ||
                    printState.get() == 3 ||
                    printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： "+printState.get());
                return;//暂停时结束打印，不需要再发数据
            }
            //发送分页请求
            sendPageStart();
            //发送标签尺寸
            sendPageSize(pageTask);
            //发送RFID内容
            if (!TextUtils.isEmpty(pagePrintTask.rfid)) {
                if (2050 == OldPrinter.sPrinterType
                        || 2052 == OldPrinter.sPrinterType) {
                    sendWriteRFID(pageTask.rfid);
                }
            }
        }
        //发送打印数据
        sendPrintData((PageData) pageTask.pageData);
        synchronized (printLock) {
            if (printState.get() == 0 ||
                    printState.get() == 3 ||
                    printState.get() == 4) {
                PrintLog.debug(TAG, "sendPageInfo", "state： "+printState.get());
                return;//暂停时结束打印，不需要再发数据
            }
            //发送结束页
            sendEndPage();
        }
    }

    /**
     * 获取当前页数打印进度
     *
     * @param isCheckTimeoutEnable 是否开启超时检查
     * @return 是否停止等待进度
     */
    @Override
    public synchronized boolean waitProgress(boolean isCheckTimeoutEnable) {
        // Returns true, meaning stop waiting, when the state is 0, 3 or 4 before any query is
        // made.
        if (printState.get() == 0 ||
                printState.get() == 3 ||
                printState.get() == 4) {
            return true;//暂停时结束打印，不需要再发数据
        }
        PrintLog.debug(TAG, "waitProgress", "开始发送数据a3");
        byte[] progressBytes = DataSend.printWaitPageNumber(outputStream, inputStream);
        if (progressBytes == null) {
            handleException(new JCPrinter.PrinterException(5632));
        } else {
            // A reply made entirely of zero bytes counts as empty. Five empty replies in a row
            // raise error 5632 and stop the wait, and any other reply resets the count.
            byte[] emptyData = new byte[progressBytes.length];
            if (Arrays.equals(progressBytes, emptyData)) {
                emptyCount++;
                PrintLog.debug(TAG, "waitProgress", "emptyCount:" + emptyCount);
                if (emptyCount >= 5) {
                    handleException(new JCPrinter.PrinterException(5632));
                    return true;
                }
            } else {
                emptyCount = 0;
            }
        }
        // The state is checked again after the query because it may have changed during the round
        // trip; this time the method returns false instead of true.
        if (printState.get() == 0 ||
                printState.get() == 3 ||
                printState.get() == 4) {
            return false;
        }
        int startIndex = DataResloveUtil.getByteIndexOf(progressBytes, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3);
        if (startIndex != -1) {
            try {
                if (progressBytes[startIndex] == 0x55 && progressBytes[startIndex + 1] == 0x55 && progressBytes[startIndex + 2] == (byte) 0xB3) {
                    byte dataLength = progressBytes[startIndex + 3];
                    // If the two 0xAA bytes are missing at offsets length+5 and length+6, the
                    // reply is dropped. In state 1, with timeout checking on, the dropped reply
                    // also counts toward the timeout.
                    if (progressBytes[startIndex + dataLength + 5] != (byte) 0xAA || progressBytes[startIndex + dataLength + 6] != (byte) 0xAA) { //包尾不完整
                        PrintLog.debug(TAG, "waitProgress", "包不完整：" + ByteUtil.toHexLog(progressBytes));
                        if (printState.get() == 1 && isCheckTimeoutEnable) {
                            timeOutCount++;
                        }
                        return false;
                    }
                    //获取剩余包数信息
                    if (progressBytes.length >= startIndex + 10) {
                        // The remaining packet count is big-endian and unsigned in offsets 8 and
                        // 9; for example, 0x01 and 0x2C give 256 + 44 = 300.
                        sparePacket = ByteUtil.byte2int(progressBytes[startIndex + 8]) << 8;
                        sparePacket += ByteUtil.byte2int(progressBytes[startIndex + 9]);
                        PrintLog.debug(TAG, "waitProgress", "sparePacket is " + sparePacket);
                    }
                    if (progressBytes.length >= startIndex + 7) {
                        int page = (progressBytes[startIndex + 4] << 8) + ByteUtil.byte2int(progressBytes[startIndex + 5]);
                        int progress = ByteUtil.byte2int(progressBytes[startIndex + 6]);
                        // A change in either the percent byte at offset 6 or the page number
                        // resets timeOutCount, so only polls without progress add up toward the
                        // timeout.
                        if (progress != lastPagePercent) {
                            lastPagePercent = progress;
                            timeOutCount = 0;                       //当打印进度有进展时，重置超时计数

                        }
                        if (page != lastPage) {
                            timeOutCount = 0;                       //当打印页数有进展时，重置超时计数
                            PrintLog.info(TAG, "waitProgress", "page:" + page + "   lastPage:" + lastPage + " byte：" + ByteUtil.toHexLog(progressBytes));
                            // As in pauseWaitPage, each page the reported number has advanced past
                            // lastPage decrements the task and the total once and makes one
                            // progress callback.
                            int temp = page - lastPage;
                            lastPage = page;
                            PrintLog.info(TAG, "waitProgress", "   设置lastPage:" + lastPage);
                            if (pagePrintTask != null) {
                                for (int i = 0; i < temp; ++i) {
                                    pagePrintTask.decrease();
                                    mTotalQuantityOfPrints--;
                                    PrintLog.info(TAG, "waitProgress", "pagePrintTask:" + pagePrintTask.toString());
                                    SystemClock.sleep(10);
                                    //回调打印任务进度
                                    OnPrintProgress waitProgress = new OnPrintProgress();
                                    if (2050 == OldPrinter.sPrinterType || 2052 == OldPrinter.sPrinterType) {
                                        //RFID相关
                                        int rfidLen = progressBytes[startIndex + 12];
                                        if (rfidLen > 0 && progressBytes.length > startIndex + 13 + rfidLen) {
                                            String rfids = ByteUtil.convertRFIDBytesToString(Arrays.copyOfRange(progressBytes, startIndex + 13, startIndex + 13 + rfidLen));
                                            PrintLog.info(TAG, "waitProgress", "   rfids:" + rfids);
                                            if (!TextUtils.isEmpty(rfids)) {
                                                waitProgress.rfid = rfids;
                                            }
                                        }
                                    }
                                    waitProgress.waitTime = resolveTime(progressBytes, startIndex, dataLength);
                                    waitProgress.pageIndex = pagePrintTask.getPageIndex();
                                    waitProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                                    if (isCallBackRibbonUsed) {
                                        PageData pageData = (PageData) pagePrintTask.pageData;
                                        waitProgress.ribbonUsed = pageData.rotation != 90 && pageData.rotation != 270 ? pageData.canvasHeight : pageData.canvasWidth;
                                    }
                                    callbackProgress(waitProgress);
                                    if (pagePrintTask.isFinish()) {
                                        tasks.remove(pagePrintTask);
                                        if (tasks.size() > 0) {
                                            pagePrintTask = tasks.get(0);
                                        } else {
                                            // When the queue empties, the current task is cleared
                                            // under printLock, and the queue is read again inside
                                            // the lock so that a task added meanwhile becomes
                                            // current.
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

                    if (progressBytes.length >= startIndex + 11) {
                        // Stores the reply status byte at offset 11. A reply ending before that
                        // index is caught by the handler below.
                        printReplyStatus = progressBytes[startIndex + 11];
                    }
                    // A positive byte at offset 10 is a printer error. It is mapped by
                    // DataProcess.getCallBackErrorCode, an unmapped value (0) falls back to 65280,
                    // and waiting stops.
                    if (progressBytes.length >= startIndex + 10 && progressBytes[startIndex + 10] > 0) {
                        int errorCode = DataProcess.getCallBackErrorCode(progressBytes[startIndex + 10]);
                        handleException(new JCPrinter.PrinterException(errorCode == 0 ? 65280 : errorCode));
                        return true;
                    }
                }
            } catch (IndexOutOfBoundsException ignored) {

            }
        }

        // A separate error reply with header 0x55 0x55 0xDB carries its error byte at offset 4 and
        // is mapped the same way.
        startIndex = DataResloveUtil.getByteIndexOf(progressBytes, Command.PRINTER_STATUS_ERROR_HEAD);
        if (startIndex != -1) {
            if (progressBytes.length > startIndex + 4 && progressBytes[startIndex] == 0x55 &&
                    progressBytes[startIndex + 1] == 0x55 && progressBytes[startIndex + 2] == (byte) 0xDB) {
                int errorCode = DataProcess.getCallBackErrorCode(progressBytes[startIndex + 4]);
                handleException(new JCPrinter.PrinterException(errorCode == 0 ? 65280 : errorCode));
                return true;
            }
        }


        // Counts every poll made while in state 1 with checking enabled. After a progress reset
        // the count stands at 1, so maxTimeoutCount bounds the number of polls in a row without
        // progress.
        if (printState.get() == 1 && isCheckTimeoutEnable) {
            timeOutCount++;
        }

        if (timeOutCount > maxTimeoutCount) {
            PrintLog.debug(TAG, "waitProgressAlways", "超时抛出异常：");
            // Unlike the other errors, the timeout is thrown to the caller rather than passed to
            // handleException.
            throw new JCPrinter.PrinterException(5644);
        }
        return false;
    }

    private void sendWriteRFID(String rfid) {
        PrintLog.debug(TAG, "sendWriteRFID", rfid);
        try {
            //转为byte数组
            byte[] rfidData = ByteUtil.convertRFIDStringToBytes(rfid);
            // A result of -3 aborts with error 5120, and 0 is success. Any other result, or an
            // IOException, is only logged, and the page continues without the RFID write.
            int writeState = DataSend.sendWriteRFID(rfidData, outputStream, inputStream, printCallback);
            if (writeState == -3) {
                throw new JCPrinter.PrinterException(5120);
            } else if (writeState == 0) {
                PrintLog.debug(TAG, "sendWriteRFID", "success");
                return;
            }
        } catch (IOException ignored) {
        }
        PrintLog.debug(TAG, "sendWriteRFID", "fail");

    }

    public void resolveTime(HashMap map, byte[] data, int startIndex, int byteIndex) {
    }
}
