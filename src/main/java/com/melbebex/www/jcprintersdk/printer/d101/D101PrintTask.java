/*
 * Applies the same D101 trimming, point-limit and page-size overrides, but on the D11 print flow.
 */
package com.melbebex.www.jcprintersdk.printer.d101;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

/**
 * TODO：D101的打印方式
 **/
public class D101PrintTask extends D11PrintTask {

    protected static final String TAG = "D101PrintTask";



    /**
     * The instance is kept in sSMTPrintTask, a field inherited from D11PrintTask because this
     * class declares none, and it is returned typed as D11PrintTask.
     */
    public static D11PrintTask getInstance() {
        if (sSMTPrintTask == null) {
            synchronized (D101PrintTask.class) {
                if (sSMTPrintTask == null) {
                    sSMTPrintTask = new D101PrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }


    @Override
    public int[] getImageCropData(int imgType, int degree, double nw, double nh) {
        // A positive cut from getTrimming goes into slots 1 and 3, so both sides lose the same
        // amount; otherwise the method returns four zeros.
        int trimming = BitmapFileUtils.getTrimming(degree, (int) nw, (int) nh, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        return trimming > 0 ? new int[]{0, trimming, 0, trimming} : new int[]{0, 0, 0, 0};
    }

    @Override
    public int getPointLimit() {
        return 192;
    }

    @Override
    public void sendPageSize(PageData mPageData) {

        // Height goes before width, and a non-zero status raises PrinterException 5642.
        int setPageSizeStatus = DataSend.sendPageSize(mPageData.pageHeight, mPageData.pageWidth, outputStream, inputStream, printCallback);
        if (setPageSizeStatus != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }
}
