/*
 * Manages a Bluetooth connection to an SNBC label printer through the vendor barcode SDK.
 * openPrinterBySPP tears down any earlier connection, connects, builds a BarPrinter with the BPLZ
 * instruction set and keeps its edit, config, query and control interfaces. Only when a
 * GlobalCallback is present does it record deviceMac, create the print task and register the
 * receiver. The receiver, close and failed opens all clear deviceMac, which getPrintersState
 * treats as the connected flag. getPrintMode and setPrintModel use labelQuery and
 * bluetoothConnect, so they need an earlier open.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.OnDisconnect;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.snbc.SNBCPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.snbc.sdk.barcode.BarInstructionImpl.BarPrinter;
import com.snbc.sdk.barcode.IBarInstruction.ILabelConfig;
import com.snbc.sdk.barcode.IBarInstruction.ILabelControl;
import com.snbc.sdk.barcode.IBarInstruction.ILabelEdit;
import com.snbc.sdk.barcode.IBarInstruction.ILabelQuery;
import com.snbc.sdk.barcode.enumeration.InstructionType;
import com.snbc.sdk.barcode.enumeration.PrintMethod;
import com.snbc.sdk.connect.connectImpl.BluetoothConnect;

import java.io.IOException;

public class SNBCFactory extends AbstractFactory {
    private static final String TAG = "SNBCFactory";
    public BluetoothConnect bluetoothConnect = null;
    public BarPrinter.BarPrinterBuilder builder = null;
    /**
     * Static, so the printer built by the latest open on any instance is what init hands to the
     * print task.
     */
    public static BarPrinter printer;
    public ILabelEdit labelEdit;
    public ILabelQuery labelQuery;
    public ILabelControl iLabelControl;
    private SNBCPrintTask printTask;
    public ILabelConfig labelConfig;
    private GlobalCallback jcapiCallback;
    String deviceMac = "";
    Context context;
    /**
     * Handles two events: an ACL disconnect of the device whose address equals deviceMac, and the
     * adapter turning off, which ends the session whatever device is connected. Either way
     * deviceMac is cleared, the receiver unregisters itself and the listener gets OnDisconnect.
     */
    private BroadcastReceiver btDiscoveryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(
                    BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                PrintLog.info(TAG, "DISCONNECTED", "收到断开连接广播：" + device.getName());
                if (device.getAddress().equals(deviceMac)) {
                    deviceMac = "";
                    unregisterReceiver();
                    if (jcapiCallback != null) {
                        jcapiCallback.sdkCallback(new OnDisconnect());
                    }
                }

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    deviceMac = "";
                    unregisterReceiver();
                    if (jcapiCallback != null) {
                        jcapiCallback.sdkCallback(new OnDisconnect());
                    }
                }
            }
        }
    };

    public SNBCFactory(Context context, GlobalCallback jcapiCallback) {
        this.jcapiCallback = jcapiCallback;
        this.context = context;
    }

    private void init() {
        try {
            // init must run after printer and bluetoothConnect are assigned, because the task is
            // built from their current values.
            if (Looper.myLooper() == null)
                Looper.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            printTask = new SNBCPrintTask(printer, bluetoothConnect);
        }
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(
                BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(
                BluetoothAdapter.ACTION_STATE_CHANGED);
        PrintLog.info(TAG, "registerBroadcast", "registerBroadcast：" + btDiscoveryReceiver);
        context.registerReceiver(btDiscoveryReceiver, intentFilter);
    }

    /**
     * The listener is held aside while disconnecting and restored afterwards, because
     * openPrinterBySPP refuses to report an open without one. Errors are swallowed, and deviceMac
     * is cleared even when nothing was connected.
     */
    public void close() {
        if (bluetoothConnect != null) {
            GlobalCallback callback = jcapiCallback;
            try {
                jcapiCallback = null;
                bluetoothConnect.disconnect();
                unregisterReceiver();
            } catch (Exception ignored) {
            }
            jcapiCallback = callback;
        }
        deviceMac = "";
    }

    public int getPrintMode() {
        try {
            // Returns 0 for direct thermal, 1 for any other print method, and -1 when the query
            // throws or labelQuery is not set yet.
            return labelQuery.getPrintMethod() == PrintMethod.DirectThermal ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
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

    public boolean getPrintersState() {
        // True only between a successful open with a listener and the next close, disconnect
        // broadcast or adapter shutdown.
        return !TextUtils.isEmpty(deviceMac);
    }

    public boolean openPrinterBySPP(String macAddress) {
        BluetoothAdapter safeBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The returned device is unused; Android throws IllegalArgumentException here for a
        // malformed address, before any existing connection is touched.
        safeBluetoothAdapter.getRemoteDevice(macAddress);
        if (bluetoothConnect != null) {
            unregisterReceiver();
            try {
                bluetoothConnect.disconnect();
            } catch (Exception ignored) {
            }
        }
        bluetoothConnect = new BluetoothConnect(BluetoothAdapter.getDefaultAdapter(), macAddress);
        bluetoothConnect.DecodeType("UTF-8");

        boolean isOpen;
        try {
            // Cleared before connecting so any failure below leaves the factory reporting no
            // connection.
            deviceMac = "";
            bluetoothConnect.connect();
            builder = new BarPrinter.BarPrinterBuilder();
            builder.buildDeviceConnenct(bluetoothConnect);
            builder.buildInstruction(InstructionType.BPLZ);
            printer = builder.getBarPrinter();
            labelEdit = printer.labelEdit();
            labelConfig = printer.labelConfig();
            labelQuery = printer.labelQuery();
            iLabelControl = printer.labelControl();
            isOpen = true;
            bluetoothConnect.setTimeout(2000);
            // Without a listener the connection and interfaces are kept, but the open is reported
            // as failed and no receiver watches for disconnects.
            if (jcapiCallback != null) {
                deviceMac = macAddress;
                init();
                // Unregistering first keeps the receiver registered only once, however many opens
                // succeed.
                unregisterReceiver();
                registerBroadcast();
            } else {
                deviceMac = "";
                isOpen = false;
            }
        } catch (Exception e) {
            deviceMac = "";
            isOpen = false;
            e.printStackTrace();
        }
        return isOpen;
    }

    private void unregisterReceiver() {
        try {
            context.unregisterReceiver(btDiscoveryReceiver);
        } catch (Throwable ignored) {
        }
    }

    public boolean setPrintModel(int printModel) {
        // Builds a ^MT command with T for printModel 2 and D for any other value. The write is
        // skipped when getPrintMode already reports the matching mode. For example, printModel 2
        // with mode 1 returns true at once, while printModel 2 with mode 0 or -1 sends ^XA^MTT^XZ.
        // Values other than 1 and 2 always send the D form.
        String cmdFormat = "^XA^MT%s^XZ\r\n";
        String code = "D";
        if (printModel == 2) {
            code = "T";
            if (getPrintMode() == 1) {
                return true;
            }
        } else if (printModel == 1 && getPrintMode() == 0) {
            return true;
        }
        try {
            bluetoothConnect.write(String.format(cmdFormat, code));
            // Pauses 200 ms after the write before reporting success; an I/O error or an
            // interruption returns false.
            Thread.sleep(200);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

    }
}
