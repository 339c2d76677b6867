/*
 * Connects to a Bluetooth printer through the zpSDK library and reports when that link drops. The
 * constructor builds one zpBluetoothPrinter and a print task wrapping it. openPrinterBySPP
 * connects synchronously and, only on success, registers a receiver. That receiver turns a
 * disconnect of the stored address, or the adapter switching off, into an OnDisconnect sent to the
 * global callback. close unregisters the receiver, closes the printer when the SDK state matches,
 * and drops the callback.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melbebex.www.jcprintersdk.bean.OnDisconnect;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.zicox.ZicoxPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

import zpSDK.zpSDK.PrinterInterface;
import zpSDK.zpSDK.zpBluetoothPrinter;

/**
 * Describe : Zicox打印机工厂
 */
public class ZicoxFactory extends AbstractFactory {
    public static final String TAG = "ZicoxFactory";

    /**
     * Created once in init and shared with the print task, so connecting, closing and density
     * changes all act on the same SDK object.
     */
    private zpBluetoothPrinter printer;
    private PrintTask printTask;
    private Context context;
    private GlobalCallback jcapiCallback;

    /**
     * Holds the address given to the last openPrinterBySPP call. The receiver reports only
     * disconnects of this address and clears it when one arrives.
     */
    String deviceMac = "";

    public ZicoxFactory(Context context, GlobalCallback jcapiCallback) {
        // A null context is only logged, not rejected; it is still stored and handed to the print
        // task.
        if (context == null) {
            PrintLog.error(ZicoxFactory.class.getSimpleName(), "constructor", "context is null!");
        }

        this.jcapiCallback = jcapiCallback;
        this.context = context;
        // init runs after context is assigned because ZicoxPrintTask receives that context.
        init();
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(btDiscoveryReceiver, filter);
    }

    /**
     * Android throws if the receiver is not registered; swallowing that lets open and close call
     * this unconditionally.
     */
    private void unregisterReceiver() {
        try {
            context.unregisterReceiver(btDiscoveryReceiver);
        } catch (Exception e) {

        }
    }

    private BroadcastReceiver btDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) { // 断开连接

                // Disconnects of other devices are only logged; the event is reported only when
                // its address equals deviceMac.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                PrintLog.info(TAG, "DISCONNECTED", "收到断开连接广播：" + device.getName());
                if (device.getAddress().equals(deviceMac)) {
                    deviceMac = "";
                    // The receiver unregisters itself after reporting; the next successful
                    // openPrinterBySPP registers it again.
                    context.unregisterReceiver(btDiscoveryReceiver);
                    if (jcapiCallback != null) {
                        jcapiCallback.sdkCallback(new OnDisconnect());
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) { // 蓝牙开关状态
                // A missing extra yields -1, which never equals STATE_OFF, so such intents are
                // ignored; this branch does not check deviceMac.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    context.unregisterReceiver(btDiscoveryReceiver);
                    if (jcapiCallback != null) {
                        jcapiCallback.sdkCallback(new OnDisconnect());
                    }
                }
            }
        }
    };


    private void init() {
        printer = new zpBluetoothPrinter(null);

        printTask = new ZicoxPrintTask(printer, context);
    }


    public int getPrintersState() {
        return printer.getPrintersState();
    }

    /**
     * Stores the address, blocks on openPrinterSync, then removes any earlier registration and
     * registers again only on success, so a failed attempt leaves no receiver.
     */
    public boolean openPrinterBySPP(String btAddress) {
        deviceMac = btAddress;
        boolean isSuccess = printer.openPrinterSync(btAddress);
        unregisterReceiver();
        if (isSuccess) {
            registerBroadcast();
        }

        return isSuccess;
    }


    public PrinterInterface getPrinter() {
        return printer;
    }

    @Override
    public PrintTask getPrintTask() {
        return printTask;
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return null;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return null;
    }


    public void close() {
        unregisterReceiver();
        // printer.close() runs only when the SDK state equals 3.
        if (getPrintersState() == 3) {
            printer.close();
        }
        jcapiCallback = null;
    }

    /**
     * Clamps density to 1..5: 8 becomes 5, 0 becomes 1, and 3 passes unchanged.
     */
    public void setPrinterDensity(int density) {
        if (density > 5) {
            density = 5;
        }
        if (density < 1) {
            density = 1;
        }
        getPrinter().settingblackness(density);
    }
}
