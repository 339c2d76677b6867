/*
 * B18 progress polling: it overrides only the wait step of the inherited print task and reuses
 * that parent's streams, page counter, lock and print state. waitProgress asks the printer for its
 * page number up to 300 times, sleeping 100 ms between non-empty replies. A page advance sends one
 * progress callback per newly finished page and returns true. A cancelled run (state 2 or 3)
 * returns false. An error frame, a missing reply, five all-zero replies in a row or running out of
 * tries sets state 4 and throws.
 */
package com.melbebex.www.jcprintersdk.printer.b18;

import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.b16.B16NewPrintTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV2PrinterTask;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.Arrays;

public class B18NewPrintTask extends B16NewPrintTask {
    private static final byte CMD_BLANK_MODE = -124;
    protected static final String TAG = "B18NewPrintTask";
    private static B18NewPrintTask sB18printTask = null;

    /**
     * Double-checked lazy singleton, so every caller shares one task and its inherited state.
     */
    public static B18NewPrintTask getInstance() {
        if (sB18printTask == null) {
            synchronized (B18NewPrintTask.class) {
                if (sB18printTask == null) {
                    sB18printTask = new B18NewPrintTask();
                }
            }
        }
        return sB18printTask;
    }

    @Override
    public boolean waitProgress() {
        // The empty-reply streak restarts on each call; a reply with any non-zero byte also resets
        // it.
        emptyCount = 0;
        for (int i = 0; i < 300; i++) {
            byte[] result = DataSend.printWaitPageNumber(outputStream, inputStream);
            //进度信息反馈失败
            if (result == null) {
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }

            //如果连续获取5次为空，则认为状态有问题
            byte[] emptyResult = new byte[result.length];
            // An all-zero reply of the same length counts as empty. The continue skips the 100 ms
            // sleep, but the retry still uses up one of the 300 tries.
            if (Arrays.equals(result, emptyResult)) {
                emptyCount++;
                if (emptyCount == 5) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(5644);
                }
                continue;
            } else {
                emptyCount = 0;
            }

            // Checked only after a reply has been read, so cancelling still lets one query finish.
            if (printState.get() == 2 || printState.get() == 3) {
                return false;
            }

            //错误状态
            int errorIndex = ProtocolV2PrinterTask.getByteIndexOf(result, Command.PRINTER_STATUS_ERROR_HEAD);
            if (errorIndex != -1) {
                // An error frame throws the byte four past its header, shifted left 8, as the
                // error code. If the header bytes do not match, the loop simply sleeps and polls
                // again.
                if ((result[errorIndex] == (byte) 0x55) && (result[errorIndex + 1] == (byte) 0x55) && (result[errorIndex + 2] == (byte) 0xDB)) {
                    printState.set(4);
                    int errorPos = errorIndex + 4; // [status]错误码,居前
                    if (errorPos >= result.length) {
                        throw new JCPrinter.PrinterException(5644);
                    }
                    if (result[errorPos] == (byte) 0x11) {
                        result[errorPos] = (byte) 0x0F;
                    }
                    throw new JCPrinter.PrinterException(result[errorPos] << 8);
                }
            } else {
                //查询打印进度
                int resultHead = ProtocolV2PrinterTask.getByteIndexOf(result, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD);
                // The page is a big-endian 16-bit value at offsets 4 and 5. For example, bytes
                // 0x00 0x03 give page 3.
                if (resultHead != -1 && result[resultHead] == (byte) 0x55 && result[resultHead + 1] == (byte) 0x55 && (result[resultHead + 2] & 0xff) == 0xB3 && result.length >= resultHead + 6) {
                    int printPage;
                    printPage = (result[resultHead + 4] << 8); //[printPage][0] 页索引,居前
                    printPage += ByteUtil.byte2int(result[resultHead + 5]);//[printPage][1] 页索引,居后
                    if (printPage != lastPage) {
                        PrintLog.info(TAG, "waitProgress", "page:" + printPage + "   lastPage:" + lastPage);
                        // With lastPage 1 and printPage 3, feedCount is 2, so two progress
                        // callbacks are sent.
                        int feedCount = printPage - lastPage;
                        lastPage = printPage;
                        for (int j = 0; j < feedCount; j++) {
                            pagePrintTask.decrease();
                            OnPrintProgress onPrintProgress = new OnPrintProgress();
                            onPrintProgress.pageIndex = pagePrintTask.getPageIndex();
                            onPrintProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                            PageData pageData = this.pageData;
                            // For rotations of 90 or 270 the canvas is turned, so the canvas width
                            // is reported as the ribbon length instead of the height.
                            onPrintProgress.ribbonUsed = (pageData.rotation == 90 || pageData.rotation == 270) ? pageData.canvasWidth : pageData.canvasHeight;
                            callbackProgress(onPrintProgress);
                            //全页打印完毕
                            if (pagePrintTask.isFinish()) {
                                isWaitProgress = false;
                            }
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

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
    }
}
