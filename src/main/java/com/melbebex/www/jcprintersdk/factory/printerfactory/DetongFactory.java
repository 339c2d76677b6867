/*
 * Adapts the LPAPI printer SDK to the AbstractFactory interface. The constructor runs init, which
 * builds an LPAPI.Callback and then creates the LPAPI instance and a DetongPrintTask around it, so
 * both exist before any other call. The callback writes the volatile state field and passes print
 * results to the task. It also handles disconnects of the device named in deviceMac.
 * openPrinterBySPP sets deviceMac and then polls state until the callback reports a result. close
 * releases the SDK and nulls lpapi; after that getLpapi returns null and openPrinterBySPP returns
 * false.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.syrovia.lpapi.LPAPI;
import com.syrovia.printer.IDzPrinter;
import com.melbebex.www.jcprintersdk.bean.OnDisconnect;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.detong.DetongPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DetongFactory extends AbstractFactory {

    public static final int PRINTER_ACCURACY_203 = 203;
    public static final int PRINTER_ACCURACY_300 = 300;
    private static final String TAG = "DetongFactory";
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written from the SDK callback and read by the polling loop in openPrinterBySPP, so volatile
     * makes each poll see the latest value.
     */
    volatile IDzPrinter.PrinterState state;
    /**
     * Address passed to the last openPrinterBySPP; a Disconnected report for any other address is
     * ignored.
     */
    String deviceMac = "";
    private Context context;
    private LPAPI.Callback callback;
    private LPAPI lpapi;
    private DetongPrintTask printTask;
    private GlobalCallback jcapiCallback;

    public DetongFactory(Context context, GlobalCallback jcapiCallback) {
        this.context = context;
        this.jcapiCallback = jcapiCallback;
        PrintLog.info(TAG, "", "初始化回调：" + jcapiCallback);
        init();
    }

    private void init() {
        callback = new LPAPI.Callback() {
            @Override
            public void onStateChange(IDzPrinter.PrinterAddress printerAddress, IDzPrinter.PrinterState printerState) {
                PrintLog.info(TAG, "onStateChange", "连接状态：" + printerState + "  address:" + printerAddress.macAddress);
                state = printerState;
                try {
                    // Any exception here, such as one from getPrinterInfo, is swallowed so the SDK
                    // callback never throws.
                    switch (printerState) {
                        case Connected:
                        case Connected2:
                            // Only 203 and 300 DPI change the task's multiple, to 8 and 12
                            // respectively; any other value keeps whatever multiple the task
                            // already holds.
                            int i = lpapi.getPrinterInfo().deviceDPI;
                            if (PRINTER_ACCURACY_203 == i) {
                                printTask.setMultiple(8);
                            } else if (PRINTER_ACCURACY_300 == i) {
                                printTask.setMultiple(12);
                            }
                            break;
                        case Disconnected:
                            // The listener is told first and the pending task is then failed as
                            // Cancelled. close runs last because it clears jcapiCallback and
                            // lpapi.
                            if (deviceMac.equals(printerAddress.macAddress)) {
                                if (jcapiCallback != null) {
                                    jcapiCallback.sdkCallback(new OnDisconnect());
                                }
                                PrintLog.info(TAG, "keepConnectionInBackground", "detong断开连接");
                                printTask.handleException(IDzPrinter.PrintFailReason.Cancelled);
                                close();
                            }
                            break;
                    }
                } catch(Throwable ignored) {}
            }

            @Override
            public void onPrinterDiscovery(IDzPrinter.PrinterAddress printerAddress, IDzPrinter.PrinterInfo printerInfo) {

            }

            @Override
            public void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object o) {

            }

            @Override
            public void onPrintProgress(IDzPrinter.PrinterAddress printerAddress, Object o, IDzPrinter.PrintProgress printProgress, Object o1) {
                // Only Success and Failed reach the task, with the fourth argument handed over as
                // the failure reason; other progress values are ignored.
                switch (printProgress) {

                    case Success:
                        printTask.onPrintSuccess();
                        break;
                    case Failed:
                        printTask.handleException(o1);
                        break;
                }
            }
        };
        try {
            // Gives the constructing thread a Looper if it lacks one; the finally block creates
            // the SDK instance and task even when preparing throws.
            if (Looper.myLooper() == null)
                Looper.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lpapi = LPAPI.Factory.createInstance(callback);
            printTask = new DetongPrintTask(lpapi);
        }
    }

    private boolean keepConnectionInBackground() {
        // 通过remove ActivityLifecycleCallbacks的方式使得sdk无法监听到activity生命周期变化
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Application application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
                    Field field = Class.forName("android.app.Application").getDeclaredField("mActivityLifecycleCallbacks");
                    field.setAccessible(true);
                    ArrayList arrayList = ((ArrayList) field.get(application));
                    int size = arrayList.size();
                    for (int i = size - 1; i >= 0; i--) {
                        Object obj = arrayList.get(i);
                        Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = (Application.ActivityLifecycleCallbacks)obj;
                        if (activityLifecycleCallbacks.getClass().getCanonicalName() != null && activityLifecycleCallbacks.getClass().getCanonicalName().equals("com.syrovia.common.c")) {
                            PrintLog.info(TAG, "keepConnectionInBackground", "remove DETONG sdk activity lifecycle success");
                            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                        }
                    }
                } catch (Exception e) {
                    PrintLog.info(TAG, "keepConnectionInBackground", "remove DETONG sdk activity lifecycle failed " + e.getMessage());
                }
            }
        },1000);
        return true;
    }

    public synchronized void close() {
        try {
            if (lpapi != null) {
                PrintLog.info(TAG, "close","关闭德佟打印机");
                // The listener is cleared before closing, so a Disconnected report arriving later
                // finds jcapiCallback null and sends no OnDisconnect.
                setJcapiCallback(null);
                lpapi.closePrinter();
                lpapi = null;
            }
        } catch(Throwable ignored) {}

    }

    public LPAPI getLpapi() {
        return lpapi;
    }

    @Override
    public PrintTask getPrintTask() {
        return printTask;
    }

    /**
     * No info getter or setter is provided by this factory; callers receive null.
     */
    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return null;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return null;
    }

    public boolean openPrinterBySPP(String macAddress) {
        try {
            // deviceMac is set and state forced to Connecting before opening, so a Connected or
            // Disconnected value left from an earlier connection cannot end the loop below.
            deviceMac = macAddress;
            this.state = IDzPrinter.PrinterState.Connecting;
            boolean ret = lpapi.openPrinterByAddress(new IDzPrinter.PrinterAddress(macAddress, IDzPrinter.AddressType.SPP));
            keepConnectionInBackground();
            // Polls every 500 ms up to 60 times, blocking the caller for at most about 30 seconds.
            // Connected or Connected2 returns true and Disconnected returns false. On timeout the
            // result of openPrinterByAddress is returned. Any Throwable, including one from a null
            // lpapi after close, yields false.
            for (int i = 0; i < 60; i++) {
                SystemClock.sleep(500);
                if (this.state == IDzPrinter.PrinterState.Connected || this.state == IDzPrinter.PrinterState.Connected2) {
                    ret = true;
                    break;
                } else if (this.state == IDzPrinter.PrinterState.Disconnected) {
                    return false;
                }
            }
            return ret;
        } catch (Throwable thr) {
            return false;
        }
    }

    /**
     * Passing null stops OnDisconnect notifications; close does this itself.
     */
    public void setJcapiCallback(GlobalCallback jcapiCallback) {
        PrintLog.info(TAG, "","设置回调：" + jcapiCallback);
        this.jcapiCallback = jcapiCallback;
    }
}
