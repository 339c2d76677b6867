/*
 * Drives one print job over the printer streams as a singleton task. printPage sends job start
 * when the state is 0, then the page commands and image, and then stays inside printLock polling
 * page-count replies. printState is shared: this code uses 0 before start, 1 while printing, 2 and
 * 6 around pausing, 3 after cancel and 4 after an error. pause and cancelJob take the same
 * printLock, so while printPage holds it they can enter only during its printLock.wait calls. They
 * set isUploadExce so that poll exceptions caused by the interruption are swallowed.
 */
package com.melbebex.www.jcprintersdk.printer.b32;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataProcess;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV2PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 打印类
 */
public class B32NewPrintTask extends ProtocolV2PrinterTask {

    private static final String TAG = "B32NewPrintTask";
    /**
     * 建议截切位置
     * 底部 相对 左右居中的  1mm
     */
    private final double BOTTOM_CUTTING_DISTANCE = 1D;
    /**
     * Point limit returned by getPointLimit and passed to BitmapFileUtils.getTrimming when
     * computing the side crop.
     */
    private final int MAX_PAGE_WIDTH = 864;
    /**
     * Set by pause and cancelJob; while true, waitProgressResponse swallows polling exceptions
     * instead of rethrowing them.
     */
    boolean isUploadExce = false;
    /**
     * True while printPage waits on progress replies; pause sends a cancel instruction only when
     * this is set.
     */
    boolean isWaitProgress = false;

    private B32NewPrintTask() {
    }

    private volatile static B32NewPrintTask sB32PrintTask;

    /**
     * Double-checked locking on the class; the volatile field makes other threads see the fully
     * built instance.
     */
    public static B32NewPrintTask getInstance() {
        if (sB32PrintTask == null) {
            synchronized (B32NewPrintTask.class) {
                if (sB32PrintTask == null) {
                    sB32PrintTask = new B32NewPrintTask();
                }
            }
        }
        return sB32PrintTask;
    }

    /**
     * Only label type 2 gets the 1 mm cut distance; every other type gets 0.
     */
    public double getBottomCuttingDistance(int labelType) {
        if (labelType == 2) {
            //相对初始位置 底部 1.0 mm
            return BOTTOM_CUTTING_DISTANCE;
        } else {
            return 0;
        }
    }

