/*
 * Supplies one shared print task whose crop data trims the bitmap on both sides and adds the
 * cutter offset. Every other step of printing is inherited from B3SZXPrintTask.
 */
package com.melbebex.www.jcprintersdk.printer.b3s_p;

import com.melbebex.www.jcprintersdk.printer.b3s_zx.B3SZXPrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class B3SPPrintTask extends B3SZXPrintTask {

    protected static final String TAG = "B3SPPrintTask";

    private static B3SPPrintTask sB3SZXPrintTask;

    /**
     * Lazily creates one instance under the class lock; the second null check stops two threads
     * that both saw null from each building one.
     */
    public static B3SPPrintTask getInstance() {
        if (sB3SZXPrintTask == null) {
            synchronized (B3SPPrintTask.class) {
                if (sB3SZXPrintTask == null) {
                    sB3SZXPrintTask = new B3SPPrintTask();
                }
            }
        }
        return sB3SZXPrintTask;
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

        double bottomCuttingDistance = getBottomCuttingDistance(labelType);

        int trimming = BitmapFileUtils.getTrimming(printDirection, (int) width, (int) height, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES,
                getPointLimit());

        // The same trim goes into the second and fourth slots; a zero or negative trimming leaves
        // both at 0, so negative values never reach the crop array.
        if (trimming > 0) {
            return new int[]{mm2Pix(bottomCuttingDistance), trimming, 0, trimming};
        }

        return new int[]{mm2Pix(bottomCuttingDistance), 0, 0, 0};
    }

}
