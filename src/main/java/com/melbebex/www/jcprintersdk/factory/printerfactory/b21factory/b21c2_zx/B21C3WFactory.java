/*
 * Returns the B21C3W Wi-Fi print task, info getter and info setter, each fetched through a static
 * accessor on its own class. The factory itself holds no state.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2_zx;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21WiFiFactory;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w.B21C3WPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w.B21C3WPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w.B21C3WPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * Describe : AbstractB21WiFiFactory的具体工厂实例对象,生产B21C3WFactory系列对象
 */
public class B21C3WFactory extends AbstractB21WiFiFactory {

    /**
     * 获取B21的全局的单例打印任务队列对象
     *
     * @return 返回B21的打印任务队列对象(单例)
     */
    public PrintTask getPrintTask() {
        return B21C3WPrintTask.getInstance();
    }

    /**
     * 获取B21的全局的单例打印参数获取对象
     *
     * @return 返回B21C3WPrinterInfoGetter的打印参数获取对象(单例)
     */
    public PrinterInfoGetter getPrinterGetter() {
        // No protocol number is involved; these Wi-Fi factories pass nothing to their getters and
        // setters.
        return B21C3WPrinterInfoGetter.getB21C3WPrinterInfoGetter();
    }

    /**
     * 获取B21的全局的单例打印参数设置对象
     *
     * @return 返回B21的打印参数设置对象(单例)
     */
    public PrinterInfoSetter getPrinterSetter() {
        // The setter accessor is a static method named after the class itself.
        return B21C3WPrinterInfoSetter.B21C3WPrinterInfoSetter();
    }
}
