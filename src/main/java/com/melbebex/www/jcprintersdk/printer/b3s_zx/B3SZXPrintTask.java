/*
 * Turns a label's tear type and bitmap size into crop data for one shared print task: a cutter
 * offset in pixels and a right-side trim bounded by the 576-point limit. Labels shorter than the
 * cutter offset are rejected with an exception before the array is built.
 */
package com.melbebex.www.jcprintersdk.printer.b3s_zx;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class B3SZXPrintTask extends ProtocolV3PrinterTask {

    protected static final String TAG = "B3SZXPrintTask";
    private static B3SZXPrintTask sB3SZXPrintTask;
    // 最大标签宽度
    private static final int MAX_LABEL_WIDTH = 576;
    // 切刀距离打印头的距离
    private static final double BOTTOM_CUTTING_DISTANCE = 6.0;

    public static B3SZXPrintTask getInstance() {
        if (sB3SZXPrintTask == null) {
            synchronized (B3SZXPrintTask.class) {
                if (sB3SZXPrintTask == null) {
                    sB3SZXPrintTask = new B3SZXPrintTask();
                }
            }
        }
        return sB3SZXPrintTask;
    }

    /**
     * 获取切刀补偿距离mm
     *
     * @param tearType 撕标类型
     * @return cutter compensation distance
     */
    public double getBottomCuttingDistance(int tearType) {
        // Only tear type 2 gets the 6.0 mm offset; every other value yields 0, so neither cutting
        // compensation nor the length check has any effect.
        if (tearType == 2)  //切断型
            return BOTTOM_CUTTING_DISTANCE;
        return 0;
    }

    /**
     * 用于获取从图片顶部的切割位置和和底部开始的切割的宽高具体参像素数据数据用于图片切割封装
     *
     * @param labelType      标签类型
     * @param printDirection 打印方向
     * @param width          图片宽
     * @param height         图片高
     */
    @Override
    public int[] getImageCropData(int labelType, int printDirection, double width, double height) {

        int trimming = BitmapFileUtils.getTrimming(printDirection, (int) width, (int) height, BitmapFileUtils.CUTTING_POSITION_RIGHT,
                getPointLimit());

        double bottomCuttingDistance = getBottomCuttingDistance(labelType);

        // At 90 or 270 degrees the label length lies along the width, so width is checked;
        // otherwise height. Example: tear type 2, direction 0, height 5 gives 5 < 6.0 and throws
        // 6145.
        if (printDirection != 90 && printDirection != 270) {
            if (height < bottomCuttingDistance) {
                // 当标签过短
                throw new JCPrinter.PrinterException(6145);
            }
        } else if (width < bottomCuttingDistance) {
            // 当标签过短
            throw new JCPrinter.PrinterException(6148);
        }

        // The first slot carries the offset converted by mm2Pix and the last the right-side trim;
        // the middle two stay 0.
        return new int[]{mm2Pix(bottomCuttingDistance), 0, 0, trimming};
    }


    @Override
    public float getPrinterMultiple() {
        return 8.0f;
    }


    @Override
    public int getPointLimit() {
        return MAX_LABEL_WIDTH;
    }

}
