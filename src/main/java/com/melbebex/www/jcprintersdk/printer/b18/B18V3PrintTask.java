/*
 * B18 V3 print task that reuses the D11 V3 flow as a shared lazy singleton, turning on
 * ribbon-usage callbacks before sending each page's info.
 */
package com.melbebex.www.jcprintersdk.printer.b18;

import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printer.d11.D11V3PrintTask;

public class B18V3PrintTask extends D11V3PrintTask {
    protected static final String TAG = "B18V3PrintTask";
    private static B18V3PrintTask b18V3PrintTask = null;

    public static B18V3PrintTask getInstance() {
        if (b18V3PrintTask == null) {
            synchronized (B18V3PrintTask.class) {
                if (b18V3PrintTask == null) {
                    b18V3PrintTask = new B18V3PrintTask();
                }
            }
        }
        return b18V3PrintTask;
    }

    @Override //回调色带使用量
    public void sendPageInfo(PagePrintTask pagePageTask) {
        // Set before the super call so that the parent's page handling sees the flag already on.
        isCallBackRibbonUsed=true;
        super.sendPageInfo(pagePageTask);
    }

}
