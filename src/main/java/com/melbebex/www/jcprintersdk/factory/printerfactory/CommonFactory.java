/*
 * Hands out the print task, info getter and info setter for the common printer path, and lets one
 * ConfigBean reach all three. The getter and setter are created once per factory and then cached,
 * so settings applied through setConfig stay on the objects returned later. The print task is
 * chosen by protocol, with 4 picking the base task.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.bean.ConfigBean;
import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.common.CommonPrintTask;
import com.melbebex.www.jcprintersdk.printer.common.CommonPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.common.CommonPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.common.CommonV6PrintTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV5PrinterTask;

public class CommonFactory extends AbstractFactory {
    public CommonFactory(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Passes the configuration to the print task, the info getter and the info setter.
     */
    public void setConfig(ConfigBean configBean){
        // Because each step goes through the getters, the getter and setter are created at this
        // point if they have not been built yet.
        getPrintTask().setConfig(configBean);
        getPrinterGetter().setConfig(configBean);
        getPrinterSetter().setConfig(configBean);
    }

    @Override
    public ProtocolV5PrinterTask getPrintTask() {
        // Only protocol 4 gets CommonPrintTask, and any other value (for example 0 or 5) gets the
        // V6 task. The ProtocolV5PrinterTask return type is what lets setConfig be called on the
        // result.
        if (protocol == 4) {
            return CommonPrintTask.getInstance();
        }
        return CommonV6PrintTask.getInstance();
    }

    /**
     * Cached getter, null until the first getPrinterGetter call, which builds it with the protocol
     * held at that moment.
     */
    CommonPrinterInfoGetter commonPrinterInfoGetter;

    @Override
    public CommonPrinterInfoGetter getPrinterGetter() {
        // Lazy creation keeps one getter per factory, so a config passed to it earlier is still
        // present on later calls.
        if (commonPrinterInfoGetter == null) {
            commonPrinterInfoGetter = new CommonPrinterInfoGetter(protocol);
        }

        return commonPrinterInfoGetter;
    }

    /**
     * Cached setter, created lazily and reused in the same way as the getter.
     */
    CommonPrinterInfoSetter commonPrinterInfoSetter;
    @Override
    public CommonPrinterInfoSetter getPrinterSetter() {
        if (commonPrinterInfoSetter == null) {
            commonPrinterInfoSetter = new CommonPrinterInfoSetter(protocol);
        }
        return commonPrinterInfoSetter;
    }
}
