/*
 * Tracks one committed page and how many of its copies are still to be printed, so a print loop
 * can keep re-queuing the page until its remaining count reaches zero.
 */
package com.melbebex.www.jcprintersdk.printer;

import com.melbebex.www.jcprintersdk.log.PrintLog;

public class PagePrintTask {
    public float templateWidth;
    public float templateHeight;
    private final int pageIndex;
    public Object pageData; // 对应某个页面下的所有打印数据 PageData/ListPageData
    public int quantity; //某个页面需要被打印多少个数量(打印百份一般就是一个adData打印百份)
    public int remain; //剩余多少任务(quantity - 当前完成的打印任务数量)
    public byte[] serialNumber = new byte[0];
    public String rfid = null;

    public PagePrintTask(int pageIndex, Object pageData, int quantity) {
        this.pageIndex = pageIndex;
        this.pageData = pageData;
        this.quantity = quantity;
        this.remain = quantity;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void decrease() {
        // Decrements first and then clamps, so remain never drops below zero; remain 0 becomes -1
        // and is then set back to 0.
        remain = Math.max(0, --remain);
    }

    public boolean isFinish() {
        return remain <= 0;
    }

    public int getQuantityProgress() {
        return quantity - remain;
    }

    public void setQuantityProgress(int remain) {
        // The argument is the number of copies already printed, despite its name; quantity 10 with
        // an argument of 3 leaves remain at 7.
        this.remain = quantity - remain;
        PrintLog.debug(PagePrintTask.class.getSimpleName(), "setQuantityProgress", "remain:" + this.remain);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PagePrintTask))
            return false;
        PagePrintTask task = (PagePrintTask) obj;
        // Tasks match on page index and quantity only, ignoring remain and pageData, so a
        // duplicate check treats the same page as one entry.
        return pageIndex == task.pageIndex && quantity == task.quantity;
    }

    @Override
    public int hashCode() {
        return pageIndex;
    }

    @Override
    public String toString() {
        return "pageIndex: " + pageIndex + ",quantity: " + quantity + ",remain: " + remain;
    }
}
