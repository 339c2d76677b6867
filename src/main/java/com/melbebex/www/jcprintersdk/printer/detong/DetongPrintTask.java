/*
 * Drives one label printer through the LPAPI object for a third-party print task: commitData hands
 * a bitmap page to printPage, which starts an LPAPI job, draws the bitmap and commits the job
 * repeatedly until the page's quantity is finished. The printing thread waits on printLock after
 * each commit. onPrintSuccess, handleException, pausePrint, resume and cancelPrint run on other
 * threads; they change printState, isPrint and needCommitNewData and then notify printLock to wake
 * or stop that loop. printState is 1 while running, 2 when paused, 4 after an error, and 0 after
 * cancel or end.
 */
package com.melbebex.www.jcprintersdk.printer.detong;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.lpapi.LPAPI;
import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.bean.OnPrintResume;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ThirdPartyPrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

import java.io.InputStream;
import java.io.OutputStream;

public class DetongPrintTask extends ThirdPartyPrintTask {

    private static final String TAG = "DetongPrintTask";


    /**
     * These strings are compared against errorInfo.toString() in handleException, which turns each
     * one into a numeric SDK error code.
     */
    public static final String COVER_OPENED = "CoverOpened";
    /**
     *
     *   1. all other errors
     */

    public static final String OTHER = "Other";
    /**
     *
     *   2. printer is now rotating
     */

    public static final String IS_ROTATING = "IsRotating";
    /**
     *
     *   3. printer is now printing the previous job
     */

    public static final String IS_PRINTING = "IsPrinting";
    /**
     *
     *   4. ribbon has been used up completely, very Obvious.
     */

    public static final String USED_UP_RIBBON = "Usedup_Ribbon";
    /**
     *
     *   5. ribbon has been used up completely, very Obvious.
     */

    public static final String USED_UP_RIBBON2 = "Usedup_Ribbon2";
    /**
     *
     *   6. ribbon is detected before, and now it can not be detected
     */

    public static final String NO_RIBBON = "No_Ribbon";
    /**
     *
     *   7. ribbon size is less than label height
     */

    public static final String UNMATCHED_RIBBON = "Unmatched_Ribbon";
    /**
     *
     *   8. label is detected before, and now it can not be detected
     */

    public static final String NO_PAPER = "No_Paper";
    /**
     *
     *   9. printer job has been canceled successfully
     */

    public static final String CANCELLED = "Cancelled";
    /**
     *
     *  10. not enough data received by printer
     */

    public static final String VOL_TOO_LOW = "VolTooLow";
    /**
     *
     *  11. too much data received by printer
     */

    public static final String VOL_TOO_HIGH = "VolTooHigh";
    /**
     *
     *  12. thermal print head has been opened
     */

    public static final String TPH_OPENED = "TphOpened";
    /**
     *
     *  13. thermal print head can not be detected
     */

    public static final String TPH_NOT_FOUND = "TphNotFound";
    /**
     *
     *  14. thermal print head is too cold
     */

    public static final String TPH_TOO_COLD = "TphTooCold";
    /**
     *
     *  15. thermal print head is too hot
     */

    public static final String TPH_TOO_HOT = "TphTooHot";
    /**
     *
     *  16. no response from printer
     */

    public static final String TIMEOUT = "Timeout";
    private LPAPI lpapi;
    /**
     * Pixels per millimetre; used by mm2Pix, by the inherited pix2mm in printPage, and by
     * getPointLimit.
     */
    private int multiple = 8;
    private PagePrintTask pagePrintTask = null;
    /**
     * Set to 1 just before each commit and wait; onPrintSuccess sets it to 2 and handleException
     * sets it to 0, so a value still at 1 after the wait means no outcome arrived.
     */
    volatile int isPrint = 0;//0无打印 1打印中 2打印成功
    /**
     * When true, the next loop pass in printPage commits the job again; it is cleared after a wait
     * that ended with no outcome, so a timed-out pass does not resubmit.
     */
    boolean needCommitNewData = true;
    /**
     * Cleared by startJob and set only by onPrintSuccess; cancelPrint polls it to learn whether a
     * page has come out.
     */
    private volatile boolean allowCancel;
    private static final int INVALID_DENSITY = -100;
    /**
     * Stays negative until setPrinterDensity runs, and getPrintQuantityParam leaves out negative
     * densities, so the printer's own density applies by default.
     */
    private int printDensity = INVALID_DENSITY;

