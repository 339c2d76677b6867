/*
 * B21 print task, kept as a shared lazy singleton over the inherited streams and print state.
 * sendData writes prepared byte chunks in order, and sendPageStart sends the page-start
 * instruction with the value 0x10. Cropping has a fixed 384-point limit, trims on the right, and
 * cuts 1 mm at the bottom only for print direction 2.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.printtask.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class B21PrintTask extends IxlebexPrinterTask {
    private static final String TAG = "B21PrintTask";
    protected static final int MAX_LABEL_WIDTH = 384;

    private List<Bitmap> mPrintBitmaps = new ArrayList<>();

    private static B21PrintTask sB21PrintTask = null;

    public static B21PrintTask getInstance() {
        if (sB21PrintTask == null) {
            synchronized (B21PrintTask.class) {
                if (sB21PrintTask == null) {
                    sB21PrintTask = new B21PrintTask();
                }
            }
        }
        return sB21PrintTask;
    }

    /**
     * 生成打印数据
     */
    @Deprecated
    public List<List<List<Byte>>> generatePageData(int printMode, int density, int labelType, int quantity, int totalPage, Bitmap printedBitmap) {
        // Always throws, so no caller can still build page data this way.
        throw new RuntimeException("call deprecated function");
    }

    /**
     * Each List<Byte> chunk is unboxed into its own array and written, with a 1 ms sleep between
     * writes. An interrupt stops the remaining chunks and restores the thread's interrupt flag.
     * IOException propagates to the caller.
     */
    public void sendData(List<List<Byte>> printData, OutputStream outputStream) throws IOException {
        try {
            for (int count = 0; count < printData.size(); count++) {
                byte[] printBytes = new byte[printData.get(count).size()];
                for (int i = 0; i < printBytes.length; i++) {
                    printBytes[i] = printData.get(count).get(i);
                }
                outputStream.write(printBytes);
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void sendPageStart() {
        int result = DataSend.printPageStartInstructionSend(outputStream, inputStream, 0x10, printCallback);
        // Any non-zero result sets state 4 and throws 5637, which aborts the page.
        if (result == 0) {
            PrintLog.info(TAG, "sendPageStart", "页开始成功");
        } else {
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        }

    }

    private int mTotalQuantityOfPrints;

    //设置打印总份数
    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        // Only stored; none of the methods here read it.
        this.mTotalQuantityOfPrints = totalQuantityOfPrints;
    }

    int mMarginTop;
    int mMarginBottom;
    int mMarginLeft;
    int mMarginRight;
    private Bitmap mPageBitmap;
    private final double BOTTOM_CUTTING_DISTANCE = 1.0f;

    @Override
    public float getPrinterMultiple() {
        // Fixed multiple of 8.
        return 8;
    }

    public double getBottomCuttingDistance(int printDirection) {
        // Only direction 2 gets the 1.0 mm bottom cut; any other direction gets 0.
        if (printDirection == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        } else {
            return 0;
        }
    }

    @Override
    public int[] getImageCropData(int printDirection, int direction, double canvasWidth, double canvasHeight) {
        // Entries 0 and 1 stay 0. Entry 2 is the bottom cut converted by mm2Pix, and entry 3 is
        // the right-side trimming computed against the 384-point limit.
        int[] borderValue = new int[4];
        borderValue[0] = 0;
        borderValue[1] = 0;
        int defaultCutting = BitmapFileUtils.getTrimming(direction, (int) canvasWidth, (int) canvasHeight, BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit());
        borderValue[2] = mm2Pix(getBottomCuttingDistance(printDirection));
        borderValue[3] = defaultCutting;
        return borderValue;
    }

    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

}
