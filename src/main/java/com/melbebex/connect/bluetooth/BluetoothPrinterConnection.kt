/*
 * Tracks the single Bluetooth device the app treats as its connected printer and forwards
 * Bluetooth events to a BluetoothNotifier. Construction registers a BluetoothReceiver for
 * adapter-state, bond, discovery and disconnect broadcasts and makes this object the receiver's
 * shared listener, so events flow from the receiver to these callbacks and on to the notifier.
 * connect opens the printer link through JCAPI and then records the device, while adapter-state
 * changes and disconnects clear it. connectedDevice is the shared state that isConnected,
 * getConnectedAddress and getDeviceNameOrDefault read.
 */
package com.melbebex.connect.bluetooth

import bluetooth.BluetoothCallbackAdapter
import bluetooth.BluetoothController
import bluetooth.BluetoothNotifier
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import com.melbebex.www.jcprintersdk.JCAPI
import com.melbebex.www.jcprintersdk.bean.BluetoothPrinter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BluetoothPrinterConnection private constructor(private var app: Application) :
    BluetoothController, BluetoothCallbackAdapter {
    private var adapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var receiver: BluetoothReceiver = BluetoothReceiver()
    private var notifier: BluetoothNotifier = BluetoothNotifier(this, app)
    /**
     * The current selection; null means no printer is treated as connected.
     */
    private var connectedDevice: BluetoothDevice? = null
    /**
     * Empty until loadHardwareVersion runs after a successful connect.
     */
    public var hardwareVersion: String = ""

    /**
     * Every instance registers its own receiver on the application context and replaces the static
     * listener, so the newest instance receives all broadcasts.
     */
    init {
        BluetoothReceiver.setListener(this)
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction("broadcast_bluetooth_connected")
        }
        // From API 33 on, a receiver registered at runtime must declare whether it is exported, so
        // the flag-taking overload is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            app.registerReceiver(receiver, filter)
        }
    }

    override fun selectDevice(device: BluetoothDevice) {
        // Selecting the already-selected address does nothing, so the notifier is not told twice
        // about the same device.
        if (connectedDevice?.address == device.address) {
            return
        }

        this.connectedDevice = device
        notifier.selectDevice(device)
    }

    override fun deselectDevice(device: BluetoothDevice?) {
        if (connectedDevice != null) {
            // The selection is cleared only when the addresses match. For example, if AA is
            // selected and an event arrives for BB or with a null device, AA stays selected and no
            // notification is sent.
            connectedDevice =
                if (device?.address == connectedDevice?.address) null else connectedDevice
            if (connectedDevice == null) {
                notifier.deselectDevice(device)
            }
        }
    }

    /**
     * Each adapter-state callback below drops the selection before forwarding, because no link
     * survives the adapter changing state.
     */
    override fun onAdapterTurningOff() {
        this.connectedDevice = null
        notifier.onAdapterTurningOff()

    }

    override fun onAdapterOn() {
        this.connectedDevice = null
        notifier.onAdapterOn()
    }

    override fun onDeviceDisconnected(device: BluetoothDevice?) {
        this.connectedDevice = null
        notifier.onDeviceDisconnected(device)

    }

    override fun onDeviceFound(device: BluetoothDevice) {
        notifier.onDeviceFound(device)
    }

    override fun onAdapterOff() {
        this.connectedDevice = null
        notifier.onAdapterOff()

    }

    override fun onAdapterTurningOn() {
        this.connectedDevice = null
        notifier.onAdapterTurningOn()
    }

    override fun onDiscoveryFinished() {
        notifier.onDiscoveryFinished()

    }

    override fun getDeviceNameOrDefault(default: String): String {
        return getConnectedDevice()?.name ?: default
    }

    override fun onBondNone(device: BluetoothDevice) {
        notifier.onBondNone(device)
    }

    override fun onBonding(device: BluetoothDevice) {
        notifier.onBonding(device)
    }

    override fun onBonded(device: BluetoothDevice) {
        notifier.onBonded(device)
    }

    override fun onDiscoveryStarted() {
        notifier.onDiscoveryStarted()
    }

    override fun restartDiscovery(): Boolean {
        // A running scan is cancelled first so that startDiscovery begins a fresh scan. The result
        // is startDiscovery's own, or false when the device has no adapter.
        adapter?.run {
            if (isDiscovering) {
                adapter?.cancelDiscovery()
            }
        }
        return adapter?.startDiscovery() ?: false
    }

    override fun cancelDiscovery(): Boolean {
        return adapter?.cancelDiscovery() ?: false
    }

    fun disconnect() {
        // With nothing selected, the SDK connection is not closed.
        if (connectedDevice == null) return

        JCAPI.getInstance().close()
        // Goes through onDeviceDisconnected so that clearing the selection and notifying follow
        // the same path as a broadcast-driven disconnect.
        onDeviceDisconnected(connectedDevice)
    }

    fun connect(bluetooth: BluetoothDevice): Boolean {
        var jcPrinter = BluetoothPrinter(bluetooth.name, bluetooth.address, 0)
        var connect = JCAPI.getInstance().connectBluetoothPrinter(jcPrinter);
        if (connect) {
            // The selection is posted to the main thread and runs later. Right after this returns
            // true, isConnected can still be false, while the hardware version has already been
            // read on the calling thread.
            GlobalScope.launch(Dispatchers.Main) {
                selectDevice(bluetooth)
            }
            loadHardwareVersion()
        }
        return connect
    }

    override fun disableAdapter(): Boolean {
        return adapter?.disable() ?: false
    }

    fun getNotifier(): BluetoothNotifier {
        return this.notifier
    }

    override fun getConnectedDevice(): BluetoothDevice? {
        return this.connectedDevice
    }

    override fun getConnectedAddress(): String {
        // This fixed string is returned when no device is selected.
        return getConnectedDevice()?.address ?: "00:00:00:00"
    }

    override fun isConnected(): Boolean {
        return getConnectedDevice() != null
    }

    override fun isDiscovering(): Boolean {
        return adapter?.isDiscovering ?: false
    }

    override fun isEnabled(): Boolean {
        return adapter?.isEnabled  ?: false
    }
    public fun loadHardwareVersion(){
        this.hardwareVersion = JCAPI.getInstance().hardWareVersion.version
    }

    companion object {
        /**
         * Each call builds a new instance, which registers another receiver and takes over the
         * static listener.
         */
        fun create2(context: Application): BluetoothPrinterConnection {
            val instance = BluetoothPrinterConnection(context)
            return instance
        }
    }

}