    public DetongPrintTask(LPAPI lpapi) {
        this.lpapi = lpapi;
    }

    @Override
    public void startJob(GlobalCallback printCallbak, InputStream in, OutputStream out) {
        // The streams are ignored because LPAPI owns the connection. Clearing isCancelJob here
        // lets a later CANCELLED report reach the callback again.
        this.printCallback = printCallbak;
        allowCancel = false;
        printState = 1;
        isCancelJob = false;
    }

    @Override
    public void commitData(PagePrintTask pagePrintTask, String taskTag, String lastTaskTag) {
        // printPage runs on the caller's thread, so this call blocks until the page is finished,
        // paused, cancelled or fails.
        this.pagePrintTask = pagePrintTask;
        printPage();
    }

    @Override
    public boolean cancelJob(OutputStream out, InputStream in) {
        return cancelPrint();
    }

    @Override
    public boolean endJob(OutputStream out, InputStream in) {
        lpapi.endJob();
        printState = 0;
        return true;
    }

    @Override
    public void pausePrint() {
        // In the error state nothing is printing, so the state moves straight to paused, and the
        // notify wakes any thread still waiting on printLock.
        if (printState == 4) {
            printState = 2;
            synchronized (printLock) {
                printLock.notify();
            }
            // Makes the job commit again once printing resumes after the error.
            needCommitNewData = true;

            if (printCallback != null) {
                OnPrintPause onPrintPause = new OnPrintPause(true);
                printCallback.sdkCallback(onPrintPause);
            }
        } else {
            // Waits for the page in progress, polling every 10 ms up to 3000 times (about 30 s),
            // before marking the task paused.
            int n = 0;
            while (isPrint == 1 && (++n) <= 3000) {
                try {  Thread.sleep(10); } catch (final Exception ex) { }
            }
            printState = 2;
            PrintLog.debug(TAG, "pausePrint","pause  begin");
            synchronized(printLock){
                PrintLog.debug(TAG, "pausePrint","pause  true");
                if (printCallback != null) {
                    OnPrintPause onPrintPause = new OnPrintPause(true);
                    printCallback.sdkCallback(onPrintPause);
                }
            }
        }
    }

    @Override
    public void resume(InputStream in, OutputStream out) {
        // If the task is already running, only the resume callback is sent, and no waiting thread
        // is woken.
        if (printState == 1) {
            if (printCallback != null) {
                OnPrintResume onPrintResume = new OnPrintResume(true);
                printCallback.sdkCallback(onPrintResume);
            }
            return;
        }
        // Setting the state back to 1 comes before the notify, so the woken thread sees the
        // running state.
        printState = 1;

        if (printCallback != null) {
            OnPrintResume onPrintResume = new OnPrintResume(true);
            printCallback.sdkCallback(onPrintResume);
        }
        PrintLog.debug(TAG, "resume","resume  true");
        synchronized (printLock) {
            PrintLog.debug(TAG, "resume","resume  notify");
            printLock.notify();
        }
    }

    private void handleErrorCode(int errorCode) {
        if (printCallback != null) {
            OnPrintError onPrintError = new OnPrintError();
            onPrintError.errorCode = errorCode;
            printCallback.sdkCallback(onPrintError);
        }
    }

