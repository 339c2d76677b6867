package bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth and printer events, each with an empty default so a listener overrides only what it
 * uses. The receiver feeds the adapter, bond and discovery events; BluetoothNotifier turns them,
 * and the printer's selection, into the screen-level events below.
 */
public interface BluetoothCallbackAdapter {

    default void onAdapterOff() {
    }

    default void onAdapterTurningOff() {
    }

    default void onAdapterOn() {
    }

    default void onAdapterTurningOn() {
    }

    default void onDiscoveryStarted() {
    }

    default void onDiscoveryFinished() {
    }

    default void onDeviceFound(BluetoothDevice device) {
    }

    default void onBondNone(BluetoothDevice device) {
    }

    default void onBonding(BluetoothDevice device) {
    }

    default void onBonded(BluetoothDevice device) {
    }

    /** The printer link to this device went away (ACL disconnected). */
    default void deselectDevice(BluetoothDevice device) {
    }

    /** The selected printer changed; null when none is selected. */
    default void onDeviceChanged(BluetoothDevice device) {
    }

    default void onBluetoothNotEnabled() {
    }

    default void onPairTimeout(BluetoothDevice device) {
    }

    default void onConnectTimeout() {
    }

    default void onBluetoothTurnedOff() {
    }

    default void onPrinterOff() {
    }

    default void onPrinterOn(BluetoothDevice device) {
    }

    /** The printer is connected and can print. */
    default void onDeviceReady(BluetoothDevice device) {
    }

    /** A printer to list with its bond state: bonded ones when a scan starts, then each found. */
    default void onDeviceBonded(BluetoothDevice device) {
    }

    /** Something about a listed device changed (bond state, selection). */
    default void onDeviceUpdated(BluetoothDevice device) {
    }

    default void onAclConnected(BluetoothDevice device) {
    }

    default void onAclDisconnected(BluetoothDevice device) {
    }
}
