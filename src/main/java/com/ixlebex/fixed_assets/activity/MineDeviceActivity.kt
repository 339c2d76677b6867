/*
 * Lists Bluetooth printers in two RecyclerViews and connects to them, after first getting the
 * Bluetooth permissions the running Android version needs (nearby-device on API 31+, location
 * below). Once permission is held, startBluetoothMonitor builds both lists, gives the SDK's
 * Bluetooth helper a model filter and a listener, and registers a broadcast receiver. The
 * registered flag makes that setup run at most once and tells onDestroy what to undo. Listener
 * callbacks refresh the adapters and switch the progress views, while taps in either adapter lead
 * to connectDevice. After a connect result, queryFirmwareInfo asks the server for update info, and
 * a returned url is kept for openFirmwareUpdate.
 */
package com.ixlebex.fixed_assets.activity

import label.adapter.DeviceListAdapter
import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.BaseActivity
import app.ui.setThrottledClick
import app.ui.setThrottledClickWithInterval
import bluetooth.BluetoothCallbackAdapter
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.ixlebex.fixed_assets.R
import com.ixlebex.fixed_assets.activity.model.FirmwareUpdateInfo
import com.ixlebex.fixed_assets.net.flutterApi
import app.databinding.ProgressListBinding
import filter.ModelFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import analytics.DeviceModels
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import app.device.PrefsHelper
import sdk.PrinterSdk
import app.printer.PrintManager

class MineDeviceActivity : BaseActivity<ProgressListBinding>(), EasyPermissions.PermissionCallbacks {

    /**
     * Bluetooth helper of the SDK printer, read once when the activity is constructed; used for
     * scanning, listener registration and checks on the adapter and location state.
     */
    private val notifier = PrinterSdk.holder.printer().bluetooth()
    /**
     * Last successful server response whose url is not empty; null until then, and passed
     * unchanged as the "info" extra by openFirmwareUpdate.
     */
    private var firmwareInfo: FirmwareUpdateInfo? = null
    private var monitorReceiver: BluetoothMonitorReceiver? = null
    /**
     * Set to true only at the end of startBluetoothMonitor. It keeps onResume and repeated
     * permission callbacks from registering a second receiver or listener, and onDestroy only
     * tears down when it is true.
     */
    private var registered = false

    /**
     * Assigned only in setupRecyclerViews, so code that touches either adapter before
     * startBluetoothMonitor has run would throw UninitializedPropertyAccessException.
     */
    lateinit var mMineAdapter: DeviceListAdapter
    lateinit var mOtherAdapter: DeviceListAdapter

    /**
     * Called only from startBluetoothMonitor, before the listener is added, so every listener
     * callback finds both adapters already assigned.
     */
    private fun setupRecyclerViews() {
        (viewBinding as ProgressListBinding).apply {
            itemList.layoutManager = LinearLayoutManager(this@MineDeviceActivity)
            gridList.layoutManager = LinearLayoutManager(this@MineDeviceActivity)

            // One divider instance is shared by both lists; the !! throws if the drawable resource
            // cannot be loaded.
            val divider = DividerItemDecoration(this@MineDeviceActivity, DividerItemDecoration.VERTICAL)
            divider.setDrawable(ContextCompat.getDrawable(this@MineDeviceActivity, R.drawable.divider)!!)
            itemList.addItemDecoration(divider)
            gridList.addItemDecoration(divider)

            // The first list connects with the default flag 0 and also offers the firmware-update
            // action; the second list has no update action and goes through connectOtherDevice,
            // which uses flag 1.
            mMineAdapter = DeviceListAdapter(
                this@MineDeviceActivity,
                onSearchAction = { isSearching, device -> connectFromSearch(isSearching, device) },
                onUpdateAction = { device -> openFirmwareUpdate(device) }
            )
            mOtherAdapter = DeviceListAdapter(
                this@MineDeviceActivity,
                onSearchAction = { isSearching, device -> connectOtherDevice(isSearching, device) }
            )

            itemList.adapter = mMineAdapter
            gridList.adapter = mOtherAdapter
        }
    }

    override fun createViewBinding() = ProgressListBinding.inflate(layoutInflater)


