/*
 * Supplies B1 geometry to the V3-protocol print task: a 384-dot width limit, a multiple of 8, and
 * crop margins for the composed bitmap. getImageCropData combines a side trim from
 * BitmapFileUtils, bounded by getPointLimit, with an extra millimetre distance that only label
 * type 2 receives.
 */
package com.melbebex.www.jcprintersdk.printer.b1;

import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

/**
 * 新版协议(V3)B1打印机的打印任务实现类
 *
 */
public class B1V3PrintTask extends ProtocolV3PrinterTask {
    public static final String TAG = "B1V3PrintTask";
    /**
     * printer Logic Point Limit
     */
    protected static final int MAX_LABEL_WIDTH = 384;

    /**
     * 底部裁切距离(mm)
     */
    private final double BOTTOM_CUTTING_DISTANCE = 1;

    private static B1V3PrintTask sB1PrintTask;

    /**
     * Lazily creates one shared instance with double-checked locking on the class. The public
     * constructor still allows separate instances.
     */
    public static B1V3PrintTask getInstance() {
        if (sB1PrintTask == null) {
            synchronized (B1V3PrintTask.class) {
                if (sB1PrintTask == null) {
                    sB1PrintTask = new B1V3PrintTask();
                }
            }
        }
        return sB1PrintTask;
    }

    public B1V3PrintTask() {
        super();
    }

    /**
     * 取下纸张需要纸张末端多越过的距离(B1: 1mm)
     */
    public double getBottomCuttingDistance(int labelType) {
        // Only label type 2 gets the 1 mm distance. Every other type gets 0, which adds no extra
        // crop.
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
        // The result slots are [0, trim, mm2Pix(distance), trim]. A positive trim fills slots 1
        // and 3, while a zero or negative trim leaves them 0. For example, label type 2 with trim
        // 0 gives [0, 0, mm2Pix(1.0), 0].
        if (imageCropData > 0) {
            return new int[]{0, imageCropData, mm2Pix(getBottomCuttingDistance(labelType)), imageCropData};
        } else {
            return new int[]{0, 0, mm2Pix(getBottomCuttingDistance(labelType)), 0};
        }
    }

    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    @Override
    public float getPrinterMultiple() {
        return 8;
    }
}
