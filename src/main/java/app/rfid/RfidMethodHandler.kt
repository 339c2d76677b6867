/*
 * Routes RFID commands from a Flutter method channel to one shared reader object, choosing the
 * command by the call's "methodName" argument rather than the channel method name. init_rfid must
 * run first. On recognised hardware it creates a UART reader; otherwise it creates a Bluetooth
 * reader that scans and connects. Every other command dereferences that stored reader. Results go
 * back through MethodChannelManager.replyResult, while connection events are pushed separately
 * through NotifyChannel.
 */
package app.rfid

import android.content.Context
import app.device.DeviceChecker
import app.flutter.MethodChannelManager
import app.flutter.NotifyChannel
import com.blankj.utilcode.util.LogUtils
import com.rscja.deviceapi.RFIDWithUHFBLE
import com.rscja.deviceapi.RFIDWithUHFUART
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RfidMethodHandler {
    /**
     * Shared by all calls for the life of the process and null until init_rfid runs, so the !!
     * accesses below throw a NullPointerException if another command arrives first.
     */
    private var device: RfidReaderBase? = null

    private const val METHOD_SEND_RFID_DATA = "send_rfid_data"

    private const val METHOD_INIT_RFID = "init_rfid"
    private const val METHOD_SWITCH_POWER = "switchPower"
    private const val METHOD_GET_POWER = "getPower"
    private const val METHOD_LOOP_INVENTORY = "loopInventory"
    private const val METHOD_STOP_LOOP_INVENTORY = "stoploopInventory"
    private const val METHOD_SINGLE_READ = "singleRead"
    private const val METHOD_START_LOCATION = "start_location"
    private const val METHOD_IS_LOOP_INVENTORY_RUNNING = "isLoopInventoryRunning"
    private const val METHOD_DISCONNECT = "disconnect"
    private const val METHOD_IS_WORKING = "isWorking"
    private const val METHOD_IS_CONNECTING = "isConnecting"
    private const val METHOD_STOP_LOCATION = "stop_location"

    private fun connectDevice(address: String) {
        // An empty scan result is ignored. Both connect callbacks ignore the int they receive and
        // send the same one-entry map with link_to_inventory set to "1". The cast assumes
        // init_rfid took the Bluetooth branch.
        if (address.isNotEmpty()) {
            ((device as BluetoothRfidReader).connect2(address, { i: Int ->
                val hashMap: LinkedHashMap<String?, String?> = LinkedHashMap()
                hashMap["link_to_inventory"] = "1"
                NotifyChannel.send(hashMap)
            }) { i: Int ->
                val hashMap: LinkedHashMap<String?, String?> = LinkedHashMap()
                hashMap["link_to_inventory"] = "1"
                NotifyChannel.send(hashMap)
            })
        }
    }

    fun handleMethodCall(methodCall: MethodCall, flutterEngine: FlutterEngine, context: Context) {
        // Dispatch keys on this argument; a name that matches none of the constants falls through
        // without a reply.
        val methodName: String? = methodCall.argument<String>("methodName")
        if (methodName == METHOD_INIT_RFID) {
            if (DeviceChecker.isKnownDevice()) {
                // UART setup runs on an IO coroutine and answers true once init returns, or false
                // if it throws; an existing reader is reused and initialised again.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        if (device == null) {
                            device = UhfUartDevice()
                        }
                        device!!.init(flutterEngine, RFIDWithUHFUART.getInstance(), context)
                        MethodChannelManager.replyResult(true)
                    } catch (e: Exception) {
                        LogUtils.i("")
                        MethodChannelManager.replyResult(false)
                    }
                }
            } else {
                // A fresh Bluetooth reader is made when none exists or the stored one reports
                // connected; a stored reader that is not connected is reused. This branch sends no
                // reply itself and hands each address the scan yields to connectDevice.
                if (device == null || device!!.isConnected()) {
                    device = BluetoothRfidReader()
                }
                device!!.init(flutterEngine, RFIDWithUHFBLE.getInstance(), context)
                val rfidReader = device as BluetoothRfidReader
                val appContext = context.applicationContext
                rfidReader.startScan(appContext) { str ->
                    connectDevice(str)
                }
            }
        } else if (methodName == METHOD_SEND_RFID_DATA) {
            // Any exception here, including a missing device or a missing data or power argument,
            // becomes isSuccess false instead of propagating.
            val writeResult: LinkedHashMap<String?, Any?> = LinkedHashMap()
            try {
                val rfidReader2 = device!!
                val writeEPC: Boolean = rfidReader2.writeEpc(
                    methodCall.argument<String>("data")!!,
                    methodCall.argument<Number>("power")!!.toInt()
                )
                writeResult["isSuccess"] = writeEPC
                MethodChannelManager.replyResult(writeResult)
            } catch (e: Exception) {
                writeResult["isSuccess"] = false
                MethodChannelManager.replyResult(writeResult)
            }
        } else if (methodName == METHOD_SWITCH_POWER) {
            // Power arrives as a Number because a Dart integer may decode as Integer or Long;
            // toInt() accepts either.
            val success: Boolean =
                device!!.setPower(methodCall.argument<Number>("power")!!.toInt())
            LogUtils.i("setPower $success")
            MethodChannelManager.replyResult(success)
        } else if (methodName == METHOD_GET_POWER) {
            val power: Int = device!!.getPower()
            LogUtils.i("getPower $power")
            MethodChannelManager.replyResult(power)
        } else if (methodName == METHOD_LOOP_INVENTORY) {
            // Starting inventory, like starting location below, replies with nothing here;
            // stoploopInventory and isLoopInventoryRunning report the state afterwards.
            device!!.startInventory()
        } else if (methodName == METHOD_STOP_LOOP_INVENTORY) {
            MethodChannelManager
                .replyResult(device!!.stopInventory())
        } else if (methodName == METHOD_SINGLE_READ) {
            MethodChannelManager.replyResult(device!!.readSingleTag())
        } else if (methodName == METHOD_IS_LOOP_INVENTORY_RUNNING) {
            MethodChannelManager
                .replyResult(device!!.isReaderWorking())
        } else if (methodName == METHOD_START_LOCATION) {
            device!!.startLocation(methodCall.argument<String>("epc")!!, context)
        } else if (methodName == METHOD_DISCONNECT) {
            (device as BluetoothRfidReader).disconnect2()
        } else if (methodName == METHOD_IS_WORKING) {
            // isWorking, isConnecting and disconnect cast the reader to BluetoothRfidReader, so
            // they only work after the Bluetooth branch of init_rfid; with a UART reader the cast
            // throws.
            MethodChannelManager
                .replyResult((device as BluetoothRfidReader).isActive())
        } else if (methodName == METHOD_IS_CONNECTING) {
            MethodChannelManager
                .replyResult((device as BluetoothRfidReader).isBleConnected())
        } else if (methodName == METHOD_STOP_LOCATION) {
            MethodChannelManager.replyResult(device!!.stopLocation())
        }
    }
}
