/*
 * Same crop and page-size logic as the protocol-V2 task, but built on B21PrintTask, whose
 * getPointLimit, mm2Pix and getBottomCuttingDistance it inherits. getInstance hands out one shared
 * instance, created lazily under a class lock.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class B21C2BPrintTask extends B21PrintTask {

    private static volatile B21C2BPrintTask sB21C2BPrintTask;

    /**
     * Declared to return B21PrintTask, so callers see only the base type; the double-checked
     * locking matches the other tasks.
     */
    public static B21PrintTask getInstance() {
        if (sB21C2BPrintTask == null) {
            synchronized (B21C2BPrintTask.class) {
                if (sB21C2BPrintTask == null) {
                    sB21C2BPrintTask = new B21C2BPrintTask();
                }
            }
        }
        return sB21C2BPrintTask;
    }

    @Override
    public int[] getImageCropData(int heightLimit, int labelWidthPx, double imageWidth, double imageHeight) {
        // The array layout is {0, offset, bottom margin in pixels, offset}; the offset is used
        // only when getTrimming returns a positive value.
        int printOffset = BitmapFileUtils.getTrimming(labelWidthPx, (int) imageWidth, (int) imageHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        if(printOffset>0){
            return new int[]{0, 0 + printOffset, (int) mm2Pix(getBottomCuttingDistance(heightLimit)), printOffset};
        }else{
            return new int[]{0, 0, (int) mm2Pix(getBottomCuttingDistance(heightLimit)), 0};
        }
    }

    @Override
    public void sendPageSize(PageData pageSize) {

        //确定实际打印纸张大小（进行合理的纸张大小修正）
        int paperWidth = 384 <= pageSize.pageWidth ? 384 : pageSize.pageWidth;
        if (DataSend.sendPageSize(pageSize.pageHeight, paperWidth, outputStream, inputStream, printCallback) != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }


}
