/*
 * Asks for the Bluetooth permissions that fit the Android version, then scans for printers whose
 * names pass a model filter, lists them, and connects to the one the user taps. The permission
 * flow must end in setupViews, either at once from initViews or later from onPermissionsGranted.
 * setupViews builds the shared list adapter, registers the SDK listener and a system broadcast
 * receiver, and starts a scan. SDK callbacks and system broadcasts then refresh that same adapter.
 * A successful connection stores the device's address and name in preferences and returns the name
 * to the caller with RESULT_OK.
 */
package com.ixlebex.fixed_assets.activity

import sdk.PrinterSdk
import bluetooth.BluetoothCallbackAdapter
import filter.ModelFilter
import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.ixlebex.fixed_assets.R
import label.adapter.DeviceListAdapter
import app.ui.BaseActivity
import app.ui.setThrottledClick
import app.ui.setThrottledClickWithInterval
import analytics.AnalyticsEvents
import app.databinding.ActivityBluetoothBinding
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import app.device.AnalyticsTracker
import app.device.PrefsHelper

class BluetoothActivity : BaseActivity<ActivityBluetoothBinding>(), EasyPermissions.PermissionCallbacks {

    /**
     * Taken once from the SDK singleton when the activity is built. It is used for scanning,
     * listener registration, the device filter and Bluetooth state checks.
     */
    private val connectionManager = PrinterSdk.getInstance().bluetoothNotifier
    /**
     * Created only in setupViews. deviceListener, the receiver and the Bluetooth-off branch of
     * startDiscovery all use it, so none of them may run before setupViews.
     */
    private lateinit var adapter: DeviceListAdapter
    /**
     * Assigned only at the end of setupViews, so onDestroy checks isInitialized before
     * unregistering it.
     */
    private lateinit var monitorReceiver: BluetoothMonitorReceiver

    // 自定义过滤器过滤设备名称条件
    private class PrinterNameFilter : ModelFilter {
        /**
         * A name must be longer than three characters and contain one of the listed model codes.
         * For example, "B50-1234" passes, "B50" fails on length alone, and "X1-Pro" fails because
         * it holds no listed code.
         */
        override fun accept(device: String): Boolean = device.length > 3  &&
                    (device.contains("B50") || device.contains("T6") ||
                            device.contains("B32") || device.contains("T7") ||
                            device.contains("M2") || device.contains("M3")
                    )
    }

