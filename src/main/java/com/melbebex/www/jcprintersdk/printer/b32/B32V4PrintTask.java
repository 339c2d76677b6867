/*
 * Describes the same printer family for the V4 protocol, kept as one shared instance. It overrides
 * only the width limit, the printer multiple, the bottom cutting distance and the crop
 * calculation. Page sending and progress polling come from ProtocolV4PrinterTask.
 */
package com.melbebex.www.jcprintersdk.printer.b32;

import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV4PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class B32V4PrintTask extends ProtocolV4PrinterTask {
    public static final String TAG = "B32V4PrintTask";

    /**
     * B32 最大宽度
     */
    private static final int MAX_LABEL_WIDTH = 864;

    /**
     * Declared volatile so the double-checked locking in getInstance cannot publish a partly built
     * instance.
     */
    private static volatile B32V4PrintTask sB1PrintTask;

    private static final double BOTTOM_CUTTING_DISTANCE = 1;

    public static B32V4PrintTask getInstance() {
        if (sB1PrintTask == null) {
            synchronized (B32V4PrintTask.class) {
                if (sB1PrintTask == null) {
                    sB1PrintTask = new B32V4PrintTask();
                }
            }
        }
        return sB1PrintTask;
    }

    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    @Override
    public float getPrinterMultiple() {
        return 11.81f;
    }

    /**
     * 返回下切刀距离，不同的printerType对应的下切刀尺寸不一样
     *
     * @param printerType 打印机型号对应的标志位
     * @return 下切刀距离
     */
    public double getBottomCuttingDistance(int printerType) {
        if (printerType == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        } else {
            return 0;
        }
    }

    @Override
    public int[] getImageCropData(int printerType, int canvasWidth, double labelHeight, double labelWidth) {
        // Elements 0 and 2 hold mm2Pix of the cutting distance, which is non-zero only for
        // printerType 2. Elements 1 and 3 hold the both-sides trimming against 864, or 0 when that
        // trimming is not positive.
        int trimming = BitmapFileUtils.getTrimming(canvasWidth, (int) labelHeight, (int) labelWidth,
                BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if (trimming > 0) {
            return new int[]{mm2Pix(getBottomCuttingDistance(printerType)), trimming, mm2Pix(getBottomCuttingDistance(printerType)), trimming};
        } else {
            return new int[]{mm2Pix(getBottomCuttingDistance(printerType)), 0, mm2Pix(getBottomCuttingDistance(printerType)), 0};
        }
    }

}
