package sdk

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import bluetooth.BluetoothNotifier
import com.melbebex.connect.bluetooth.BluetoothPrinterConnection
import com.melbebex.www.jcprintersdk.JCAPI

/**
 * The app's one handle on the label printer: the Bluetooth side (BluetoothPrinterConnection and
 * its notifier) and the printer connection of JCAPI. Screens reach it as PrinterSdk.instance,
 * PrinterSdk.getInstance() or PrinterSdk.holder; init must run first (AssetApplication).
 */
class PrinterSdk private constructor() {

    interface ConnectCallback {
        fun onConnectResult(success: Boolean)
    }

    /** What is known of the connected printer: its name, which starts with its model. */
    class DeviceInfo(val model: String)

    /** The link to the connected printer. */
    inner class Connection {
        fun device(): BluetoothDevice? = connection.getConnectedDevice()
    }

    /** The connected printer, as the print screens and PrintManager ask about it. */
    inner class Printer {
        fun isReady(): Boolean = isConnected()
        fun isConnected(): Boolean = this@PrinterSdk.isConnected()
        fun connection(): Connection = Connection()
        fun machineId(): String = JCAPI.getInstance().deviceSn.sn ?: ""
        fun serialNumber(): String = getDeviceName()
        fun connectedModel(): String = getDeviceName()
        fun bluetooth(): BluetoothNotifier = bluetoothNotifier
        fun stopScan() = bluetoothNotifier.stopScan()
        fun connect(device: BluetoothDevice, callback: ConnectCallback) = connectBluetooth(device, callback)
    }

    private lateinit var connection: BluetoothPrinterConnection
    private val main = Handler(Looper.getMainLooper())

    val bluetoothNotifier: BluetoothNotifier
        get() = connection.getNotifier()

    fun init(app: Application) {
        if (!::connection.isInitialized) {
            connection = BluetoothPrinterConnection.create2(app)
        }
    }

    fun printer(): Printer = Printer()

    fun current(): Printer = Printer()

    fun isConnected(): Boolean = JCAPI.getInstance().isConnection()

    /** The connected printer's Bluetooth name, "" when none. */
    fun getDeviceName(): String = if (isConnected()) JCAPI.getInstance().deviceName ?: "" else ""

    fun getConnectedPrinterName(): String = getDeviceName()

    fun getPrinterName(): String = getDeviceName()

    fun disconnectPrinter() {
        connection.disconnect()
    }

    /**
     * Connects on a background thread (the handshake blocks) and answers on the main thread.
     */
    fun connectBluetooth(device: BluetoothDevice, callback: ConnectCallback) {
        Thread({
            val success = try {
                connection.connect(device)
            } catch (e: Exception) {
                false
            }
            main.post { callback.onConnectResult(success) }
        }, "printer-connect").start()
    }

    companion object {
        @get:JvmName("instance")
        val instance: PrinterSdk by lazy { PrinterSdk() }

        val holder: PrinterSdk
            get() = instance

        fun getInstance(): PrinterSdk = instance

        fun getDeviceInfo(): DeviceInfo = DeviceInfo(instance.getDeviceName())
    }
}
