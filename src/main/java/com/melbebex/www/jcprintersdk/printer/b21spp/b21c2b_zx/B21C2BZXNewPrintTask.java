/*
 * Gives the B21C2B ZX model the same 384-dot width, 8 dots per byte and both-sides crop logic as
 * the protocol-V2 task, on top of ProtocolV3PrinterTask. It does not override sendPageSize, so
 * page sizing comes from the V3 base class. One shared instance is created lazily under a class
 * lock.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx;

import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class B21C2BZXNewPrintTask extends ProtocolV3PrinterTask {
    public final static String TAG = "B21C2BZXNewPrintTask";

    private static volatile B21C2BZXNewPrintTask sB21C2BPrintTask;

    /**
     * Double-checked locking on the volatile field makes sure that at most one instance is built,
     * even when several threads call this at once.
     */
    public static B21C2BZXNewPrintTask getInstance() {
        if (sB21C2BPrintTask == null) {
            synchronized (B21C2BZXNewPrintTask.class) {
                if (sB21C2BPrintTask == null) {
                    sB21C2BPrintTask = new B21C2BZXNewPrintTask();
                }
            }
        }
        return sB21C2BPrintTask;
    }

    @Override
    public int[] getImageCropData(int heightLimit, int labelWidthPx, double imageWidth, double imageHeight) {
        // The crop is limited by getPointLimit, which is 384 dots here.
        int printOffset = BitmapFileUtils.getTrimming(labelWidthPx, (int) imageWidth, (int) imageHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if(printOffset>0){
            // Entries are {0, offset, bottom pixels, offset}; for example, heightLimit 2 with
            // offset 10 gives {0, 10, mm2Pix(1), 10}.
            return new int[]{0, 0 + printOffset, (int) mm2Pix(getBottomCuttingDistance(heightLimit)), printOffset};
        }else{
            return new int[]{0, 0, (int) mm2Pix(getBottomCuttingDistance(heightLimit)), 0};
        }
    }

    /**
     * 打印机最大打印宽度，以像素点为单位
     * @return
     */
    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    /**
     * 八个像素点一个byte
     * @return
     */
    @Override
    public float getPrinterMultiple() {
        return 8f;
    }

    protected static final int MAX_LABEL_WIDTH = 384;

    /**
     * 设置切纸时的对齐距离
     * @return
     */
    public double getBottomCuttingDistance(int pageHeight) {
        // A margin of 1 mm is returned only for heightLimit 2; otherwise the result is 0.
        if (pageHeight == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        }
        return 0;
    }
    private final double BOTTOM_CUTTING_DISTANCE = 1;
}
