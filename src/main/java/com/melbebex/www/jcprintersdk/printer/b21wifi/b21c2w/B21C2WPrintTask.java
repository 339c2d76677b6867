/*
 * Hands out the B21 print task, so this model prints through whatever B21PrintTask.getInstance
 * returns.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21c2w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;

/**
 * 获取打印任务，用于打印文件
 */
public class B21C2WPrintTask {
    /**
     * 获取打印任务
     *
     * @return PrintTask 打印任务
     */
    public static PrintTask getInstance() {
        return B21PrintTask.getInstance();
    }
}
