/*
 * Runs a print job's control exchange over a pair of byte streams for one printer family, building
 * on the D11 print task and reusing one shared instance. Instructions go out through DataSend, and
 * replies are scanned as raw byte buffers with getByteIndexOf, then fixed header bytes are checked
 * to spot page-done, cancel and end frames. The shared printState value links the methods: error
 * paths set it to 4, cancelJob sets it to 3, and the progress wait stops polling early on these
 * values. Cancelling runs endPrintWaitPage under printLock, then resets page counters, ignored
 * errors and the heartbeat.
 */
package com.melbebex.www.jcprintersdk.printer.fust;

import com.melbebex.www.jcprintersdk.bean.OnPrintError;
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
import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FustPrintTask extends D11PrintTask {

    private static final String TAG = D11PrintTask.class.getSimpleName();
    /**
     * Single shared instance, volatile so the unlocked null check in getInstance never sees a
     * partly built object.
     */
    protected static volatile FustPrintTask sSMTPrintTask;


    public static FustPrintTask getInstance() {
        if (sSMTPrintTask == null) {
            synchronized (FustPrintTask.class) {
                if (sSMTPrintTask == null) {
                    sSMTPrintTask = new FustPrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream) {
        PrintLog.debug(FustPrintTask.class.getSimpleName(), "cancelJob", "begin");
        boolean flag;
        try {
            // Holding printLock keeps the cancel exchange from overlapping any other code that
            // locks the same object.
            synchronized (printLock) {
                // State 3 makes waitPrintQuantityResponse stop waiting once no reply bytes are
                // pending, so a blocked progress read can return during cancellation.
                printState.set(3);
                try {
                    flag = endPrintWaitPage(outputStream, inputStream);
                } catch (Exception e) {
                    PrintLog.debug(TAG, "cancelJob", "取消任务结束和等待页码抛出异常ErrorCode.COMMUNICATION_EXCEPTION");
                    // Any failure, including an interrupted sleep inside endPrintWaitPage, becomes
                    // error code 5632; the finally block still runs before it propagates.
                    throw new JCPrinter.PrinterException(5632);
                }
                mPausePage = 0;
                mCurrentPage = 0;
            }
        } finally {
            // These resets run whether or not the cancel exchange threw, so the heartbeat restarts
            // and the task is released even after a communication error.
            DataProcess.setIgnoredErrors(new byte[0]);

            //取消任务后,释放打印任务
            pagePrintTask = null;

            //处理完业务,重新开启心跳包
            HeartBeatConstant.getInstance().setBeat(true);

            // Repeated here because the resets inside the lock are skipped when endPrintWaitPage
            // throws.
            mPausePage = 0;
            mCurrentPage = 0;
            PrintLog.debug(FustPrintTask.class.getSimpleName(), "cancelJob", "end");
        }
        return flag;
    }

    @Override
    public int checkPrintQuantity(byte[] buffers) {
        PrintLog.info(TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-数据为:" + ByteUtil.toHexLog(buffers));
        int nowPageCount = -1;

        int buffersLen = buffers.length;

        // Returns -1 both when the buffer holds no page frame and when it is too short to carry
        // the count.
        int printerPageIndex = getByteIndexOf(buffers, Command.PRINTER_PAGE_INDEX, 0, buffers.length); // 获取打印机页码开始的位置

        if (printerPageIndex != -1) {   // 检索到打印页码，-1表示在buffer中没有找到
            // Requires index + 5 to be inside the buffer, since the count occupies the bytes at
            // offsets 4 and 5 from the frame start.
            if (printerPageIndex + 4 + 1 < buffers.length) {

                // Big-endian 16-bit count: bytes 0x01 and 0x2C give 1*256 + 44 = 300.
                int digit = ByteUtil.byte2int(buffers[printerPageIndex + 4]) * 256 + ByteUtil.byte2int(buffers[printerPageIndex + 5]);
                nowPageCount = digit;
            }
        }

        PrintLog.info(TAG, "checkPrintQuantity", "SDK-功能测试-解析页码数据-解析完成页码为:" + nowPageCount);
        return nowPageCount;
    }


    /**
     * 结束任务
     *
     * @param outputStream
     * @param inputStream
     * @return
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream) {
        // Resets the page counter to 1 before the parent's end sequence runs.
        pageIndex = 1;
        return super.endJob(outputStream, inputStream);
    }

    /**
     * 等待输出完成
     *
     * @param outputStream
     * @param inputStream
     * @return
     */
    @Override
    public boolean endPrintWaitPage(OutputStream outputStream, InputStream inputStream) throws InterruptedException {
        PrintLog.debug(TAG, "endPrintWaitPage", "begin");

        byte[] buffers;

        int nowPageCount;

        int printerPageIndex;

        label:
        {
            // Phase one makes at most two cancel attempts. Each reply may also report a finished
            // page, which is counted before the cancel confirmation is checked.
            for (int i = 0; i < 2; i++) {
                buffers = DataSend.printCancelInstructionSendWaitPageNumber(outputStream, inputStream);
                if (buffers != null) {
                    //解析页码
                    printerPageIndex = getByteIndexOf(buffers, Command.PRINTER_PAGE_INDEX, 0, buffers.length);
                    // A 55 55 E0 frame means the printer finished a page, so the remaining
                    // quantity is decreased and progress is reported. pagePrintTask must be set at
                    // this point.
                    if (printerPageIndex != -1 && buffers[printerPageIndex] == 0X55 && buffers[printerPageIndex + 1] == 0X55 && buffers[printerPageIndex + 2] == (byte) 0xe0) {
                        pagePrintTask.decrease();

                        PrintLog.debug(TAG, "endPrintWaitPage", "onProgress:" + pagePrintTask.getQuantityProgress());
                        OnPrintProgress onPrintProgress = new OnPrintProgress();
                        onPrintProgress.pageIndex = pagePrintTask.getPageIndex();
                        onPrintProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                        callbackProgress(onPrintProgress);
                    }
                    //解析取消成功消息
                    int printCancelHead = getByteIndexOf(buffers, Command.GET_CANCEL_PRINT_HEAD, 0, buffers.length);
                    if (printCancelHead == -1) {
                        continue;
                    }
                    try {
                        // A cancel reply counts as confirmed only with header 55 55 D0 and 0x01 at
                        // offset 4. A short buffer raises an index error, which is treated as
                        // unconfirmed.
                        if (!(buffers[printCancelHead] == (byte) 0x55 && buffers[printCancelHead + 1] == (byte) 0x55 && buffers[printCancelHead + 2] == (byte) 0xd0)
                                || buffers[printCancelHead + 3 + 1] != (byte) 0x01) {
                            continue;
                        }
                    } catch (Exception ignored) {
                        continue;
                    }
                    // Leaving the labelled block skips the failure log. If both attempts fail,
                    // only that log is written and the end phase below still runs.
                    break label;
                }
            }
            PrintLog.debug(TAG, "endPrintWaitPage", "取消失败:");
        }
        // Phase two polls up to 100 times, sleeping 100 ms before each end instruction, so it
        // waits at least about 10 seconds before giving up.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            buffers = DataSend.printEndInstructionSendWaitPageNumber(outputStream, inputStream);

            if (buffers != null) {

                //解析页码
                printerPageIndex = getByteIndexOf(buffers, Command.PRINTER_PAGE_INDEX, 0, buffers.length);
                if (printerPageIndex != -1 && buffers[printerPageIndex] == 0X55 && buffers[printerPageIndex + 1] == 0X55 && buffers[printerPageIndex + 2] == (byte) 0xe0) {
                    pagePrintTask.decrease();

                    PrintLog.debug(TAG, "endPrintWaitPage", "onProgress:" + pagePrintTask.getQuantityProgress());
                    OnPrintProgress onPrintProgress = new OnPrintProgress();
                    onPrintProgress.pageIndex = pagePrintTask.getPageIndex();
                    onPrintProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                    callbackProgress(onPrintProgress);
                }

                //解析取消完成结束页命令
                int printEndHead = getByteIndexOf(buffers, Command.GET_END_PRINT_HEAD, 0, buffers.length);
                // Success needs an F4 end frame with 0x01 at offset 4, and the length check keeps
                // that read inside the buffer.
                if (printEndHead != -1 && printEndHead + 3 + 1 < buffers.length && buffers[printEndHead] == (byte) 0x55 && buffers[printEndHead + 1] == (byte) 0x55 && buffers[printEndHead + 2] == (byte) 0xf4 && buffers[printEndHead + 3 + 1] == (byte) 0x01) {
                    PrintLog.debug(TAG, "endPrintWaitPage", "end");
                    return true;
                }
            }
        }
        PrintLog.debug(TAG, "endPrintWaitPage", "end");
        // State 4 means an error was already raised elsewhere, so error 5632 is reported only when
        // no earlier failure set that state.
        if (printState.get() != 4) {
            OnPrintError onPrintError = new OnPrintError();
            onPrintError.errorCode = 5632;
            onPrintError.printState = printState.get();
            printCallback.sdkCallback(onPrintError);
        }
        return false;
    }

    /**
     * 查找数组中是否包含数组
     *
     * @param data    目标数组
     * @param sub     搜索数组
     * @param start   位置开始
     * @param dataLen 目标数组总长度
     * @return 包含的下标, 数据开始的地址
     */
    @Override
    public int getByteIndexOf(byte[] data, byte[] sub, int start, int dataLen) {
        // A null or empty array on either side gives -1, so callers can pass an empty reply
        // without a separate check.
        if (data == null || sub == null || data.length == 0 || sub.length == 0) {
            return -1;
        }
        // dataLen is clamped to the array length, so a caller may pass a larger bound.
        if (dataLen > data.length) {
            dataLen = data.length;
        }

        for (int i = start; i < dataLen; i++) {
            if (data[i] == sub[0]) {
                // A match is accepted only when at least one byte follows it. With data length 6
                // and a 3-byte pattern, a match starting at index 3 is skipped because 3 + 3 is
                // not below 6.
                if ((i + sub.length) < dataLen) {
                    int currentIndex = i;
                    int j = 1;
                    for (j = 1; j < sub.length; j++) {
                        currentIndex++;
                        if (data[currentIndex] != sub[j]) {
                            break;
                        }
                    }
                    if (j == sub.length) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int[] getImageCropData(int photoDensity, int width, double cropLeftWidth, double cropLeftHeight) {
        // Trims evenly from both sides, using getPointLimit as the limit.
        int imageCrop = BitmapFileUtils.getTrimming(width, (int) cropLeftWidth, (int) cropLeftHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        // A positive trim fills the second and fourth entries with the same amount; zero or less
        // gives an all-zero array.
        if (imageCrop > 0) {
            return new int[]{0, imageCrop, 0, imageCrop};
        }
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public int getPointLimit() {
        // Also the limit passed to getTrimming in getImageCropData.
        return 96;
    }

    @Override
    public float getPrinterMultiple() {
        return 8;
    }

    @Override
    public boolean cancelPrint() {
        // True only when the send reports 0.
        return DataSend.cancelPrintInstructionSend(outputStream, inputStream) == 0;
    }

    @Override
    public void sendPageStart() {
        int flag = DataSend.printPageStartInstructionSend(outputStream, inputStream, 16, printCallback);
        // A nonzero result sets state 4, which ends any progress wait immediately, and then raises
        // 5637.
        if (flag != 0) {
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        }
        PrintLog.info(TAG, "sendPageStart", "页开始成功");
    }

    @Override
    public void sendPrintClear() {
        int flag = getAllowPrintClearReceiveValue(OldPrinter.sPrinterInfo.getPrinterHardwareVersion(), outputStream, inputStream, printCallback);
        // Only -3 and -1 are raised, using the result itself as the error code. Other results,
        // including the 0 returned for hardware below version 3, let printing continue.
        if (flag == -3 || flag == -1) {
            throw new JCPrinter.PrinterException(flag);
        }
    }

    @Override
    public void setTotalQuantityOfPrints(int qty) {
        //不需要设置打印总数量指令
    }


    /**
     * 得到打印进度
     *
     * @param inputStream inputStream
     * @return 打印机开始打印第几张
     */
    @Override
    public int waitPrintProgress(InputStream inputStream) {
        try {
            // 等待响应
            waitPrintQuantityResponse(inputStream, 0, 0);
            // The buffer is sized to the bytes pending after the wait. If the wait ended on state
            // 2, 3 or 4 with nothing pending, the buffer is empty and checkPrintQuantity returns
            // -1.
            byte[] buffers = new byte[inputStream.available()];
            // 读取响应数据
            DataSend.readData(inputStream, buffers);
            int j = 1;
            // Checks the eight abnormal responses in order. The first one found sets state 4 and
            // raises j shifted left 8, so j = 3 gives error code 768.
            for (; j <= 8; j++) {
                if (DataCheck.isContainData(buffers, DataGenerator.generateAbnormalResponse(j))) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(j << 8);
                }
            }
            return checkPrintQuantity(buffers);
        } catch (IOException exception) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    private void waitPrintQuantityResponse(InputStream inputStream, int byteCount, int numberAvailableBytes) throws IOException {
        // Polls every 10 ms until bytes arrive. It also exits on state 4, or on state 2 or 3 while
        // nothing is pending.
        while (numberAvailableBytes == 0) {
            int state = printState.get();
            if (state == 4) {
                break;
            }
            numberAvailableBytes = inputStream.available();

            if (numberAvailableBytes == 0) {
                if (state == 2 || state == 3) {
                    break;
                }
            }
            byteCount++;
            try {
                // After 1000 polls, about 10 seconds of sleeping, error 5644 is raised. An
                // interrupted sleep is ignored and polling goes on.
                if (byteCount > 1000) {
                    throw new JCPrinter.PrinterException(5644);
                }
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public int getAllowPrintClearReceiveValue(String hardWareVersion, OutputStream outputStream, InputStream inputStream, GlobalCallback printCallback) {
        // The version string is parsed as a number: "3.1" sends the allow-print-clear instruction
        // and returns its result, while "2.9" returns 0 without sending. A non-numeric string
        // throws NumberFormatException.
        if (Double.parseDouble(hardWareVersion) >= 3) {
            return DataSend.allowPrintClearInstructionSend(outputStream, inputStream, printCallback);
        }
        return 0;
    }

}
