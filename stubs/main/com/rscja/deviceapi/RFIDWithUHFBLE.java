// Stand-in for Chainway's UHF device API: a Bluetooth (BLE) UHF reader with a trigger key. The
// readers a scan finds are IN_RANGE (set by tests and the launcher); connect links to one of them
// by address, and pressTrigger() is the user pressing the connected reader's trigger.
package com.rscja.deviceapi;

import android.bluetooth.BluetoothDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RFIDWithUHFBLE extends RFIDWithUHFBase {
    /** The Bluetooth readers in range. */
    public static final List<BluetoothDevice> IN_RANGE = new CopyOnWriteArrayList<>();
    /** The key code the trigger reports. */
    public static final int TRIGGER = 1;

    private static RFIDWithUHFBLE instance;

    private volatile boolean scanning;
    private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private ConnectionStatusCallback statusCallback;
    private KeyEventCallback keyCallback;

    public static synchronized RFIDWithUHFBLE getInstance() {
        if (instance == null) {
            instance = new RFIDWithUHFBLE();
        }
        return instance;
    }

    @Override
    protected boolean ready() {
        return initialized && status == ConnectionStatus.CONNECTED;
    }

    /** Reports each reader in range (signal -60 dBm, empty record) until stopScanBTDevices. */
    public void startScanBTDevices(ScanBTCallback callback) {
        scanning = initialized;
        for (BluetoothDevice device : IN_RANGE) {
            if (!scanning) {
                break;
            }
            callback.getDevices(device, -60, new byte[0]);
        }
        scanning = false;
    }

    public void stopScanBTDevices() {
        scanning = false;
    }

    public void connect(String address, ConnectionStatusCallback callback) {
        statusCallback = callback;
        for (BluetoothDevice device : IN_RANGE) {
            if (initialized && device.getAddress().equalsIgnoreCase(address)) {
                status = ConnectionStatus.CONNECTED;
                callback.getStatus(status, device);
                return;
            }
        }
        status = ConnectionStatus.DISCONNECTED;
        callback.getStatus(status, null);
    }

    public void disconnect() {
        stopInventory();
        stopLocation();
        status = ConnectionStatus.DISCONNECTED;
        if (statusCallback != null) {
            statusCallback.getStatus(status, null);
        }
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return status;
    }

    public void setKeyEventCallback(KeyEventCallback callback) {
        keyCallback = callback;
    }

    /** The user presses and releases the trigger: false when no reader is connected. */
    public boolean pressTrigger() {
        KeyEventCallback callback = keyCallback;
        if (status != ConnectionStatus.CONNECTED || callback == null) {
            return false;
        }
        callback.onKeyDown(TRIGGER);
        callback.onKeyUp(TRIGGER);
        return true;
    }
}
