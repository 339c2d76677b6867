/*
 * Supplies B21C2B-specific settings to a protocol-V2 print task: a single lazily created instance,
 * a 384-dot print width, 8 dots per byte, image crop margins and a page-size command.
 * getImageCropData combines the side offset from BitmapFileUtils.getTrimming with a bottom margin
 * that getBottomCuttingDistance gives in millimetres and mm2Pix turns into pixels. sendPageSize
 * caps the width at the same 384-dot limit before sending, so the page size and the image width
 * stay within the print head.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b;

import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV2PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class B21C2BNewPrintTask extends ProtocolV2PrinterTask {

    /**
     * volatile so that a thread reading this field outside the lock in getInstance sees a fully
     * built instance.
     */
    private static volatile B21C2BNewPrintTask sB21C2BPrintTask;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static B21C2BNewPrintTask getInstance() {
        if (sB21C2BPrintTask == null) {
            synchronized (B21C2BNewPrintTask.class) {
                if (sB21C2BPrintTask == null) {
                    sB21C2BPrintTask = new B21C2BNewPrintTask();
                }
            }
        }
        return sB21C2BPrintTask;
    }

    @Override
    public int[] getImageCropData(int heightLimit, int labelWidthPx, double imageWidth, double imageHeight) {
        // Both-sides cutting mode with the 384-dot limit; the result is used below as the crop
        // amount for the second and fourth entries.
        int printOffset = BitmapFileUtils.getTrimming(labelWidthPx, (int) imageWidth, (int) imageHeight, BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit());
        // A zero or negative offset is never passed on, so both side entries are 0 in that case.
        if(printOffset>0){
            // The third entry is the bottom margin in pixels, truncated to int: heightLimit 2
            // gives mm2Pix(1), and any other value gives mm2Pix(0).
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

    @Override
    public void sendPageSize(PageData pageSize) {

        //确定实际打印纸张大小（进行合理的纸张大小修正）
        int paperWidth = MAX_LABEL_WIDTH <= pageSize.pageWidth ? MAX_LABEL_WIDTH : pageSize.pageWidth;
        // pageWidth 400 is sent as 384 and 300 is sent as 300, with the height unchanged; any
        // nonzero status from DataSend becomes PrinterException 5642.
        if (DataSend.sendPageSize(pageSize.pageHeight, paperWidth, outputStream, inputStream, printCallback) != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }

    /**
     * Shared by getPointLimit and sendPageSize, so the crop limit and the page width use the same
     * cap.
     */
    protected static final int MAX_LABEL_WIDTH = 384;

    /**
     * 设置切纸时的对齐距离
     * @return
     */
    public double getBottomCuttingDistance(int pageHeight) {
        // Only heightLimit 2 gets a cutting margin; every other value returns 0.
        if (pageHeight == 2) {
            return BOTTOM_CUTTING_DISTANCE;
        }
        return 0;
    }
    /**
     * Passed to mm2Pix, so it is read as millimetres.
     */
    private final double BOTTOM_CUTTING_DISTANCE = 1;
}
