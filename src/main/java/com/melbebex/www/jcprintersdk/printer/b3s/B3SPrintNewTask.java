/*
 * Supplies fixed print geometry for one printer model on top of ProtocolV2PrinterTask: a 576-dot
 * width limit, a multiple of 8 for millimetre-to-pixel conversion, and a crop array that combines
 * a right-side trim with a bottom cutting gap. Callers get the one shared instance through
 * getInstance, which creates it lazily under a class lock.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV2PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

/**
 * description B3S打印机任务流程类
 */
public class B3SPrintNewTask extends ProtocolV2PrinterTask {

    //单例
    private static B3SPrintNewTask sB3SPrintTask = null;

    //最大标签宽度
    private static final int MAX_LABEL_WIDTH = 576;

    //底部切刀间距（mm）
    private static final double BOTTOM_CUTTING_DISTANCE = 6d;

    //获取实例
    public static B3SPrintNewTask getInstance() {
        if (sB3SPrintTask == null) {
            synchronized (B3SPrintNewTask.class) {
                if (sB3SPrintTask == null) {
                    sB3SPrintTask = new B3SPrintNewTask();
                }
            }
        }
        return sB3SPrintTask;
    }

    private B3SPrintNewTask() {
    }

    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    //打印机像素倍数（mm->pix）
    @Override
    public float getPrinterMultiple() {
        return 8f;
    }

    /**
     * Only label type 2 reserves the 6 mm gap; every other type, including unknown values, gets 0.
     */
    public double getBottomCuttingDistance(int labelType) {
        if (labelType == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        }
        return 0d; //其他纸张类型无底部走纸区域
    }

    @Override
    public int[] getImageCropData(int labelType, int rotate, double labelWidthMM, double labelHeightMM) {
        int bottomCuttingDistance = BitmapFileUtils.getTrimming(rotate, (int) labelWidthMM, (int) labelHeightMM, BitmapFileUtils.CUTTING_POSITION_RIGHT, getPointLimit());
        //底部走纸区域（mm），根据打印纸类型确定
        double bottomCuttingPix = getBottomCuttingDistance(labelType);
        //标签尺寸不能小于底部走纸区域
        if (rotate == 90 || rotate == 270) {
            if (labelWidthMM < bottomCuttingPix) {
                throw new JCPrinter.PrinterException(6148);
            }
        } else {
            if (labelHeightMM < bottomCuttingPix) {
                throw new JCPrinter.PrinterException(6145);
            }
        }
        return new int[]{mm2Pix(bottomCuttingPix), 0, 0, bottomCuttingDistance};
    }
}
