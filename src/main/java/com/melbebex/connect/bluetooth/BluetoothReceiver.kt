/*
 * Turns system Bluetooth broadcasts into calls on a single BluetoothCallbackAdapter. The listener
 * is held in the companion object, so every receiver instance reports to whichever listener was
 * set last. Broadcasts that arrive before setListener are dropped by the null-safe calls.
 * onReceive reads the device extra once and then dispatches on the action.
 */
package com.melbebex.connect.bluetooth

import bluetooth.BluetoothCallbackAdapter
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BluetoothReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Shared by all receiver instances. Each setListener call overwrites the previous
         * listener.
         */
        private var listener: BluetoothCallbackAdapter? = null

        fun setListener(listener: BluetoothCallbackAdapter) {
            this.listener = listener
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            // Intents that have no action are ignored.
            val action = intent.action ?: return
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            when (action) {
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    if (device != null) {
                        // The bond state is read from the device at the time the broadcast is
                        // handled, not from the intent's extras.
                        when (device.bondState) {
                            BluetoothDevice.BOND_NONE -> listener?.onBondNone(device)
                            BluetoothDevice.BOND_BONDING -> listener?.onBonding(device)
                            BluetoothDevice.BOND_BONDED -> listener?.onBonded(device)
                        }
                    }
                }
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // If the state extra is missing it defaults to 0, which none of the four
                    // branches handles, so nothing is called.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        BluetoothAdapter.STATE_OFF -> listener?.onAdapterOff()
                        BluetoothAdapter.STATE_TURNING_OFF -> listener?.onAdapterTurningOff()
                        BluetoothAdapter.STATE_ON -> listener?.onAdapterOn()
                        BluetoothAdapter.STATE_TURNING_ON -> listener?.onAdapterTurningOn()
                    }
                }
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    listener?.onDiscoveryStarted()
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    listener?.onDiscoveryFinished()
                }
                BluetoothDevice.ACTION_FOUND -> {
                    if (device != null) {
                        listener?.onDeviceFound(device)
                    }
                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    // A null device is passed through. BluetoothPrinterConnection.deselectDevice
                    // then keeps the current selection, because a null address never equals a
                    // selected address.
                    listener?.deselectDevice(device)
                }
            }

        }
    }
}
