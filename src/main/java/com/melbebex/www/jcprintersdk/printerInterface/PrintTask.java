package com.melbebex.www.jcprintersdk.printerInterface;

import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lifecycle of one print job: startJob, commitData for each page, then endJob. cancelJob can end
 * the job early.
 */
public interface PrintTask {

    /**
     * The streams come in the order (is, os) here. Most other methods take (os, is).
     */
    void startJob(final GlobalCallback printCallback, InputStream is, OutputStream os);

    /**
     * 生成打印数据
     *
     * @param quantity       打印份数
     * @param x              x偏移量
     * @param y              y偏移量
     * @param templateWidth  模板宽
     * @param templateHeight 模板高
     * @param targetWidth    打印宽
     * @param targetHeight   打印高
     */
    Object generatePageData(int pageIndex, byte[] pdfImg, int quantity, int x, int y,
                            int templateWidth, int templateHeight, int targetWidth, int targetHeight);

    /**
     * 提交打印数据
     */
    void commitData(PagePrintTask pagePrintTask, String os, String is);

    /**
     * Implementations may return a fixed value; ZicoxPrintTask always returns 0.
     */
    int getPageIndex();

    boolean endJob(OutputStream os, InputStream is);

    /**
     * Returns whether cancelling succeeded. ZicoxPrintTask always returns true.
     */
    boolean cancelJob(OutputStream os, InputStream is);

    /**
     * Converts millimetres to printer dots. ZicoxPrintTask uses 8 dots per mm and rounds up.
     */
    int mm2Pix(double mm);

    PagePrintTask getPagePrintTask();

    /**
     * Like startJob, this takes (is, os).
     */
    void pause(InputStream is, OutputStream os);

    void resume(InputStream is, OutputStream os);

    void setTotalQuantityOfPrints(int quantity);
}
