/*
 * Drives a print job over a request/reply byte protocol. printPage holds printLock throughout: it
 * starts the job once, then for each page sends page start, page size, the page's line blocks and
 * page end. After each page it polls the printer until the printer's page counter moves. Each
 * block of lines is confirmed before the next one is sent, and is resent when the printer asks.
 * lastPage carries the counter between pages, and failures set printState to 4 and surface as
 * PrinterException.
 */
package com.melbebex.www.jcprintersdk.printer.printtask;

import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class ProtocolV2PrinterTask extends IxlebexPrinterTask {

    protected static final String TAG = "ProtocolV2PrinterTask";
    /**
     * Printed-page counter last reported by the printer; waitProgress turns the difference from a
     * newer counter into progress callbacks.
     */
    protected int lastPage = 0;
    /**
     * Count of consecutive all-zero replies in waitProgress; it is reset at each call and on any
     * non-zero reply.
     */
    protected int emptyCount = 0;

    /**
     * Confirms a block just sent, with at most 10 tries. It only ever returns 1, and any other
     * outcome ends in an exception after the tenth try. Replies other than 1 and 3 retry the check
     * without resending anything.
     */
    private int checkLine(int value, PageData.BlockData blockData) {
        for (int i = 0; i < 10; i++) {
            int result = DataCheck.printCheckDataDataResend(outputStream, inputStream, value, printState.get() == 0);
            PrintLog.info(TAG, "sendPrintData", "result:" + result);
            if (result == 1) {
                return 1;
            }
            // Printer reports lost data: resend the whole block
            if (result == 3) {
                for (PageData.LineData lineData : blockData.lines) {
                    sendLineData(lineData);
                }
            }
        }
        throw new JCPrinter.PrinterException(1539);
    }

    /**
     * Naive first-match search of value inside source, returning the start index or -1; null or
     * empty arrays also give -1. Example: source {1,2,3,2,3} and value {2,3} give 1.
     */
    public static int getByteIndexOf(byte[] source, byte[] value) {
        if (source == null || value == null)
            return -1;
        if (source.length == 0 || value.length == 0) {
            return -1;
        }
        int length = source.length;
        for (int i = 0; i < length; i++) {
            // The length check stops a match attempt near the end of source from reading past it.
            if (source[i] == value[0] && i + value.length <= length) {
                int j;
                for (j = 1; j < value.length; j++) {
                    if (source[i + j] != value[j]) {
                        break;
                    }
                }
                if (j == value.length) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void printPage() {
        try {
            DataProcess.setIgnoredErrors(new byte[]{});
            if (hasHeartbeat()) {
                HeartBeatConstant.getInstance().setBeat(false);
            }
            // waitProgress runs inside this block and calls printLock.wait, which requires the
            // monitor to be held.
            synchronized (printLock) {
                // Only a task in state 0 sends the job start. The page loop below runs only while
                // the state is 1, and lastPage restarts from 0 for the new job.
                if (printState.get() == 0) {
                    sendPrintStart();
                    lastPage = 0;
                }
                // One page per pass. The loop ends when the page task is finished or the state is
                // anything other than 1, and each pass blocks in waitProgress until new pages are
                // reported.
                while (!pagePrintTask.isFinish() && printState.get() == 1) {
                    //页开始打印
                    PrintLog.debug(TAG, "printPage", "send PageData begin");
                    sendPageStart();
                    sendPageSize(pageData);
                    sendPrintData(pageData);
                    sendEndPage();
                    waitProgress();
                    PrintLog.debug(TAG, "printPage", "send PageData end, state:" + printState.get());
                }
            }
        } catch (JCPrinter.PrinterException e) {
            printState.set(4);
            handleException(e);
        } finally {
            synchronized (printLock) {
                try {
                    // Releases printLock for up to 10 ms before the method returns.
                    printLock.wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        PrintLog.debug(TAG, "printPage", "end state:" + printState);
    }

    @Override
    public void sendPageSize(PageData pageData) {
        // Any non-zero reply means the page size was not accepted.
        int result = DataSend.sendPageSize(pageData.pageHeight, pageData.pageWidth, outputStream, inputStream, printCallback);
        if (result != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }


    @Override
    public void sendPrintData(PageData pageData) {
        // Lines still to be confirmed; each confirmed block subtracts BLOCK_LINE_COUNT.
        int remainLineCount = pageData.pageHeight;
        PrintLog.debug(IxlebexPrinterTask.class.getSimpleName(), "sendPrintData", "pageHeight is " + remainLineCount);
        int blockCount = 1;
        for (PageData.BlockData block : pageData.blocks) {
            // Send line data
            for (PageData.LineData line : block.lines) {
                sendLineData(line);
            }
            // The check value is a running line count: blockCount * 200 for full blocks, or
            // pageHeight once fewer than BLOCK_LINE_COUNT lines remain. For example, the second
            // block checks 400 and the last block checks pageHeight.
            int result = checkLine(remainLineCount < IxlebexPrinterTask.BLOCK_LINE_COUNT ? pageData.pageHeight : blockCount * 200, block);
            // checkLine returns 1 or throws, so this subtraction runs for every block that gets
            // past the check.
            if (result == 1)
                remainLineCount -= IxlebexPrinterTask.BLOCK_LINE_COUNT;
            ++blockCount;
        }
    }

    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        //版本2不需要实现该方法
    }

    @Override
    public void startJob(GlobalCallback printCallback, InputStream in, OutputStream out) {
        // Reset before the base job starts, so a counter from an earlier job is not compared with
        // the new job's counter.
        lastPage = 0;
        PrintLog.debug(TAG, "sendPrintData", "lastPage =" + lastPage);
        super.startJob(printCallback, in, out);
    }

    /**
     * Polls the printer's printed-page counter up to 300 times and returns true once it changes,
     * or false if the state becomes 2 or 3. It throws on timeout, a null reply, five consecutive
     * all-zero replies or an error reply. It must be called while holding printLock.
     */
    public boolean waitProgress() {
        emptyCount = 0;
        //时间约30秒
        for (int i = 0; i < 300; i++) {
            byte[] bytes = DataSend.printWaitPageNumber(outputStream, inputStream);
            if (bytes == null) {
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            }
            //全0
            if (Arrays.equals(bytes, new byte[bytes.length])) {
                emptyCount++;
                if (emptyCount == 5) {
                    printState.set(4);
                    throw new JCPrinter.PrinterException(5644);
                }
            } else {
                emptyCount = 0;
                if (printState.get() == 2 || printState.get() == 3) {
                    return false;
                }

                // An error reply is checked before a status reply. If the error header is found
                // but the three leading bytes differ, the poll just waits and repeats.
                int index = getByteIndexOf(bytes, Command.PRINTER_STATUS_ERROR_HEAD);
                if (index != -1) {
                    if (bytes[index] == 0x55 && bytes[index + 1] == 0x55 && bytes[index + 2] == (byte) 0xDB) {
                        printState.set(4);
                        index = index + 4;
                        if (index < bytes.length) {
                            // The byte four past the header becomes the high byte of the error
                            // code, e.g. 0x02 gives 512. A reply too short to hold it gets the
                            // generic code instead.
                            throw new JCPrinter.PrinterException(bytes[index] << 8);
                        }
                        throw new JCPrinter.PrinterException(5644);
                    }
                } else {
                    int statusIndex = getByteIndexOf(bytes, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD);
                    // A status reply needs six bytes from its header, with bytes four and five
                    // holding the page counter.
                    if (statusIndex != -1 && bytes[statusIndex] == 0x55 && bytes[statusIndex + 1] == 0x55
                            && bytes[statusIndex + 2] == (byte) 0xB3 && bytes.length >= statusIndex + 6) {
                        // The counter is big-endian: bytes 0x00, 0x05 give 5.
                        int curPage = (bytes[statusIndex + 4] << 8) + ByteUtil.byte2int(bytes[statusIndex + 5]);
                        if (curPage != lastPage) {
                            PrintLog.info(TAG, "waitProgress", "page:" + curPage + "   lastPage:" + lastPage);
                            // One decrease and one progress callback for each newly printed page;
                            // for example, lastPage 2 and curPage 5 give three of each.
                            int count = curPage - lastPage;
                            lastPage = curPage;
                            for (int j = 0; j < count; j++) {
                                pagePrintTask.decrease();
                                OnPrintProgress onPrintProgress = new OnPrintProgress();
                                onPrintProgress.pageIndex = pagePrintTask.getPageIndex();
                                onPrintProgress.quantityIndex = pagePrintTask.getQuantityProgress();
                                callbackProgress(onPrintProgress);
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
                    // Releases printLock while waiting so pause or cancelJob can run.
                    printLock.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        //时间约30秒
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
    }
}
