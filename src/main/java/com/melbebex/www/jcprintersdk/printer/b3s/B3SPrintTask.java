/*
 * Drives printing for the same printer model through the IxlebexPrinterTask flow, using the same
 * 576-dot width, multiple of 8 and bottom-gap crop rules. It also asks for a heartbeat, skips the
 * copy-count setting and sends its own page-start command. getInstance lazily creates one shared
 * instance under a class lock.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.printtask.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

/**
 * description B3S打印机任务流程类
 */
public class B3SPrintTask extends IxlebexPrinterTask {

    private static final String TAG = "B3SPrintTask";

    //单例
    private static B3SPrintTask sB3SPrintTask = null;

    //最大标签宽度
    private static final int MAX_LABEL_WIDTH = 576;

    //底部切刀间距（mm）
    private static final double BOTTOM_CUTTING_DISTANCE = 6d;

    //获取实例
    public static B3SPrintTask getInstance() {
        if (sB3SPrintTask == null) {
            synchronized (B3SPrintTask.class) {
                if (sB3SPrintTask == null) {
                    sB3SPrintTask = new B3SPrintTask();
                }
            }
        }
        return sB3SPrintTask;
    }

    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

    //需要心跳
    @Override
    public boolean hasHeartbeat() {
        return true;
    }

    //打印机像素倍数（mm->pix）
    @Override
    public float getPrinterMultiple() {
        return 8f;
    }

    /**
     * Label type 2 gets a 6 mm bottom gap and every other type gets 0, so the size checks below
     * can only fail for type 2.
     */
    public double getBottomCuttingDistance(int labelType) {
        if (labelType == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        }
        return 0d; //其他纸张类型无底部走纸区域
    }

    @Override
    public int[] getImageCropData(int labelType, int rotate, double labelWidthMM, double labelHeightMM) {
        // In the returned crop array, slot 0 is the bottom gap passed through mm2Pix, slots 1 and
        // 2 are 0, and slot 3 is the right-side trim from getTrimming.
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

    /**
     * Left empty, so no total copy count is sent to the printer from this task.
     */
    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) { //无需设置份数
    }

    @Override
    public void sendPageStart() {
        //页开始
        if (((DataSend.printPageStartInstructionSend(outputStream, inputStream, 16, printCallback)) != 0)) {
            // On a nonzero reply the shared print state is set to 4 before throwing 5637, so other
            // code reading printState sees the failure.
            printState.set(4);
            throw new JCPrinter.PrinterException(5637);
        }
        PrintLog.info(TAG, "sendPageStart", "页开始成功");
    }
}