    /**
     * Records a view event, then picks the permission pair by API level: BLUETOOTH_CONNECT plus
     * BLUETOOTH_SCAN from Android 12 (S) on, and coarse plus fine location before that. If both
     * are held it goes straight to setupViews. Otherwise it explains the need first; cancelling
     * closes the screen.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        // 埋点
        AnalyticsTracker.trackEvent(
            AnalyticsEvents.view102.eventName,
            AnalyticsEvents.view102.viewName,
            AnalyticsEvents.view102.properties
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
                )
            ) {
                setupViews()
            } else {
                // Confirming sends request code 1212. The result comes back through
                // onRequestPermissionsResult and EasyPermissions to onPermissionsGranted or
                // onPermissionsDenied.
                val dialog = AlertDialog.Builder(this).setPositiveButton(
                    "确认"
                ) { _: DialogInterface?, _: Int ->
                    EasyPermissions.requestPermissions(
                        this,
                        "蓝牙连接打印机设备，需要附近设备权限，并不会收集您的任何位置信息，拒绝后将无法使用该功能。",
                        1212, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
                    )
                }.setNegativeButton(
                    "取消"
                ) { _: DialogInterface?, _: Int -> finish() }.setMessage(
                    "便于您使用该功能搜索连接蓝牙打印机，请您授权附近设备权限，并不会收集您的任何位置信息，拒绝后将无法使用该功能"
                ).setTitle("蓝牙权限说明")
                dialog.show()
            }

        } else {
            if (EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                setupViews()
            } else {
                val dialog = AlertDialog.Builder(this).setPositiveButton(
                    "确认"
                ) { _: DialogInterface?, _: Int ->
                    EasyPermissions.requestPermissions(
                        this,
                        "蓝牙连接打印机设备，需要获取设备位置信息，拒绝后将无法使用该功能。",
                        1212, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                    )
                }.setNegativeButton(
                    "取消"
                ) { _: DialogInterface?, _: Int -> finish() }.setMessage(
                    "基于Google Android权限策略，蓝牙连接外部设备需要获取蓝牙定位权限，示例应用并不会收集您的任何位置信息"
                ).setTitle("蓝牙权限说明")
                dialog.show()

            }
        }
    }


    /**
     * Sends the user to the app settings screen only when a denied permission belongs to the pair
     * this API level needs. The request code is not checked.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (perms.contains(Manifest.permission.BLUETOOTH_SCAN) || perms.contains(
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            ) {
                val permissionDialog = AppSettingsDialog.Builder(this)
                    .setTitle("温馨提示").setPositiveButton("确认")
                    .setNegativeButton("取消").setRationale(
                        ("获取连接附近设备权限已被拒绝，无法正常使用蓝牙连接" +
                                "功能，请点击“确定”去开启连接附近设备权限。")
                    ).build()
                permissionDialog.show()
                return
            }
        } else {
            if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION) || perms.contains(
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                val permissionDialog = AppSettingsDialog.Builder(this)
                    .setTitle("温馨提示").setPositiveButton("确认")
                    .setNegativeButton("取消").setRationale(
                        (("获取设备位置信息权限已被拒绝，无法正常使用蓝" +
                                "牙连接功能，请点击“确定”去开启设备位置信息权限。"))
                    ).build()
                permissionDialog.show()
            }
            return
        }
    }

    /**
     * registerCallbacks calls this with isSearch false, so it only checks Bluetooth state and
     * permissions without scanning. The discovery button passes true, which starts a scan and
     * shows a toast if startScan returns false. Missing permissions are requested again with code
     * 1212.
     */
    private fun startDiscovery(isSearch: Boolean = false) {
        if (connectionManager.isBluetoothEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (EasyPermissions.hasPermissions(
                        this,
                        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
                    )
                ) {
                    if (isSearch) {
                        if (!connectionManager.startScan()) {
                            showToast("检查链接附近设备权限是否开启")
                        }
                    }
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        "蓝牙连接打印机设备，需要获取链接附近设备权限，拒绝后将无法使用该功能。",
                        1212, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
                    )
                }
            } else {
                if (EasyPermissions.hasPermissions(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    if (isSearch) {
                        if (!connectionManager.startScan()) {
                            showToast("检查定位是否开启")
                        }
                    }
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        "蓝牙连接打印机设备，需要获取设备位置信息，拒绝后将无法使用该功能。",
                        1212, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                    )
                }
                return
            }

        } else {
            // Bluetooth is off, so any progress shown is hidden, the stored device name is
            // overwritten with an empty string, and the list is redrawn.
            viewBinding.progressBar.visibility = View.GONE
            saveDeviceName("")
            adapter.notifyDataSetChanged()
            Toast.makeText(this, "请检查手机蓝牙是否打开", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The cleanup runs only while the permission pair is still held, because the listener and
     * receiver are registered only in setupViews, which needs those permissions.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
                )
            ) {
                connectionManager.stopScan()
                connectionManager.removeListener(deviceListener)
                // 权限可能在页面初始化之后才授予，此时接收器尚未注册
                if (::monitorReceiver.isInitialized) {
                    unregisterReceiver(monitorReceiver)
                }
            }
        } else {
            if (EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                connectionManager.stopScan()
                connectionManager.removeListener(deviceListener)
                if (::monitorReceiver.isInitialized) {
                    unregisterReceiver(monitorReceiver)
                }
            }
        }

    }

    /**
     * Forwards the raw result so EasyPermissions can split it and call onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * EasyPermissions passes only the permissions that were granted. setupViews runs only when
     * both permissions of the pair are in that list. If only one was granted, the settings dialog
     * is shown.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (perms.contains(Manifest.permission.BLUETOOTH_SCAN) && perms.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                setupViews()
            } else {
                val permissionDialog = AppSettingsDialog.Builder(this)
                    .setTitle("温馨提示").setPositiveButton("确认").setNegativeButton("取消")
                    .setRationale(
                        ("获取连接附近设备权限已被拒绝，无法正常使用蓝牙连接功能，" +
                                ("请点击“确定”去开启连接附近设备权限。"))
                    ).build()
                permissionDialog.show()
            }

        } else {
            if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION) && perms.contains(
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                setupViews()
            } else {
                val permissionDialog = AppSettingsDialog.Builder(this)
                    .setTitle("温馨提示").setPositiveButton("确认")
                    .setNegativeButton("取消").setRationale(
                        (("获取设备位置信息权限已被拒绝，无法正常使用蓝" +
                                "牙连接功能，请点击“确定”去开启设备位置信息权限。"))
                    ).build()
                permissionDialog.show()
            }
            return
        }
    }

    override fun createViewBinding(): ActivityBluetoothBinding {
        return ActivityBluetoothBinding.inflate(layoutInflater)
    }

    /**
     * Reads the same "device_name" key that saveDeviceName writes. connectDevice reads the name
     * back from here to fill the result intent.
     */
    private fun loadDeviceName(): String {
        return PrefsHelper.getString("device_name")
    }

    private fun saveDeviceName(deviceName: String) {
        PrefsHelper.putString("device_name", deviceName)
    }


    /**
     * SDK callbacks for this screen. Bond, pairing-timeout and device changes redraw the whole
     * list so each row's state is current. Discovery start and finish swap the progress bar and
     * the scan button, so the button is hidden while a scan runs. The other overrides only call
     * the default.
     */
    private val deviceListener = object : BluetoothCallbackAdapter {

        override fun onDeviceChanged(device: BluetoothDevice?) {
            super.onDeviceChanged(device)
            adapter.notifyDataSetChanged()
        }

        override fun onBluetoothNotEnabled() {
            super.onBluetoothNotEnabled()

        }

        override fun onPairTimeout(device: BluetoothDevice) {
            super.onPairTimeout(device)
            adapter.notifyDataSetChanged()
        }

        override fun onConnectTimeout() {
            super.onConnectTimeout()
        }

        override fun onDiscoveryFinished() {
            super.onDiscoveryFinished()
            // 扫描结束
            viewBinding.progressBar.visibility = View.GONE
            viewBinding.btnDiscovery.visibility = View.VISIBLE
        }

        // Each reported device is handed to the adapter, which decides how to store it.
        override fun onDeviceFound(device: BluetoothDevice) {
            super.onDeviceFound(device)
            Log.e("onDeviceFound", "onDeviceFound: ${device.name}")
            // 找到设备
            adapter.addDevice(device)
        }


        override fun onBondNone(device: BluetoothDevice) {
            super.onBondNone(device)
            adapter.notifyDataSetChanged()
        }

        override fun onBonded(device: BluetoothDevice?) {
            super.onBonded(device)
            adapter.notifyDataSetChanged()
        }

        override fun onBluetoothTurnedOff() {
            super.onBluetoothTurnedOff()

        }

        override fun onPrinterOff() {
            super.onPrinterOff()
        }

        override fun onPrinterOn(device: BluetoothDevice?) {
            super.onPrinterOn(device)
        }

        override fun onDeviceReady(device: BluetoothDevice) {
            super.onDeviceReady(device)

        }

        override fun onDiscoveryStarted() {
            super.onDiscoveryStarted()
            // 扫描中
            viewBinding.progressBar.visibility = View.VISIBLE
            viewBinding.btnDiscovery.visibility = View.GONE
        }


    }

    /**
     * The adapter has to exist before registerCallbacks and setupRecyclerView, since both the
     * listener and the list use it. The receiver is registered last, so monitorReceiver stays
     * uninitialized until every earlier step has run.
     */
    private fun setupViews() {
        adapter = DeviceListAdapter(this, onItemClick = { isLabelDevice, device ->
            if (isLabelDevice) {
                // A tap on an entry flagged as a label device disconnects the current printer
                // instead of starting a new connection.
                PrinterSdk.getInstance().disconnectPrinter()
            } else {
                // Unpaired, pairing and already-paired devices all take the same path: show the
                // loading view and call connectDevice.
                if (device.bondState == BluetoothDevice.BOND_NONE || device.bondState == BluetoothDevice.BOND_BONDING) {
                    showLoading("连接中...")
                    connectDevice(device)
                } else {
                    // 已配对设备，直接尝试连接
                    showLoading("连接中...")
                    connectDevice(device)
                }
            }
        })
        // 注册回调
        registerCallbacks()
        // 设备列表
        setupRecyclerView()
        // 扫描设备
        viewBinding.btnDiscovery.setThrottledClickWithInterval(800) {
            //开启扫描
            startDiscovery(true)
        }
        // Leaving by the back control returns RESULT_CANCELED, so the caller receives no device
        // name.
        viewBinding.backTextView.setThrottledClick {
            finish()
            setResult(RESULT_CANCELED)
        }
        // 已连接的设备加入列表
        if (PrinterSdk.getInstance().isConnected()) {
            // A printer that is already connected is added to the list so it shows even if the
            // scan never reports it.
            val device = PrinterSdk.getInstance().bluetoothNotifier.getConnectedDevice()
            device?.let {
                LogUtils.i("连接中的设备${device.name}")
                adapter.addDevice(device)
            }
        }

        // Starts an automatic scan at setup. Unlike the button path, a failed start shows no toast
        // here.
        if (connectionManager.isBluetoothEnabled()) {
            connectionManager.startScan()
        }
        // Listens for adapter on/off, bond-state and ACL connect/disconnect broadcasts. Only the
        // first two are handled in onReceive.
        monitorReceiver = BluetoothMonitorReceiver()
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        registerReceiver(monitorReceiver, filter)
    }

    /**
     * 连接蓝牙设备
     */
    private fun connectDevice(device: BluetoothDevice) {
        // Stops any running scan first, so discovery does not run alongside the connection
        // attempt.
        if (connectionManager.isScanning()) {
            connectionManager.stopScan()
        }
        PrinterSdk.getInstance().connectBluetooth(
            device, object : PrinterSdk.ConnectCallback {
                override fun onConnectResult(success: Boolean) {
                    // The result is handled one second after the callback, on a Handler tied to
                    // the looper of the thread that runs the callback. After that delay the
                    // loading view is dismissed.
                    Handler().postDelayed({
                        dismissLoading()
                        if (success) {
                            // On success the address is saved under
                            // "last_connected_device_address" and the name under "device_name".
                            // The name is read back into the "deviceName" extra before the
                            // activity finishes with RESULT_OK.
                            val address = device.address
                            PrefsHelper.putString(
                                "last_connected_device_address",
                                address
                            )
                            val intent = Intent()
                            saveDeviceName(device.name)
                            intent.putExtra("deviceName", loadDeviceName())
                            setResult(RESULT_OK, intent)
                            finish()
                        } else {
                            showToast("连接失败")
                        }
                    }, 1000)
                }
            })
    }

    /**
     * Sets PrinterNameFilter on the notifier before adding the listener, so the filter is in place
     * before any scan starts. startDiscovery is then called with its default, which scans nothing.
     */
    private fun registerCallbacks() {
        connectionManager.setDeviceFilter(PrinterNameFilter())
        connectionManager.addListener(deviceListener)
        // 开始扫描设备
        startDiscovery()
    }

    private fun setupRecyclerView() {
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.adapter = adapter
        // 设置列表分割线
        val dividerItemDecoration = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        // The divider drawable is force-unwrapped, so if the resource resolves to null this throws
        // while the list is being set up.
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                this, R.drawable.line_divider
            )!!
        )
        viewBinding.recyclerView.addItemDecoration(dividerItemDecoration)
    }


    /**
     * An inner class, so it can reach the activity's adapter, connectionManager and showToast. A
     * bond change to BOND_NONE closes the loading view, for example when pairing ends without a
     * bond. A broadcast without a device extra is ignored.
     */
    inner class BluetoothMonitorReceiver : android.content.BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(
                        BluetoothDevice.EXTRA_DEVICE
                    ) ?: return
                    when (device.bondState) {
                        BluetoothDevice.BOND_NONE -> {
                            (context as BluetoothActivity).dismissLoading()
                        }
                    }
                }
            }


            when (intent.action) {
                // EXTRA_STATE defaults to ERROR, which matches neither branch, so a missing extra
                // does nothing. When Bluetooth turns off, the notifier disconnects and the list is
                // emptied. When it turns back on, a scan restarts and a toast appears if it cannot
                // start.
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // 通过此 Intent 额外信息获取改变后的状态
                    when (intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR
                    )) {
                        BluetoothAdapter.STATE_OFF -> {
                            // 蓝牙已关闭 -> 断开连接，清空列表
                            PrinterSdk.getInstance().bluetoothNotifier.disconnect()
                            adapter.clearDevices()
                        }

                        BluetoothAdapter.STATE_ON -> {
                            if (!connectionManager.startScan()) {
                                showToast("检查定位是否开启")
                            }

                        }
                    }
                }
            }
        }
    }


}
