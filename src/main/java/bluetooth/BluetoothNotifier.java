/*
 * Receives raw adapter, bond and discovery events through its public on* methods and re-posts each
 * one to every registered BluetoothCallbackAdapter as one main-thread message, often fanned out
 * into several screen-level callbacks. Scanning runs through the controller: startScan first
 * reports the bonded printers that pass the filter, then restarts discovery. The scanning flag is
 * set by startScan and cleared by stopScan, adapter-off and discovery-finished. selectDevice and
 * deselectDevice only notify listeners, and disconnect closes the SDK link and hands the device to
 * the controller.
 */
package bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.melbebex.www.jcprintersdk.JCAPI;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import filter.ModelFilter;

/**
 * Hands the Bluetooth events of one BluetoothController to the screens' listeners, on the main
 * thread. Found and bonded devices are listed only when the filter accepts their name; a device
 * without a name is never listed.
 */
public class BluetoothNotifier {

    private final BluetoothController controller;
    private final Application app;
    /**
     * Copy-on-write, so a listener may add or remove listeners while a posted event is iterating,
     * without breaking that loop.
     */
    private final List<BluetoothCallbackAdapter> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private ModelFilter filter;
    /**
     * Volatile because startScan and stopScan may run off the main thread while the event methods
     * clear it.
     */
    private volatile boolean scanning;

    public BluetoothNotifier(BluetoothController controller, Application app) {
        this.controller = controller;
        this.app = app;
    }

    private interface Event {
        void send(BluetoothCallbackAdapter listener);
    }

    private void post(Event event) {
        // Listeners are read when the message runs, not when it is posted, so one added in between
        // still gets the event.
        main.post(() -> {
            for (BluetoothCallbackAdapter listener : listeners) {
                event.send(listener);
            }
        });
    }

    private boolean listed(BluetoothDevice device) {
        String name = device == null ? null : device.getName();
        // A device with no name is rejected before the filter is asked; with no filter set, every
        // named device passes.
        return name != null && (filter == null || filter.accept(name));
    }

    public void addListener(BluetoothCallbackAdapter listener) {
        // Guards against adding the same listener twice, which would deliver each event to it
        // twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BluetoothCallbackAdapter listener) {
        listeners.remove(listener);
    }

    /**
     * Shares the single filter field with setModelFilter, so whichever is called last wins.
     */
    public void setDeviceFilter(ModelFilter filter) {
        this.filter = filter;
    }

    public void setModelFilter(ModelFilter filter) {
        this.filter = filter;
    }

    public boolean isBluetoothEnabled() {
        return controller.isEnabled();
    }

    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }

    /**
     * Reports the bonded printers, then starts discovery. False when Bluetooth is off or
     * discovery cannot start.
     */
    public boolean startScan() {
        if (!controller.isEnabled()) {
            post(BluetoothCallbackAdapter::onBluetoothNotEnabled);
            return false;
        }
        // Bonded devices are reported before discovery starts, so the list has known printers
        // before any scan result arrives.
        Set<BluetoothDevice> bonded = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                if (listed(device)) {
                    post(listener -> listener.onDeviceBonded(device));
                }
            }
        }
        // The flag takes restartDiscovery's result, so a failed start leaves isScanning driven by
        // the controller alone.
        scanning = controller.restartDiscovery();
        return scanning;
    }

    public void stopScan() {
        scanning = false;
        controller.cancelDiscovery();
    }

    public boolean isScanning() {
        // True if either the flag is set or the controller reports discovery, covering discovery
        // started elsewhere.
        return scanning || controller.isDiscovering();
    }

    public BluetoothDevice getConnectedDevice() {
        return controller.getConnectedDevice();
    }

    public BluetoothDevice connectedDevice() {
        return controller.getConnectedDevice();
    }

    /**
     * Closes the printer connection and forgets the selected device.
     */
    public void disconnect() {
        // The device is read before the SDK connection is closed, and that same device is then
        // passed to the controller.
        BluetoothDevice device = controller.getConnectedDevice();
        JCAPI.getInstance().close();
        controller.onDeviceDisconnected(device);
    }

    public void selectDevice(BluetoothDevice device) {
        // All five callbacks run for one listener before the next listener gets any.
        post(listener -> {
            listener.onDeviceChanged(device);
            listener.onPrinterOn(device);
            listener.onDeviceReady(device);
            listener.onAclConnected(device);
            listener.onDeviceUpdated(device);
        });
    }

    public void deselectDevice(BluetoothDevice device) {
        post(listener -> {
            listener.onDeviceChanged(null);
            listener.onPrinterOff();
            listener.onAclDisconnected(device);
            listener.onDeviceUpdated(device);
        });
    }

    public void onDeviceDisconnected(BluetoothDevice device) {
        deselectDevice(device);
    }

    public void onAdapterOff() {
        // Adapter-off ends any scan, and listeners also learn that no printer is selected.
        scanning = false;
        post(listener -> {
            listener.onAdapterOff();
            listener.onBluetoothTurnedOff();
            listener.onDeviceChanged(null);
        });
    }

    public void onAdapterTurningOff() {
        post(BluetoothCallbackAdapter::onAdapterTurningOff);
    }

    public void onAdapterOn() {
        post(BluetoothCallbackAdapter::onAdapterOn);
    }

    public void onAdapterTurningOn() {
        post(BluetoothCallbackAdapter::onAdapterTurningOn);
    }

    public void onDiscoveryStarted() {
        post(BluetoothCallbackAdapter::onDiscoveryStarted);
    }

    public void onDiscoveryFinished() {
        scanning = false;
        post(BluetoothCallbackAdapter::onDiscoveryFinished);
    }

    public void onDeviceFound(BluetoothDevice device) {
        if (listed(device)) {
            post(listener -> {
                listener.onDeviceFound(device);
                // A found device is also reported as a device to list, so one listener method can
                // build the whole list.
                listener.onDeviceBonded(device);
            });
        }
    }

    public void onBondNone(BluetoothDevice device) {
        post(listener -> {
            listener.onBondNone(device);
            listener.onDeviceUpdated(device);
        });
    }

    public void onBonding(BluetoothDevice device) {
        post(listener -> listener.onBonding(device));
    }

    public void onBonded(BluetoothDevice device) {
        post(listener -> {
            listener.onBonded(device);
            // The bond callback always fires, but the device is only added to the list if it
            // passes the name filter.
            if (listed(device)) {
                listener.onDeviceBonded(device);
            }
            listener.onDeviceUpdated(device);
        });
    }
}
