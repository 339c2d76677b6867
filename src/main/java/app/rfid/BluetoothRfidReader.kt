/*
 * Drives a Bluetooth LE UHF reader on top of the shared reader base. startScan reports the address
 * of the first nearby device whose name contains "R6". connect2 links to that address and answers
 * the pending Flutter call through MethodChannelManager with true or false; after a successful
 * link it forwards the reader's hardware key presses to the caller's lambdas. Every method casts
 * readerNullable to RFIDWithUHFBLE, so init must have received an instance of that type, or the
 * cast fails.
 */
package app.rfid

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import app.device.SoundPlayer
import app.flutter.MethodChannelManager
import com.blankj.utilcode.util.LogUtils
import com.rscja.deviceapi.RFIDWithUHFBLE
import com.rscja.deviceapi.interfaces.ConnectionStatus
import com.rscja.deviceapi.interfaces.KeyEventCallback

open class BluetoothRfidReader : RfidReaderBase() {

    private var connected: Boolean = false


    /**
     * Holds the address of the last matching device that startScan found.
     */
    private var deviceAddress: String? = null

    // 开启查找设备
    fun startScan(context: Context, onScanResult: (String) -> Unit) {

        //  蓝牙不可用
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, "不支持低功耗蓝牙", Toast.LENGTH_SHORT).show()
            return
        }
        (readerNullable as RFIDWithUHFBLE).startScanBTDevices { bluetoothDevice, _, _ ->
            LogUtils.i("R6 蓝牙搜索${bluetoothDevice.name}")
            // Devices that advertise no name report null, so the null check must come before
            // contains. The scan stops on the first match, so each scan reports at most one
            // address.
            if (bluetoothDevice.name != null && bluetoothDevice.name.contains("R6")) {
                LogUtils.i("R6 停止扫描")
                (readerNullable as RFIDWithUHFBLE).stopScanBTDevices()
                deviceAddress = bluetoothDevice.address
                // deviceAddress was assigned on the line above, so the !! cannot fail here.
                onScanResult.invoke(deviceAddress!!)
            }
        }
    }

    override fun isConnected(): Boolean {
        return connected
    }

    fun connect2(address: String, onKeyDown: (Int) -> Unit, onKeyUp: (Int) -> Unit) {

        // If the reader is already working, no new connection is made and the call is answered
        // with true at once.
        if (!(readerNullable as RFIDWithUHFBLE).isWorking) {
            // Captured by the status callback so the flag persists across its calls; either a
            // CONNECTED or a first DISCONNECTED status sets it.
            var answered = false
            (readerNullable as RFIDWithUHFBLE).connect(address) { status, _ ->
                if (status == ConnectionStatus.CONNECTED) {
                    answered = true
                    LogUtils.i("R6 蓝牙连接成功")
                    SoundPlayer.playAtSystemVolume(appContext)
                    MethodChannelManager.replyResult(true)
                    (readerNullable as RFIDWithUHFBLE).setKeyEventCallback(object : KeyEventCallback {
                        override fun onKeyDown(keycode: Int) {
                            onKeyDown.invoke(keycode)
                        }

                        override fun onKeyUp(keycode: Int) {
                            onKeyUp.invoke(keycode)
                        }
                    })
                } else if (status == ConnectionStatus.DISCONNECTED && !answered) {
                    // A failed link answers the pending init; a later disconnect does not.
                    answered = true
                    MethodChannelManager.replyResult(false)
                }
            }
        } else {
            MethodChannelManager.replyResult(true)
        }
    }

    //  断开蓝牙
    fun disconnect2() {
        (readerNullable as RFIDWithUHFBLE).disconnect()
        // Replies true right after asking for the disconnect, without waiting for a status change.
        MethodChannelManager.replyResult(true)
    }

    fun isActive(): Boolean {
        // Reports whether the reader is working; isBleConnected instead compares the link status
        // with CONNECTED.
        return (readerNullable as RFIDWithUHFBLE).isWorking
    }

    fun isBleConnected(): Boolean {
        return ((readerNullable as RFIDWithUHFBLE).connectStatus == ConnectionStatus.CONNECTED)
    }
}
