/*
 * Singleton print task that keeps B16NewPrintTask's printing flow and changes two steps. When a
 * job ends it resets the page index to 1. It sends the allow-clear command only to hardware
 * version 3.0 or later, and a -3 or -1 reply to that command aborts with an exception.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.b16.B16NewPrintTask;

import java.io.InputStream;
import java.io.OutputStream;

public class D11NewPrintTask extends B16NewPrintTask {

    protected static final String TAG = "D11NewPrintTask";

    protected static volatile D11NewPrintTask sSMTPrintTask;

    public static D11NewPrintTask getInstance() {
        if (sSMTPrintTask == null) {
            synchronized (D11NewPrintTask.class) {
                if (sSMTPrintTask == null) {
                    sSMTPrintTask = new D11NewPrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }

    /**
     * pageIndex is set back to 1 before the base end-of-job work, so the next job numbers its
     * pages from 1 again.
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream) {
        pageIndex = 1;
        return super.endJob(outputStream, inputStream);
    }

    @Override
    public int getAllowPrintClearReceiveValue(String printerHardwareVersion, OutputStream outputStream, InputStream inputStream, GlobalCallback printCallback) {
        // A version string that is not a number makes parseDouble throw before anything is sent.
        double printerHardWareDoubleVersion = Double.parseDouble(printerHardwareVersion);
        //只有硬件版本大于或等于3.0时才发送允许清除浓度提示指令
        int sendCodeValue = 0;
        // Hardware below 3.0 gets no command and the result stays 0, which sendPrintClear lets
        // through.
        if (printerHardWareDoubleVersion >= 3) {
            sendCodeValue = DataSend.allowPrintClearInstructionSend(outputStream, inputStream, printCallback);
        }
        return sendCodeValue;
    }

    /**
     * 发送允许清除过浓的打印数据命令
     */
    @Override
    public void sendPrintClear() {
        int allowPrintClearValue = getAllowPrintClearReceiveValue(OldPrinter.sPrinterInfo.getPrinterHardwareVersion(), outputStream, inputStream, printCallback);
        // Only -3 and -1 abort, and the raw value itself becomes the error code. Any other reply
        // lets the page continue.
        if (allowPrintClearValue == -3 || allowPrintClearValue == -1) {
            throw new JCPrinter.PrinterException(allowPrintClearValue);
        }
    }

}
