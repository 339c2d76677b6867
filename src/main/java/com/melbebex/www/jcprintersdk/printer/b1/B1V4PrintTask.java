/*
 * Gives the V4-protocol print task the same B1 parameters as the V3 variant. These are a 384-dot
 * point limit, a multiple of 8, and a crop array built from a BitmapFileUtils trim plus a 1 mm
 * allowance for label type 2.
 */
package com.melbebex.www.jcprintersdk.printer.b1;

import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV4PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

/**
 * 新V4协议的B1打印机V4打印任务实现类
 *
 */
public class B1V4PrintTask extends ProtocolV4PrinterTask {
    public static final String TAG = "B1V4PrintTask";
    /**
     * printer Logic Point Limit
     */
    protected static final int MAX_LABEL_WIDTH = 384;

    /**
     * 底部裁切距离(mm)
     */
    private final double BOTTOM_CUTTING_DISTANCE = 1;

    private static B1V4PrintTask sB1PrintTask;

    /**
     * Double-checked lazy singleton: the static field is set once under the class lock and then
     * returned to every caller.
     */
    public static B1V4PrintTask getInstance() {
        if (sB1PrintTask == null) {
            synchronized (B1V4PrintTask.class) {
                if (sB1PrintTask == null) {
                    sB1PrintTask = new B1V4PrintTask();
                }
            }
        }
        return sB1PrintTask;
    }

    public B1V4PrintTask() {
        super();
    }

    /**
     * 取下纸张需要纸张末端多越过的距离(B1: 1mm)
     */
    public double getBottomCuttingDistance(int labelType) {
        // Label type 2 returns the 1 mm constant; any other type returns 0, so mm2Pix receives 0.
        if (labelType == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        } else {
            return 0;
        }
    }

    /**
     * 获取需要裁剪的区域(单位像素)
     *
     * @param labelType       标签类型
     * @param thresholdFormUi 调节阈值(0-100)
     * @param bitmapWidth     合成图的宽度(单位像素)
     * @param bitmapHeight    合成图的高度(单位像素)
     * @return left, top, right, bottom 需要减少对应边位置的数值
     */
    @Override
    public int[] getImageCropData(int labelType, int thresholdFormUi, double bitmapWidth, double bitmapHeight) {
        int imageCropData = BitmapFileUtils.getTrimming(thresholdFormUi, (int) bitmapWidth, (int) bitmapHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        // When positive, the trim goes into slots 1 and 3, and the pixel form of the cutting
        // distance goes into slot 2; slot 0 stays 0. For label type 1 with a trim of 5, the array
        // is [0, 5, mm2Pix(0), 5].
        if (imageCropData > 0) {
            return new int[]{0, imageCropData, mm2Pix(getBottomCuttingDistance(labelType)), imageCropData};
        } else {
            return new int[]{0, 0, mm2Pix(getBottomCuttingDistance(labelType)), 0};
        }
    }

    /**
     * 打印机像素最大宽度
     */
    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    /**
     * 打印机喷嘴数
     */
    @Override
    public float getPrinterMultiple() {
        return 8;
    }
}
