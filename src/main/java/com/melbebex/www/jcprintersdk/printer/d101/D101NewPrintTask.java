/*
 * Prints on the D101 through the B16 print flow, replacing only three steps: the 192-dot point
 * limit, trimming the image equally on both sides, and the page-size command. Callers share one
 * instance from getInstance.
 */
package com.melbebex.www.jcprintersdk.printer.d101;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.b16.B16NewPrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class D101NewPrintTask extends B16NewPrintTask {

    protected final String TAG = "D101NewPrintTask";

    private static D101NewPrintTask sSMTPrintTask = null;

    public D101NewPrintTask() {
    }

    public static D101NewPrintTask getInstance() {
        if (sSMTPrintTask == null) {
            synchronized (D101NewPrintTask.class) {
                if (sSMTPrintTask == null) {
                    sSMTPrintTask = new D101NewPrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }

    @Override
    public int[] getImageCropData(int imgType, int degree, double nw, double nh) {
        // getTrimming works out a cut from the rotation, the size truncated to whole dots and the
        // 192-dot limit. A positive cut fills slots 1 and 3 of the array; zero or a negative value
        // gives four zeros.
        int trimming = BitmapFileUtils.getTrimming(degree, (int) nw, (int) nh, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        return trimming > 0 ? new int[]{0, trimming, 0, trimming} : new int[]{0, 0, 0, 0};
    }

    @Override
    public int getPointLimit() {
        return 192;
    }

    @Override
    public void sendPageSize(PageData mPageData) {
        // Height is passed before width. Any non-zero status aborts the job with PrinterException
        // 5642.
        int setPageSizeStatus = DataSend.sendPageSize(mPageData.pageHeight, mPageData.pageWidth, outputStream, inputStream, printCallback);
        if (setPageSizeStatus != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }
}
