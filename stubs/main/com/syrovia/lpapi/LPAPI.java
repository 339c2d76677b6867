// Stand-in for DeTong's label printing API (com.syrovia.lpapi.LPAPI): it "connects" to the
// printer address it is given (on the Bluetooth adapter, which must know the device), takes the
// job it is asked to print (label size, bitmap, parameters) and reports each committed job as
// printed through the callback. What was printed is kept in PRINTED, newest last.
package com.syrovia.lpapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.printer.IDzPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LPAPI {

    public interface Callback {
        void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state);

        void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo info);

        void onProgressInfo(IDzPrinter.ProgressInfo info, Object extra);

        void onPrintProgress(IDzPrinter.PrinterAddress address, Object job, IDzPrinter.PrintProgress progress, Object extra);
    }

    public static final class Factory {
        public static LPAPI createInstance(Callback callback) {
            return new LPAPI(callback);
        }
    }

    /** One printed job: label size in mm, the bitmap's size in pixels and the job parameters. */
    public static final class PrintedJob {
        public final String address;
        public final int widthMm;
        public final int heightMm;
        public final int bitmapWidth;
        public final int bitmapHeight;
        public final Bundle params;

        PrintedJob(String address, int widthMm, int heightMm, int bitmapWidth, int bitmapHeight, Bundle params) {
            this.address = address;
            this.widthMm = widthMm;
            this.heightMm = heightMm;
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
            this.params = params;
        }
    }

    public static final List<PrintedJob> PRINTED = Collections.synchronizedList(new ArrayList<>());

    private final Callback callback;
    private volatile IDzPrinter.PrinterState state = IDzPrinter.PrinterState.Disconnected;
    private IDzPrinter.PrinterAddress address;
    private IDzPrinter.PrinterInfo info;
    private int jobWidth;
    private int jobHeight;
    private Bitmap jobBitmap;

    private LPAPI(Callback callback) {
        this.callback = callback;
    }

    public boolean openPrinterByAddress(IDzPrinter.PrinterAddress printerAddress) {
        address = printerAddress;
        setState(IDzPrinter.PrinterState.Connecting);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(printerAddress.macAddress)) {
            setState(IDzPrinter.PrinterState.Disconnected);
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(printerAddress.macAddress);
        IDzPrinter.PrinterInfo printerInfo = new IDzPrinter.PrinterInfo();
        printerInfo.deviceAddress = device.getAddress();
        printerInfo.deviceName = device.getName();
        // Fixed values, not read from the printer: 203 dpi, width 48 and versions 1.00 for any
        // device.
        printerInfo.deviceDPI = 203;
        printerInfo.deviceWidth = 48;
        printerInfo.deviceVersion = "1.00";
        printerInfo.softwareVersion = "1.00";
        info = printerInfo;
        // No link is made: Connected is reported on a new thread once the adapter and address
        // checks pass.
        new Thread(() -> setState(IDzPrinter.PrinterState.Connected), "detong-connect").start();
        return true;
    }

    private void setState(IDzPrinter.PrinterState newState) {
        state = newState;
        if (callback != null && address != null) {
            callback.onStateChange(address, newState);
        }
    }

    public IDzPrinter.PrinterState getPrinterState() {
        return state;
    }

    public IDzPrinter.PrinterInfo getPrinterInfo() {
        return info;
    }

    public void closePrinter() {
        if (state != IDzPrinter.PrinterState.Disconnected) {
            setState(IDzPrinter.PrinterState.Disconnected);
        }
    }

    public boolean startJob(int widthMm, int heightMm, int orientation) {
        jobWidth = widthMm;
        jobHeight = heightMm;
        jobBitmap = null;
        return state == IDzPrinter.PrinterState.Connected;
    }

    public boolean drawBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        // Position and size are ignored, as is the orientation given to startJob; only the bitmap
        // is kept.
        jobBitmap = bitmap;
        return true;
    }

    /**
     * Prints the job: it is recorded, then reported as Success from the printer's thread.
     */
    public boolean commitJobWithParam(Bundle params) {
        if (state != IDzPrinter.PrinterState.Connected || jobBitmap == null) {
            return false;
        }
        PrintedJob job = new PrintedJob(address.macAddress, jobWidth, jobHeight,
                jobBitmap.getWidth(), jobBitmap.getHeight(), params);
        // Every committed job is reported as Success, and no data goes to a printer.
        new Thread(() -> {
            PRINTED.add(job);
            callback.onPrintProgress(address, job, IDzPrinter.PrintProgress.Success, null);
        }, "detong-print").start();
        return true;
    }

    public void endJob() {
        jobBitmap = null;
    }

    public void cancel() {
        if (jobBitmap != null && callback != null) {
            callback.onPrintProgress(address, null, IDzPrinter.PrintProgress.Failed, IDzPrinter.PrintFailReason.Cancelled);
        }
        jobBitmap = null;
    }
}
