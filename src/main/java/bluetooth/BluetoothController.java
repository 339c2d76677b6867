package bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * The Bluetooth side of the printer connection, as BluetoothNotifier uses it: the adapter
 * (discovery, on/off) and the one device selected as the connected printer.
 */
public interface BluetoothController {

    void selectDevice(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    boolean restartDiscovery();

    boolean cancelDiscovery();

    boolean disableAdapter();

    BluetoothDevice getConnectedDevice();

    String getConnectedAddress();

    boolean isConnected();

    boolean isDiscovering();

    boolean isEnabled();

    String getDeviceNameOrDefault(String defaultName);
}
