/*
 * Runs Bluetooth discovery for printers and reports adapter shutdown and link loss. The
 * constructor registers a broadcast receiver; getBluetoothPrinter starts discovery and arms a
 * main-thread timer that cancels discovery and calls onFinish. Found devices with a readable name
 * reach the static search callback as BluetoothPrinter objects. Shutdown and disconnect events
 * reach bluetoothOffListener only while connType is 0.
 */
package com.melbebex.www.jcprintersdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.BluetoothPrinter;
import com.melbebex.www.jcprintersdk.callback.SearchCallback;
import com.melbebex.www.jcprintersdk.log.PrintConnLog;
import com.melbebex.www.jcprintersdk.log.PrintLog;

public class BluetoothUtil {
    /**
     * Notified by the receiver of adapter shutdown and of a device link dropping, only while
     * connType is 0.
     */
    public interface BluetoothOffListener {
        void off();

        void disconnect(String deviceName);
    }

    /**
     * The receiver is registered here, so events arrive from construction on; the handler uses the
     * main looper, so the search timeout runs on the main thread.
     */
    public BluetoothUtil(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
        registerBroadcast(context);
    }

    /**
     * Returns false at the first permission not granted.
     */
    private boolean checkPermission(String... permissions) {
        for (String permission : permissions) {
            int result = context.checkSelfPermission(permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Handles adapter state, link loss and found devices; any exception is logged, so a bad
     * broadcast never propagates.
     */
    private BroadcastReceiver btDiscoveryReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    PrintConnLog.info("BluetoothUtil", "ACTION_STATE_CHANGED", "SearchTest" + "蓝牙状态变化：  status:" + status + "  ");
                    if (status == BluetoothAdapter.STATE_OFF) {  //蓝牙关闭状态。
                        // Only shutdown (STATE_OFF) is forwarded; other state changes are just
                        // logged.
                        if (bluetoothOffListener != null && connType == 0) {
                            bluetoothOffListener.off();
                        }
                    }
                } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    // Errors here, such as a broadcast without a device, are swallowed and the
                    // disconnect callback is skipped.
                    try {
                        int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        PrintConnLog.info("BluetoothUtil", "ACTION_ACL_DISCONNECTED", "SearchTest" + "蓝牙状态变化：  status:" + status + "    name:" + device.getName());
                        if (connType == 0 && device.getName() != null) {
                            if (bluetoothOffListener != null) {
                                bluetoothOffListener.disconnect(device.getName());
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {  //发现设备
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null)
                        return;

                    String deviceName = "";

                    // From Android 12 on, the name is read only with BLUETOOTH_CONNECT granted;
                    // otherwise it stays empty and the device is skipped below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (checkPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                            deviceName = device.getName();
                        }
                    } else {
                        deviceName = device.getName();
                    }

                    PrintConnLog.info("BluetoothUtil", "ACTION_FOUND", "SearchTest" + "搜索到设备：" + "  name:" + deviceName + "  ");
                    if (!TextUtils.isEmpty(deviceName)) {
                        if (scanBluetoothCallback != null) {
                            // Signal strength comes from the RSSI extra as a short.
                            BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(deviceName, device.getAddress(), intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI));
                            bluetoothPrinter.device = device;
                            scanBluetoothCallback.onScan(bluetoothPrinter);
                        }
                    }
                }
            } catch (Exception e) {
                PrintConnLog.error(BluetoothUtil.class.getSimpleName(), "SearchTest" + " onReceive", e.getMessage());
            }
        }
    };

    /**
     * Listens for discovery start, link loss, adapter state changes and found devices.
     */
    private void registerBroadcast(Context context) {
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(btDiscoveryReceiver, intentFilter);
    }


    /**
     * Static, so it is shared by every instance; each search replaces it, and found devices go to
     * the latest caller.
     */
    static SearchCallback<BluetoothPrinter> scanBluetoothCallback;
    private Handler handler;
    private Context context;

    /**
     * Removing pending callbacks also drops the search timeout, so calling this mid-search means
     * onFinish is not called for that search.
     */
    public void cancelDiscovery() {
        PrintConnLog.info("BluetoothUtil", "SearchTest" + " " + " cancelDiscovery", "取消搜索");
        handler.removeCallbacksAndMessages(null);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (checkPermission(Manifest.permission.BLUETOOTH_SCAN)) {
                    bluetoothAdapter.cancelDiscovery();
                }
            } else {
                bluetoothAdapter.cancelDiscovery();
            }
        }

    }

    /**
     * 搜索蓝牙设备
     *
     * @param duration 搜索秒数
     */
    public void getBluetoothPrinter(final int duration, final SearchCallback<BluetoothPrinter> scanCallback) {
        try {
            PrintConnLog.info("BluetoothUtil", "SearchTest" + " " + " getBluetoothPrinter", "开始搜索");
            // Stored before the checks below, so it is replaced even when the search ends early.
            scanBluetoothCallback = scanCallback;
            if (context == null) {
                return;
            }

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // With no adapter or the adapter off, the caller gets onFinish at once and no
            // discovery starts.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                scanCallback.onFinish();
                return;
            }
            // Drops an earlier search's timeout so only this search's onFinish fires.
            handler.removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (checkPermission(Manifest.permission.BLUETOOTH_SCAN)) {
                    PrintConnLog.info("BluetoothUtil", "SearchTest" + " " + " 启动搜索", "");
                    // If we're already discovering, stop it
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    bluetoothAdapter.startDiscovery();
                } else {
                    PrintConnLog.error("BluetoothUtil", "SearchTest" + " " + " getBluetoothPrinter", "无权限停止搜索");
                    scanCallback.onFinish();
                    return;
                }
            } else {
                PrintConnLog.info("BluetoothUtil", "SearchTest" + " " + " 启动搜索", "");
                // If we're already discovering, stop it
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                bluetoothAdapter.startDiscovery();
            }

            // After duration seconds discovery stops and onFinish runs; the long multiply avoids
            // int overflow, e.g. 10 gives 10000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PrintConnLog.info("BluetoothUtil", "SearchTest" + " " + " getBluetoothPrinter", "搜索完成");
                    cancelDiscovery();
                    scanCallback.onFinish();
                }
            }, duration * 1000L);
        } catch (Throwable e) {
            // Failures are logged and not rethrown, so the caller may get no onFinish.
            PrintLog.error("BluetoothUtil", "getBluetoothPrinter", e.toString());
        }

    }


    /**
     * Only a value of 0 lets the receiver forward shutdown and disconnect events to the listener.
     */
    public int connType;

    public BluetoothOffListener bluetoothOffListener;

    /**
     * 设置蓝牙关闭监听器
     * @param bluetoothOffListener
     */
    public void setBluetoothOffListener(BluetoothOffListener bluetoothOffListener) {
        // Replaces any earlier listener; null stops the notifications.
        this.bluetoothOffListener = bluetoothOffListener;
    }


}
