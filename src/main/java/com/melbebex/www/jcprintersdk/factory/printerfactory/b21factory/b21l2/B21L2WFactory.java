/*
 * Hands out the B21L2W Wi-Fi print task, info getter and info setter through static accessors on
 * those classes. No protocol number or other state is kept here.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21l2;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21WiFiFactory;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21l2w.B21L2WPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21l2w.B21L2WPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21l2w.B21L2WPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * Describe : AbstractB21WiFiFactory的具体工厂实例对象,生产B21L2WFactory系列对象
 */
public class B21L2WFactory extends AbstractB21WiFiFactory {

    /**
     * 获取B21的全局的单例打印任务队列对象
     *
     * @return 返回B21的打印任务队列对象(单例)
     */
    public PrintTask getPrintTask() {
        return B21L2WPrintTask.getInstance();
    }

    /**
     * 获取B21的全局的单例打印参数获取对象
     *
     * @return 返回B21L2WPrinterInfoGetter的打印参数获取对象(单例)
     */
    public PrinterInfoGetter getPrinterGetter() {
        // This getter accessor follows the getX naming.
        return B21L2WPrinterInfoGetter.getB21L2WPrinterInfoGetter();
    }

    /**
     * 获取B21的全局的单例打印参数设置对象
     *
     * @return 返回B21的打印参数设置对象(单例)
     */
    public PrinterInfoSetter getPrinterSetter() {
        // This setter accessor also follows the getX naming, unlike the setter accessors in the
        // C2W and C3W factories.
        return B21L2WPrinterInfoSetter.getB21L2WPrinterInfoSetter();
    }
}