    /**
     * Maps a printer error to an SDK code. The state changes apply even without a callback,
     * leaving the task in state 4 with nothing printing. A non-string argument such as the integer
     * 1540 from printPage becomes "1540", which matches no case and reports 65280.
     */
    public void handleException(Object errorInfo) {
        needCommitNewData = true;
        isPrint = 0;
        printState = 4;
        if (printCallback == null) {
            return;
        }

        String error = errorInfo.toString();
        PrintLog.info(TAG, "handleException", "on errorInfo "+error);
        switch (error) {
            case CANCELLED:
                PrintLog.debug(DetongPrintTask.class.getSimpleName(), "handleException", "user cancel");
                // A cancel started through cancelPrint has already set isCancelJob, so only a
                // cancel that did not come from this task is reported as error 1280.
                if (!isCancelJob) {
                    handleErrorCode(1280);
                }
                isCancelJob = true;
                break;
            case OTHER:
                handleErrorCode(65280);
                break;
            case USED_UP_RIBBON2:
            case USED_UP_RIBBON:
                handleErrorCode(3842); //碳带用完
                break;
            case NO_RIBBON:
                handleErrorCode(3330);//无碳带
                break;
            case UNMATCHED_RIBBON:
                handleErrorCode(3584);//碳带不匹配
                break;
            case NO_PAPER:
                handleErrorCode(514);
                break;
            case VOL_TOO_LOW:
                handleErrorCode(770);//数据不完整
                break;
            case VOL_TOO_HIGH:
                handleErrorCode(1026);//数据超过限制
                break;
            case IS_ROTATING:
                handleErrorCode(2305);//打印机忙
                break;
            case TPH_TOO_COLD:
                handleErrorCode(2818); //温度过低
                break;
            case TPH_TOO_HOT:
                handleErrorCode(1794);//温度过高
                break;
            case TPH_OPENED:
                handleErrorCode(3074);
                break;
            case IS_PRINTING :
                handleErrorCode(2307); // 打印机忙
                break;
            case TIMEOUT:
                handleErrorCode(5632); //数据接收超时
                break;
            case TPH_NOT_FOUND:
                handleErrorCode(2562);
                break;
            case COVER_OPENED:
                handleErrorCode(256);
                break;
            default:
                handleErrorCode(65280);
        }
        // Marks the job as cancelled after any error, so a later CANCELLED from the same failure
        // is not reported again.
        isCancelJob = true;
    }

    /**
     * Cancels printing, waiting up to about one second until a page has been printed.
     */
    @Override
    public boolean cancelPrint() {
        super.cancelPrint();
        lpapi.cancel();
        printState = 0;
        pagePrintTask = null;

        // Polls allowCancel every 10 ms up to 100 times (about 1 s); the result is true only if a
        // page finished at some point in this job.
        int n = 0;
        boolean result = false;
        while (n < 100) {
            if (allowCancel) {
                result = true;
                break;
            } else {
                try {
                    Thread.sleep(10);
                } catch (final InterruptedException ex) {
                }

                n++;
            }
        }

        // notifyAll wakes the printPage loop, which then exits because printState is 0 and
        // pagePrintTask is null.
        printState = 0;
        synchronized(printLock){
            printLock.notifyAll();
        }
        PrintLog.debug(DetongPrintTask.class.getSimpleName(), "cancelPrint", "end");

        isCancelJob = true;
        return result;
    }

    @Override
    public int[] getImageCropData(int width, int height, int offsetX, int offsetY) {
        // Only the second element is filled in: the number of columns trimmed from the right so
        // the width fits getPointLimit.
        return new int[]{0,
                BitmapFileUtils.getTrimming(width, height, offsetX, BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit()), 0, 0};
    }

    @Override
    public int mm2Pix(double mm) {
        double pix = mm * getMultiple();
        // Rounds up unless the product is whole within 1E-10; with multiple 8, 10.2 mm gives 81.6,
        // which becomes 82, while 10 mm gives exactly 80.
        return (int) (pix - Math.floor(pix) >= 1E-10 ? (int) pix + 1 : pix);
    }

    @Override
    public int getMultiple() {
        return multiple;
    }

    @Override
    public int getPointLimit() {
        // The device width from the printer info times multiple; a width of 48 with multiple 8
        // gives a limit of 384.
        return lpapi.getPrinterInfo().deviceWidth * multiple;
    }

    @Override
    public int getPageIndex() {
        // The page index is always 0, since each task is handed only one page.
        return 0;
    }

