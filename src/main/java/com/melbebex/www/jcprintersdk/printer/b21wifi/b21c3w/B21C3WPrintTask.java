/*
 * Returns the B21 print task, so this model prints exactly through B21PrintTask.getInstance.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;

/**
 * 获取打印任务，用于打印文件
 */
public class B21C3WPrintTask {
    public static PrintTask getInstance() {
        return B21PrintTask.getInstance();
    }
}