    /**
     * If permissions are already held, monitoring starts at once. Otherwise an explanation dialog
     * appears: confirm requests the pair under REQUEST_LOCATION_PERMISSION, and the answer returns
     * through onRequestPermissionsResult; cancel closes the activity.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        // Android 12 and later ask for nearby-device permissions, older versions for location
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)) {
                startBluetoothMonitor()
            } else {
                AlertDialog.Builder(this)
                    .setPositiveButton("确认") { _, _ ->
                        EasyPermissions.requestPermissions(this, "蓝牙连接打印机设备，需要附近设备权限，并不会收集您的任何位置信息，拒绝后将无法使用该功能。", REQUEST_LOCATION_PERMISSION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
                    }
                    .setNegativeButton("取消") { _, _ -> finish() }
                    .setMessage("便于您使用该功能搜索连接蓝牙打印机，请您授权附近设备权限，并不会收集您的任何位置信息，拒绝后将无法使用该功能")
                    .setTitle("蓝牙权限说明")
                    .show()
            }
        } else {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                startBluetoothMonitor()
                if (!notifier.isLocationEnabled()) showToast("检查定位是否开启")
            } else {
                AlertDialog.Builder(this)
                    .setPositiveButton("确认") { _, _ ->
                        EasyPermissions.requestPermissions(this, "蓝牙连接打印机设备，需要获取设备位置信息，拒绝后将无法使用该功能。", REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                    .setNegativeButton("取消") { _, _ -> finish() }
                    .setMessage("基于Google Android权限策略，蓝牙连接外部设备需要获取蓝牙定位权限，示例应用并不会收集您的任何位置信息")
                    .setTitle("蓝牙权限说明")
                    .show()
            }
        }

        (viewBinding as ProgressListBinding).titleText.setThrottledClick { onBackClicked(this) }
    }

    /**
     * Reports RESULT_OK to the caller whatever happened on this screen.
     */
    private fun onBackClicked(view: View) {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Wired to closeButton in startBluetoothMonitor; search = true is the only path in this file
     * that starts a scan.
     */
    private fun onDiscoveryClicked(view: View) {
        checkBluetoothPermission(search = true)
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        // Covers permissions granted while the activity was in the background, for example from
        // the app-settings screen. startBluetoothMonitor also returns early when registered is
        // set.
        if (!registered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (EasyPermissions.hasPermissions(this, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)) {
                    startBluetoothMonitor()
                }
            } else {
                if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    startBluetoothMonitor()
                    if (notifier.isBluetoothEnabled() && !notifier.isLocationEnabled()) {
                        showToast("检查定位是否开启")
                    }
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onDestroy() {
        // Each teardown step swallows its own exception, so a failure in one does not skip the
        // rest; unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        if (registered) {
            try { notifier.stopScan() } catch (_: Exception) {}
            try { notifier.removeListener(bluetoothListener) } catch (_: Exception) {}
            monitorReceiver?.let {
                try { unregisterReceiver(it) } catch (_: IllegalArgumentException) {}
            }
            monitorReceiver = null
            registered = false
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * setupRecyclerViews must come before initBluetoothCallbacks, because the listener added there
     * calls into both adapters. registered is set only after registerReceiver succeeds.
     */
    private fun startBluetoothMonitor() {
        if (registered) return
        setupRecyclerViews()
        initBluetoothCallbacks()

        val sdk = PrinterSdk.holder
        // A printer already connected with a model such as "B32-xxxx" is put into the first list
        // at once, and its firmware info is fetched without waiting for a scan.
        if (sdk.printer().isConnected() && sdk.printer().connectedModel().startsWith("B32")) {
            sdk.printer().bluetooth().connectedDevice()?.let { device ->
                mMineAdapter.updateDevice(device)
                queryFirmwareInfo(device)
            }
        }

        (viewBinding as ProgressListBinding).closeButton.setThrottledClickWithInterval(800L) { onDiscoveryClicked(this) }

        // On any API level, a toast is shown when Bluetooth is on but location services are off.
        if (notifier.isBluetoothEnabled() && !notifier.isLocationEnabled()) {
            showToast("检查定位是否开启")
        }

        // The filter lists seven actions, but onReceive acts only on ACTION_BOND_STATE_CHANGED;
        // the other broadcasts are just logged.
        monitorReceiver = BluetoothMonitorReceiver()
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        }
        registerReceiver(monitorReceiver, filter)
        registered = true
    }

    private fun initBluetoothCallbacks() {
        // The filter has to be in place before scanning, so only supported models reach the
        // adapters. checkBluetoothPermission runs here with search = false, so it checks or
        // requests permissions but never scans.
        notifier.setModelFilter(SupportedModelFilter())
        notifier.addListener(bluetoothListener)
        checkBluetoothPermission()
    }

    // Only lists printers whose names contain a supported model
    private class SupportedModelFilter : ModelFilter {
        /**
         * Needs more than three characters plus one of six model substrings: "B32" alone fails on
         * length, "B32-0001" passes, "T60" passes through "T6", and "X100" fails.
         */
        override fun matches(model: String): Boolean {
            return model.length > 3 && (model.contains("B50") || model.contains("T6") || model.contains("B32") || model.contains("T7") || model.contains("M2") || model.contains("M3"))
        }
    }

    /**
     * Checks in a fixed order: adapter off, then missing permissions, then scan. With Bluetooth
     * off it hides the progress bar, overwrites the saved device name and shows a toast. Missing
     * permissions trigger a request and a return. A scan starts only when search is true, and a
     * false from startScan shows a toast.
     */
    private fun checkBluetoothPermission(search: Boolean = false) {
        val enabled = notifier.isBluetoothEnabled()
        if (!enabled) {
            (viewBinding as ProgressListBinding).progressBar.visibility = View.GONE
            // Overwrites the stored device name, so no name is kept once Bluetooth is found
            // switched off.
            saveDeviceName("")
            Toast.makeText(this, "请检查手机蓝牙是否打开", Toast.LENGTH_SHORT).apply { show() }
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)) {
                EasyPermissions.requestPermissions(this, "蓝牙连接打印机设备，需要获取链接附近设备权限，拒绝后将无法使用该功能。", REQUEST_LOCATION_PERMISSION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
                return
            }
            if (search && !notifier.startScan()) showToast("检查链接附近设备权限是否开启")
        } else {
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                EasyPermissions.requestPermissions(this, "蓝牙连接打印机设备，需要获取设备位置信息，拒绝后将无法使用该功能。", REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                return
            }
            if (search && !notifier.startScan()) showToast("检查定位是否开启")
        }
    }



    /**
     * Each callback calls super first and then updates the UI. Found, updated and ACL-connected
     * events refresh both lists, while an ACL disconnect refreshes only the first.
     */
    private val bluetoothListener = object : BluetoothCallbackAdapter {
        override fun onDeviceFound(device: BluetoothDevice) {
            super.onDeviceFound(device)
            mMineAdapter.refresh()
            mOtherAdapter.refresh()
        }

        // While discovery runs, closeButton is hidden, so no second scan can be started until
        // onDiscoveryFinished shows it again.
        override fun onDiscoveryStarted() {
            super.onDiscoveryStarted()
            (viewBinding as ProgressListBinding).progressBar.visibility = View.VISIBLE
            (viewBinding as ProgressListBinding).loadingBar.visibility = View.VISIBLE
            (viewBinding as ProgressListBinding).closeButton.visibility = View.GONE
        }

        override fun onDiscoveryFinished() {
            super.onDiscoveryFinished()
            (viewBinding as ProgressListBinding).progressBar.visibility = View.GONE
            (viewBinding as ProgressListBinding).loadingBar.visibility = View.GONE
            (viewBinding as ProgressListBinding).closeButton.visibility = View.VISIBLE
            mMineAdapter.refresh()
            mOtherAdapter.refresh()
        }

        // A device whose bond state is BOND_BONDED goes to the first list; any other bond state
        // goes to the second.
        override fun onDeviceBonded(device: BluetoothDevice) {
            super.onDeviceBonded(device)
            if (device.bondState == BluetoothDevice.BOND_BONDED) {
                mMineAdapter.updateDevice(device)
                return
            }
            mOtherAdapter.updateDevice(device)
        }

        override fun onDeviceUpdated(device: BluetoothDevice?) {
            super.onDeviceUpdated(device)
            mMineAdapter.refresh()
            mOtherAdapter.refresh()
        }

        override fun onAclDisconnected(device: BluetoothDevice?) {
            super.onAclDisconnected(device)
            mMineAdapter.refresh()
        }

        override fun onAclConnected(device: BluetoothDevice) {
            super.onAclConnected(device)
            mMineAdapter.refresh()
            mOtherAdapter.refresh()
        }
    }

    /**
     * When the adapter reports a search in progress, the tap only stops the scan. Otherwise the
     * scan is stopped, the loading view is shown and connectDevice runs with flag 0, whatever the
     * bond state.
     */
    private fun connectFromSearch(isSearching: Boolean, device: BluetoothDevice) {
        if (isSearching) { PrinterSdk.holder.printer().stopScan(); return }
        notifier.stopScan()
        if (device.bondState != BluetoothDevice.BOND_NONE && device.bondState != BluetoothDevice.BOND_BONDING) {
            showLoading("连接中...")
            connectDevice(device)
        } else {
            showLoading("连接中...")
            connectDevice(device)
        }
    }

    /**
     * Same as connectFromSearch but with flag 1, so a successful connect also adds the device to
     * the first list and selects it in the second.
     */
    private fun connectOtherDevice(isSearching: Boolean, device: BluetoothDevice) {
        if (isSearching) { PrinterSdk.holder.printer().stopScan(); return }
        notifier.stopScan()
        if (device.bondState != BluetoothDevice.BOND_NONE && device.bondState != BluetoothDevice.BOND_BONDING) {
            showLoading("连接中...")
            connectDevice(device, 1)
        } else {
            showLoading("连接中...")
            connectDevice(device, 1)
        }
    }

    // Asks the server whether a firmware update exists for the connected printer
    private fun queryFirmwareInfo(device: BluetoothDevice) {
        // setBusy(false) runs before any check, so the first adapter's busy state is reset even
        // when the method returns early. Devices whose names do not begin with B32, M2 or M3 get
        // no query.
        mMineAdapter.setBusy(false)
        val sdk = PrinterSdk.holder
        if (!sdk.printer().isConnected() || (!device.name.startsWith("B32") && !device.name.startsWith("M2") && !device.name.startsWith("M3"))) return
        // The query runs only when the connected model equals the device name exactly; "B32"
        // against "B32" matches, but "B32" against "B32-1" does not.
        if (sdk.printer().connectedModel() == device.name) {
            // The request and the collection of hardware and software versions run on the IO
            // dispatcher, off the main thread.
            launch(Dispatchers.IO) {
                val params = mapOf("machineName" to DeviceModels.normalizeModel(), "machineType" to PrinterSdk.holder.printer().connectedModel(), "hardVersion" to PrintManager.getHardwareVersion(), "firmVersion" to PrintManager.getSoftwareVersion())
                flutterApi {
                    url = "/common/antiFake/machineCascadeDetail"
                    method = "POST"
                    this.params = params
                    // The body is serialised back to JSON with Gson and parsed again, which turns
                    // whatever object the API returns into a FirmwareUpdateInfo.
                    parser = { bodyStr -> Gson().fromJson(Gson().toJson(bodyStr), FirmwareUpdateInfo::class.java) }
                    onSuccess {
                        // Only a response with a non-empty url counts as an available update;
                        // otherwise firmwareInfo keeps its previous value and the adapter stays
                        // not busy.
                        if (it?.url.isNullOrEmpty().not()) {
                            mMineAdapter.setBusy(true)
                            firmwareInfo = it
                        }
                    }
                    onComplete { }
                    onFail { s, i -> }
                }
            }
        }
    }

    /**
     * Any scan still running is stopped first. The connect result is handled 1000 ms later through
     * a Handler bound to the Looper of the thread that calls onConnectResult.
     */
    private fun connectDevice(device: BluetoothDevice, flag: Int = 0) {
        if (notifier.isScanning()) notifier.stopScan()
        Log.e("connectDevice", "connect1: ")
        PrinterSdk.holder.printer().connect(device, object : PrinterSdk.ConnectCallback {
            override fun onConnectResult(success: Boolean) {
                Handler().postDelayed({
                    dismissLoading()
                    Log.e("connectDevice", "connect: ")
                    // On success, the device address and name go to preferences, and for flag 1
                    // the two adapters are also updated. On failure a toast is shown. In both
                    // cases the selection is cleared and queryFirmwareInfo runs; it returns early
                    // if the printer is not connected.
                    if (success) {
                        PrefsHelper.putString("last_connected_device_address", device.address)
                        saveDeviceName(device.name)
                        if (flag == 1) { mMineAdapter.updateDevice(device); mOtherAdapter.selectDevice(device) }
                    } else Toast.makeText(this@MineDeviceActivity, "连接失败", Toast.LENGTH_SHORT).apply { show() }
                    mMineAdapter.clearSelection()
                    queryFirmwareInfo(device)
                }, 1000)
            }
        })
    }

    /**
     * Starts UpdateFirmwareActivity with request code 1, passing firmwareInfo, which may still be
     * null, as the "info" extra.
     */
    private fun openFirmwareUpdate(device: BluetoothDevice) {
        Intent().apply { putExtras(Bundle().apply { putParcelable("info", firmwareInfo) }); setClass(this@MineDeviceActivity, UpdateFirmwareActivity::class.java) }.also { startActivityForResult(it, 1) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK, whatever the request code, resets the first adapter's busy state.
        if (resultCode == RESULT_OK) mMineAdapter.setBusy(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions sorts the result into onPermissionsGranted and onPermissionsDenied for
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Monitoring starts only when both permissions of the pair appear in perms; if only one was
     * granted, the app-settings dialog is shown instead.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!perms.contains(Manifest.permission.BLUETOOTH_SCAN) || !perms.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                AppSettingsDialog.Builder(this).setTitle("温馨提示").setPositiveButton("确认").setNegativeButton("取消").setRationale("获取连接附近设备权限已被拒绝，无法正常使用蓝牙连接功能，请点击“确定”去开启连接附近设备权限。").build().show()
                return
            }
            startBluetoothMonitor()
        } else {
            if (!perms.contains(Manifest.permission.ACCESS_FINE_LOCATION) || !perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AppSettingsDialog.Builder(this).setTitle("温馨提示").setPositiveButton("确认").setNegativeButton("取消").setRationale("获取设备位置信息权限已被拒绝，无法正常使用蓝牙连接功能，请点击“确定”去开启设备位置信息权限。").build().show()
                return
            }
            startBluetoothMonitor()
        }
    }

    /**
     * Shows the app-settings dialog when either permission of the pair was denied, so the user can
     * grant it from system settings; onResume then completes setup on return.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (perms.contains(Manifest.permission.BLUETOOTH_SCAN) || perms.contains(Manifest.permission.BLUETOOTH_CONNECT)) AppSettingsDialog.Builder(this).setTitle("温馨提示").setPositiveButton("确认").setNegativeButton("取消").setRationale("获取连接附近设备权限已被拒绝，无法正常使用蓝牙连接功能，请点击“确定”去开启连接附近设备权限。").build().show()
        } else {
            if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION) || perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) AppSettingsDialog.Builder(this).setTitle("温馨提示").setPositiveButton("确认").setNegativeButton("取消").setRationale("获取设备位置信息权限已被拒绝，无法正常使用蓝牙连接功能，请点击“确定”去开启设备位置信息权限。").build().show()
        }
    }

    /**
     * Uses the same "device_name" key that checkBluetoothPermission clears when Bluetooth is off.
     */
    private fun saveDeviceName(deviceName: String) {
        PrefsHelper.putString("device_name", deviceName)
    }

    companion object {
        /**
         * One request code serves both the nearby-device pair and the location pair.
         */
        private const val REQUEST_LOCATION_PERMISSION = 1212
    }

    /**
     * Only a bond change that ends in BOND_NONE does anything: it dismisses the loading view,
     * which depends on context being this activity for the cast to succeed.
     */
    private inner class BluetoothMonitorReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            LogUtils.i("onReceive intent$intent")
            val action = intent.action
            when (action) {
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (device != null && device.bondState == BluetoothDevice.BOND_NONE) { (context as MineDeviceActivity).dismissLoading() }
                }
            }
        }
    }
}