    @Override
    public PagePrintTask getPagePrintTask() {
        return pagePrintTask;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    /**
     * 设置打印模式   1-间隙纸；2-黑标纸；3-定长纸；
     * @return 0-成功；其它-其它错误；
     */
    public int setLabelType(int labeltype) {
        // Maps the caller's paper codes onto the GAP_TYPE values sent to the printer: 1 becomes 2,
        // 2 becomes 3 and 3 becomes 0. Any other code returns -3 and leaves labelType unchanged.
        switch (labeltype) {
            case 1://间隙纸
                labelType = 2;
                break;
            case 2://黑标纸
                labelType = 3;
                break;
            case 3://定长纸：
                labelType = 0;
                break;
            default:
                return -3;
        }
        return 0;
    }

    /**
     * 设置打印浓度
     * @return 0-成功
     */
    public int setPrinterDensity(int density) {
        // Shifts the density to start at zero and clamps it to 0..14: 1 becomes 0, 8 becomes 7,
        // and both 0 and 20 end up in range, as 0 and 14.
        printDensity = Math.max(Math.min(density - 1, 14), 0);
        return 0;
    }

    private void printPage() {
        // The page data must be a Bitmap; the label size in millimetres comes from its pixel size
        // divided by multiple.
        Bitmap bitmap = (Bitmap) pagePrintTask.pageData;

        int labelWidth = (int) pix2mm(bitmap.getWidth(), getMultiple());
        int labelHeight = (int)pix2mm( bitmap.getHeight(), getMultiple());

        if (labelWidth < 0 || labelHeight < 0) {
            handleException(1540);
            return;
        }
        // The bitmap is drawn once at full label size; each later commit prints that same drawing
        // again.
        lpapi.startJob(labelWidth, labelHeight, 0);
        lpapi.drawBitmap(bitmap, 0, 0, labelWidth, labelHeight);
        needCommitNewData = true;
        // Repeats while copies remain and the task is running. onPrintSuccess decreases the
        // remaining count, so isFinish eventually ends the loop.
        while (pagePrintTask != null && !pagePrintTask.isFinish() && printState == 1) {
            PrintLog.debug(DetongPrintTask.class.getSimpleName(), "printPage", "begin");
            synchronized(printLock){
                // A pause that arrives between passes is seen here under the lock; the loop hands
                // the notify on and leaves.
                if(printState == 2){
                    printLock.notify();
                    break;
                }

                isPrint = 1;
                // Density and gap type are read on every commit, so setter changes apply from the
                // next commit.
                if (needCommitNewData) {
                    Bundle bundle = getPrintQuantityParam(labelType, printDensity);
                    lpapi.commitJobWithParam(bundle);
                }
                PrintLog.debug(DetongPrintTask.class.getSimpleName(), "printPage", "wait for progress  needCommitNewData:"+needCommitNewData);
                try {
                    // Woken by onPrintSuccess, resume, pausePrint or cancelPrint; otherwise it
                    // gives up after 30 s and the loop condition is checked again.
                    printLock.wait(30000);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
                // Still 1 means neither onPrintSuccess nor handleException ran during the wait.
                if (isPrint == 1) {
                    needCommitNewData = false;
                }
            }
            PrintLog.debug(DetongPrintTask.class.getSimpleName(), "printPage", "end");
        }
        PrintLog.debug(DetongPrintTask.class.getSimpleName(), "printPage","exit print loop");
    }

    public void onPrintSuccess() {
        PrintLog.info(TAG, "onPrintSuccess", "onPrintSuccess");
        // isPrint = 2 lets a waiting pausePrint proceed, and needCommitNewData makes the next loop
        // pass commit the next copy.
        allowCancel = true;
        isPrint = 2;
        needCommitNewData = true;
        // The task is read into a local because cancelPrint can set the field to null at any time.
        final PagePrintTask task = pagePrintTask;
        if (task != null) {
            task.decrease();

            if (printCallback != null) {
                PrintLog.info(TAG,"onPrintSuccess", "detong print task onProgress " + task.toString());
                OnPrintProgress onPrintProgress = new OnPrintProgress();
                onPrintProgress.pageIndex = task.getPageIndex();
                onPrintProgress.quantityIndex = task.getQuantityProgress();
                printCallback.sdkCallback(onPrintProgress);
            }
        }
        // Wakes printPage so it can check isFinish and either commit the next copy or exit.
        synchronized(printLock){
            PrintLog.info(TAG, "onPrintSuccess", "notify");
            printLock.notify();
        }
    }

    /**
     * Negative values are left out of the bundle, so unset settings are not sent to the printer.
     */
    private Bundle getPrintQuantityParam(int labelType, int density) {
        Bundle bundle = new Bundle();
        if (labelType >= 0) {
            bundle.putInt("GAP_TYPE", labelType);
        }
        if (density >= 0) {
            bundle.putInt("PRINT_DENSITY", density);
        }
        return bundle;
    }

    /**
     * Builds the same bundle with the gap type only and no density.
     */
    private Bundle getPrintQuantityParam(int labelType) {
        Bundle bundle = new Bundle();
        if (labelType >= 0) {
            bundle.putInt("GAP_TYPE", labelType);
        }
        return bundle;
    }
}