    @Override
    public int[] getImageCropData(int labelType, int printerDirection, double canvasWidth, double canvasHeight) {
        //宽度的1/2
        int leftTrimming = BitmapFileUtils.getTrimming(printerDirection, (int) canvasWidth, (int) canvasHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        // A zero or negative trimming is replaced by 0, so the side entries never go negative; the
        // same value fills entries 1 and 3 because both sides are trimmed, and entry 2 is the cut
        // distance through mm2Pix, e.g. label type 2 gives mm2Pix(1.0).
        if (leftTrimming > 0) {
            return new int[]{0, leftTrimming, mm2Pix(getBottomCuttingDistance(labelType)), leftTrimming};
        } else {
            return new int[]{0, 0, mm2Pix(getBottomCuttingDistance(labelType)), 0};
        }
    }

    @Override
    public float getPrinterMultiple() {
        return 11.81f;
    }

    @Override
    public int getPointLimit() {
        return MAX_PAGE_WIDTH;
    }

    @Override
    public void printPage() {
        PrintLog.debug(TAG, "printPage", "method begin");
        // Clears the ignored-error list and stops the heartbeat during printing; pause and
        // cancelJob turn it back on.
        DataProcess.setIgnoredErrors(new byte[]{});
        HeartBeatConstant.getInstance().setBeat(false);
        // Resets flags left by an earlier pause or cancel so this page's poll errors propagate
        // again.
        isUploadExce = false;
        isWaitProgress = false;
        try {
            synchronized (printLock) {
                PrintLog.debug(TAG, "printPage", "start print begin");
                // Only a fresh job sends print start and resets lastPage, since waitProgress
                // computes page deltas against lastPage.
                if (printState.get() == 0) {
                    lastPage = 0;
                    sendPrintStart();
                }
                // Checked again after the start so a fresh job continues into page sending when
                // the start left state at 1; any other state only logs.
                if (printState.get() == 1) {
                    sendPageStart();
                    if (!TextUtils.isEmpty(pagePrintTask.rfid)) {
                        // RFID is written only for the two printer types listed; other models skip
                        // it even when the task carries RFID data.
                        if (OldPrinter.sPrinterType == 2050 || OldPrinter.sPrinterType == 2052) {
                            sendWriteRFID(pagePrintTask.rfid);
                        }
                    }
                    sendPageSize(pageData);
                    sendPrintTimes(pagePrintTask.remain);
                    sendPrintData(pageData);
                    sendEndPage();
                    try {
                        // Marks the wait so a pause arriving now sends a cancel instruction; the
                        // short wait releases printLock, letting pause or cancelJob run.
                        isWaitProgress = true;
                        printLock.wait(10);
                    } catch (Exception e) {
                    }
                    // Blocks here, still holding printLock, until every copy is reported or the
                    // state leaves 1.
                    waitProgressResponse();
                } else {
                    PrintLog.error(TAG, "printPage", "failed to send page data cause of wrong state:" + printState.get());
                }
            }
        } catch (JCPrinter.PrinterException e) {
            // Any printer error from the send sequence or polling ends in state 4, which pause
            // treats as the failed-job path.
            printState.set(4);
            handleException(e);
        }
        PrintLog.debug(TAG, "printPage", "end");
    }

    @Override
    public PageData generatePrintData(byte[] imgData, int rotation, int ribbonUsed, boolean isNeedCheckingAdjustMent, boolean isUseBlackLine) {
        // The base generator always receives false for isNeedCheckingAdjustMent and
        // isUseBlackLine, whatever the caller passed.
        return super.generatePrintData(imgData, rotation, ribbonUsed, false, false);
    }

    /**
     * 等待打印机返回打印进度
     *
     * @throws JCPrinter.PrinterException 打印机异常
     */
    @Override
    public boolean waitProgress() {
        isWaitProgress = true;
        int timeoutCount = 0;
        // Polls at most 300 times, waiting 100 ms after each poll without new progress, then fails
        // with 5644 and state 4.
        while (timeoutCount < 300) {
            byte[] receiveData = DataSend.printWaitPageNumber(
                    outputStream, inputStream);
            // A null reply is treated as fatal: state becomes 4 and the job fails.
            if (receiveData == null) {
                printState.set(4);
                throw new JCPrinter.PrinterException(5644);
            } else {
                // State 2 or 3 means pause or cancelJob acted during a wait; returning false lets
                // waitProgressResponse see the state and leave its loop.
                if (printState.get() == 2 ||
                        printState.get() == 3) {
                    return false;
                }
                // Error replies are checked first; progress is parsed only when no error header
                // appears.
                int position = ProtocolV2PrinterTask.getByteIndexOf(receiveData, Command.PRINTER_STATUS_ERROR_HEAD);
                if (position != -1) {
                    if (receiveData[position] == 0x55 &&
                            receiveData[position + 1] == 0x55 &&
                            receiveData[position + 2] == (byte) 0xdb) {
                        printState.set(4);
                        // The error byte sits four bytes after the header; a reply too short to
                        // contain it is reported as 5644.
                        int errorIndex = position + 4;
                        if (errorIndex >= receiveData.length) {
                            throw new JCPrinter.PrinterException(5644);
                        }
                        // Three error bytes are remapped before forming the code, e.g. 0x0a
                        // becomes 0x14, giving 0x14 << 8 = 5120; other bytes pass through.
                        switch (receiveData[errorIndex]) {
                            case 0x0a:
                                receiveData[errorIndex] = 0x14;
                                break;
                            case 0x0f:
                                receiveData[errorIndex] = 0x0c;
                                break;
                            case 0x0e:
                                receiveData[errorIndex] = 0x0d;
                                break;
                            default:
                                break;
                        }
                        throw new JCPrinter.PrinterException(receiveData[errorIndex] << 8);
                    }
                } else {
                    position = ProtocolV2PrinterTask.getByteIndexOf(receiveData, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD);
                    // At least six bytes from the header are required so both page-count bytes
                    // exist.
                    if (position != -1 &&
                            receiveData.length > position + 5 &&
                            receiveData[position] == 0x55 &&
                            receiveData[position + 1] == 0x55 &&
                            receiveData[position + 2] == (byte) 0xb3) {
                        // Two-byte big-endian page count, e.g. 0x00 0x03 gives 3.
                        int current = (receiveData[position + 4] << 8) + ByteUtil.byte2int(receiveData[position + 5]);
                        if (current != lastPage) {
                            // Several pages may finish between polls: with lastPage 1 and current
                            // 3, difference is 2, so the task is decreased and progress reported
                            // twice.
                            int difference = current - lastPage;
                            PrintLog.info(TAG, "waitProgress", "page:" + current + "   lastPage:" + lastPage);

                            lastPage = current;
                            for (int j = 0; j < difference; j++) {
                                pagePrintTask.decrease();
                                OnPrintProgress progress = new OnPrintProgress();
                                progress.pageIndex = pagePrintTask.getPageIndex();
                                progress.quantityIndex = pagePrintTask.getQuantityProgress();
                                // Ribbon used per copy is the canvas width for 90 or 270 degree
                                // rotation, otherwise the canvas height.
                                progress.ribbonUsed = (pageData.rotation == 90 || pageData.rotation == 270) ?
                                        pageData.canvasWidth :
                                        pageData.canvasHeight;
                                callbackProgress(progress);
                            }
                            try {
                                printLock.wait(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Returns after the first changed count so waitProgressResponse
                            // rechecks isFinish and the state before polling again.
                            return true;
                        }
                    }
                }
                try {
                    // wait rather than sleep, so printLock is released between polls.
                    printLock.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeoutCount++;
            }
        }
        printState.set(4);
        throw new JCPrinter.PrinterException(5644);
    }

    @Override
    public void pause(InputStream inputStream, OutputStream outputStream) {
        PrintLog.debug(TAG, "pause", "begin, state:" + printState.get());
        // State 4 means the job already failed: only an end-job check is done, errors ignored,
        // before reporting the pause.
        if (printState.get() == 4) {
            synchronized (printLock) {
                try {
                    printState.set(2);
                    DataCheck.checkEndJob(15, outputStream, inputStream);
                } catch (Exception ignored) {

                }
            }
            HeartBeatConstant.getInstance().setBeat(true);
            OnPrintPause printPause = new OnPrintPause(true);
            printCallback.sdkCallback(printPause);
            return;
        } else {
            synchronized (printLock) {
                if (printState.get() == 1) {
                    // isUploadExce is set before the cancel instruction so the poll exception it
                    // triggers is swallowed.
                    if (isWaitProgress) {
                        try {
                            isUploadExce = true;
                            DataSend.cancelPrintInstructionSend(outputStream, inputStream);
                        } catch (Exception e) {
                            PrintLog.info(TAG, "pause", "取消异常cancel");
                            if (e instanceof JCPrinter.PrinterException) {
                                // Error 1280 goes to handleException and pause returns without
                                // re-enabling the heartbeat or sending the pause callback; other
                                // errors are ignored.
                                if (((JCPrinter.PrinterException) e).errorCode == 1280) {
                                    handleException((JCPrinter.PrinterException) e);
                                    return;
                                }
                            }
                        }
                        try {
                            // Releases printLock briefly so printPage's polling can observe the
                            // cancel.
                            printLock.wait(10);
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // State 2 before end-job makes a running poll return false; 6 marks the
                        // completed pause.
                        printState.set(2);
                        sendEndJob();
                        printState.set(6);
                    } catch (Exception e) {
                        PrintLog.info(TAG, "pause", "取消异常EndJob");
                        if (e instanceof JCPrinter.PrinterException) {
                            if (((JCPrinter.PrinterException) e).errorCode == 1280) {
                                handleException((JCPrinter.PrinterException) e);
                                return;
                            }
                        }
                    }
                }
                // Every path reaching here leaves state 6, including a pause arriving when no page
                // was printing.
                printState.set(6);
            }
            HeartBeatConstant.getInstance().setBeat(true);
            OnPrintPause printPause = new OnPrintPause(true);
            printCallback.sdkCallback(printPause);
        }
        PrintLog.debug(TAG, "pause", "end, state:" + printState.get());
    }

    private void waitProgressResponse() {
        PrintLog.debug(TAG, "waitProgressResponse", "begin");
        // Polls until the task reports all copies printed or pause or cancel moves the state off
        // 1.
        while (pagePrintTask != null && !pagePrintTask.isFinish()) {
            if (printState.get() != 1) {
                break;
            }
            try {
                waitProgress();
            } catch (final JCPrinter.PrinterException e) {
                PrintLog.debug(TAG, "waitProgressResponse", "error:" + e.errorCode);
                isWaitProgress = false;
                // Errors go back to printPage, which sets state 4, unless a pause or cancel set
                // isUploadExce; then the loop rechecks the state and exits.
                if (!isUploadExce) {
                    throw e;
                }
            } catch (Exception e) {
                //捕获异常
                isWaitProgress = false;
                PrintLog.debug(TAG, "waitProgressResponse", "error:" + e.getMessage());
                if (!isUploadExce) {
                    throw e;
                }
            }
        }
        isWaitProgress = false;
        PrintLog.debug(TAG, "waitProgressResponse", "end");
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream) {
        PrintLog.debug(TAG, "cancelJob", " begin");
        // Set before taking the lock so a poll error caused by the cancel is swallowed by
        // waitProgressResponse.
        isUploadExce = true;
        synchronized (printLock) {
            // An already paused job (2 or 6) only needs an end-job check; the heartbeat is not
            // re-enabled on this path.
            if (printState.get() == 2 || printState.get() == 6) {
                try {
                    DataCheck.checkEndJob(15, outputStream, inputStream);
                } catch (Exception ignored) {
                }
                return true;
            }
        }

        synchronized (printLock) {
            // A printing job first gets a cancel instruction; state 3 makes a running waitProgress
            // return false.
            if (printState.get() == 1) {
                DataSend.cancelPrintInstructionSend(outputStream, inputStream);
                try {
                    printLock.wait(10);
                    printState.set(3);
                } catch (Exception e) {
                }
            }
            // End job is sent in every other state, and the state ends at 3 even when no page was
            // printing.
            sendEndJob();
            printState.set(3);
        }
        HeartBeatConstant.getInstance().setBeat(true);
        PrintLog.debug(TAG, "cancelJob", " end");
        // Returns true on both return paths; exceptions from the cancel or end-job sends propagate
        // to the caller.
        return true;
    }

    private void sendWriteRFID(String rfid) {
        PrintLog.debug(TAG, "sendWriteRFID", rfid);
        try {
            // A result of -3 becomes error 5120, which passes the IOException catch and ends
            // printPage in state 4; 0 means success.
            int writeRFID = DataSend.sendWriteRFID(ByteUtil.convertRFIDStringToBytes(rfid), outputStream, inputStream, printCallback);
            if (writeRFID == -3) {
                throw new JCPrinter.PrinterException(5120);
            } else if (writeRFID == 0) {
                PrintLog.debug(TAG, "sendWriteRFID", "success");
                return;
            }
        } catch (IOException e) {

        }
        // Any other result or an IOException is only logged, and printing continues without the
        // RFID.
        PrintLog.debug(TAG, "sendWriteRFID", "fail");
    }
}
