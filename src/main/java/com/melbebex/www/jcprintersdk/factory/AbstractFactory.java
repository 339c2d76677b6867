package com.melbebex.www.jcprintersdk.factory;

import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * Makes the print task, info getter and info setter of one printer family for a protocol level.
 */
public abstract class AbstractFactory {

    public int protocol;

    public abstract PrintTask getPrintTask();

    public abstract PrinterInfoGetter getPrinterGetter();

    public abstract PrinterInfoSetter getPrinterSetter();

    public int getProProtocolVersion() {
        return protocol;
    }
}
