/*
 * Supplies D110 values to the version 3 print protocol: a singleton task, the crop applied to
 * bitmaps, a minimum point count of 96 and a multiple of 8.
 */
package com.melbebex.www.jcprintersdk.printer.d110;

import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

/**
 * <p>
 * D110 V3打印协议
 */
public class D110V3PrintTask extends ProtocolV3PrinterTask {
    protected static final String TAG = "D110V3PrintTask";

    private static D110V3PrintTask d101V3PrintTask = null;


    /**
     * Lazy singleton with double-checked locking on the class.
     */
    public static D110V3PrintTask getInstance() {
        if (d101V3PrintTask == null) {
            synchronized (D110V3PrintTask.class) {
                if (d101V3PrintTask == null) {
                    d101V3PrintTask = new D110V3PrintTask();
                }
            }
        }
        return d101V3PrintTask;
    }

    /**
     * 获取裁剪的位置，意思去除位图沿着纵向宽度区域。
     *
     * @param pxWidth 像素宽度
     * @return int[] 长宽顺序是 前，上，后，下。
     */
    @Override
    public int[] getImageCropData(int type, int pxWidth, double paperWidth, double paperHigh) {
        // Paper width and height are truncated to int before trimming. A positive trim goes into
        // the second and fourth entries, top and bottom in the documented order, so a trim of 12
        // gives {0, 12, 0, 12}; a zero or negative trim means no crop.
        int right = BitmapFileUtils.getTrimming(
                pxWidth,
                (int) paperWidth,
                (int) paperHigh,
                BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES,
                getPointLimit());
        return right > 0 ? new int[]{0, right, 0, right} : new int[]{0, 0, 0, 0};
    }

    /**
     * 最小的打印点。
     *
     * @return 最小的打印点
     */
    @Override
    public int getPointLimit() {
        return 96;
    }

    /**
     * 打印机精度
     */
    @Override
    public float getPrinterMultiple() {
        // The long literal 8 widens to 8.0f.
        return 8L;
    }
}
