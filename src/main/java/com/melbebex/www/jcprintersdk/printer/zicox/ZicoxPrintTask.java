/*
 * Drives a Bluetooth label printer through zpBluetoothPrinter by drawing a page bitmap again and
 * again and reporting progress to a callback. startJob stores the callback and sets printState to
 * 1. commitData stores the page task and prints on the calling thread. Printing stops when the
 * task finishes, when printState changes, or when cancelJob clears the task. printLock keeps
 * drawing and cancellation apart. Helpers convert millimetres to dots at 8 per mm, cap the width
 * at 592 dots, and build crop data from the label type that setLabelType chooses.
 */
package com.melbebex.www.jcprintersdk.printer.zicox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ThirdPartyPrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

import java.io.InputStream;
import java.io.OutputStream;

import zpSDK.zpSDK.zpBluetoothPrinter;

/**
 * printState, labelType, printLock, printCallback and mainHandler are not declared here, so they
 * are inherited from ThirdPartyPrintTask and shared with it.
 */
public class ZicoxPrintTask extends ThirdPartyPrintTask {

    private static final double TOP_CUTTING_DISTANCE = 5;
    /**
     * Multiplied by the 8 dots per millimetre from getMultiple, this gives the 592-dot width limit
     * that getPointLimit returns.
     */
    private static final int MAX_PRINTER_HEAD_WIDTH = 74;
    /**
     * Set by commitData and cleared by cancelJob; the printPage loop exits once it is null.
     */
    private PagePrintTask pagePrintTask;
    private final zpBluetoothPrinter printer;

    public ZicoxPrintTask(zpBluetoothPrinter printer, Context context) {
        this.printer = printer;
    }

    @Override
    public boolean cancelJob(OutputStream os, InputStream is) {
        // Taking printLock waits out any drawBitmap and sleep in progress, so the state change
        // lands between copies; the loop then sees printState 0 and exits.
        synchronized (printLock) {
            printState = 0;
            super.cancelPrint();
        }
        pagePrintTask = null;
        return true;
    }

    @Override
    public void commitData(PagePrintTask pageData, String os, String is) {
        pagePrintTask = pageData;
        printPage();
    }

    @Override
    public boolean endJob(OutputStream os, InputStream is) {
        return true;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public PagePrintTask getPagePrintTask() {
        return pagePrintTask;
    }

    @Override
    public int mm2Pix(double mm) {
        // At 8 dots per millimetre, 10 mm gives 80.0 and returns 80, while 10.1 mm gives about
        // 80.8 and returns 81.
        double rs = mm * 8.0;
        double d = Math.floor(rs);
        // round up unless the value is already whole
        return (rs - d >= 1e-10 ? (int) rs + 1 : (int) rs);
    }

    @Override
    public int getMultiple() {
        return 8;
    }

    /**
     * Must run before commitData, because the print loop only runs while printState is 1; note the
     * streams come input first here, unlike cancelJob and endJob.
     */
    @Override
    public void startJob(GlobalCallback printCallback, InputStream is, OutputStream os) {
        this.printCallback = printCallback;
        printState = 1;
    }

    private void printPage() {
        final PagePrintTask task = pagePrintTask;
        Bitmap bitmap = (Bitmap) task.pageData;
        // Each pass draws the whole bitmap once and calls decrease. The loop ends when the task
        // reports finished, when printState leaves 1, or when cancelJob nulls the field. It blocks
        // the thread that called commitData until then.
        while (pagePrintTask != null && !task.isFinish() && printState == 1) {
            PrintLog.debug(ZicoxPrintTask.class.getSimpleName(), "printPage", "drawBitmap begin");
            synchronized (printLock) {
                PrintLog.debug(ZicoxPrintTask.class.getSimpleName(), "printPage", "bitmap width:" + bitmap.getWidth() + " ,height: " + bitmap.getHeight() + "labelType:" + labelType);
                printer.drawBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 0, labelType);
                // Sleeps templateHeight, truncated to int, times 32 ms while still holding
                // printLock; a height of 40 gives 1280 ms, and cancelJob blocks until the sleep
                // ends.
                SystemClock.sleep(((int) task.templateHeight) * 32);
                try {
                    // The short wait releases printLock so a pending cancelJob can get in; on
                    // interrupt the flag is restored and the loop goes on.
                    printLock.wait(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            PrintLog.debug(ZicoxPrintTask.class.getSimpleName(), "printPage", "drawBitmap end");

            task.decrease();
            // Runs later on the main thread and reads the task captured when printing started.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnPrintProgress thirdPartyResult = new OnPrintProgress();
                    // Progress is read when the Runnable runs, not when it is posted, so it may
                    // already include later decrease calls.
                    thirdPartyResult.pageIndex = task.getPageIndex();
                    thirdPartyResult.quantityIndex = task.getQuantityProgress();
                    printCallback.sdkCallback(thirdPartyResult);
                }
            });
        }
    }

    /**
     * Only label type 5, which setLabelType sets for cut mode 2, gets a bottom cut of 40; every
     * other type gets 0.
     */
    public double getBottomCuttingDistance(int labelType) {
        double bottomCuttingDistance = 0;
        switch (labelType) {
            case 5:
                bottomCuttingDistance = 40;
                break;
            default:
                break;
        }
        return bottomCuttingDistance;
    }

    @Override
    public int[] getImageCropData(int perPageX, int perPageY, int perPageMarginTop, int perPageMarginBottom) {
        int cropHeight = BitmapFileUtils.getTrimming(perPageX, perPageY, perPageMarginTop, BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit());
        double bottomCuttingDistance = getBottomCuttingDistance(labelType);
        // The array is bottom cut, 0, 0, crop height; for label type 5 this is {40, 0, 0,
        // cropHeight}.
        return new int[]{(int) bottomCuttingDistance, 0, 0, cropHeight};
    }

    @Override
    public int getPointLimit() {
        return getMultiple() * MAX_PRINTER_HEAD_WIDTH;
    }

    /**
     * Maps cut mode to the label type used by drawBitmap and getImageCropData: 1→1, 2→5, 3→0, 4→4.
     * Any other mode stores -3 in labelType and returns -3; a known mode returns 0.
     */
    public int setLabelType(int cutMode) {
        int state = 0;
        switch (cutMode) {
            case 1:
                labelType = 1;
                break;
            case 2:
                labelType = 5;
                break;
            case 3:
                labelType = 0;
                break;
            case 4:
                labelType = 4;
                break;
            default:
                state = -3;
                labelType = -3;
                break;
        }
        return state;
    }
}
