/*
 * Hosts the Flutter UI and connects its method channel to native code: every call first goes to
 * RfidMethodRouter, then either starts an app update or opens the native screen mapped to the
 * method name. Call arguments become intent extras, and named extras are rebuilt into model
 * objects through Gson. Screens opened with REQUEST_REPLY send their result code and extras back
 * to Dart when they finish. The hardware scan key starts a barcode decode only after
 * BarcodeManager has reported the scanner ready.
 */
package com.ixlebex.fixed_assets

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.KeyEvent
import app.device.BarcodeManager
import app.flutter.MethodChannelManager
import app.flutter.NotifyChannel
import app.flutter.RfidMethodRouter
import app.update.AppUpdater
import com.google.gson.Gson
import com.ixlebex.fixed_assets.activity.BluetoothActivity
import com.ixlebex.fixed_assets.activity.ClientActivity
import com.ixlebex.fixed_assets.activity.FeedbackActivity
import com.ixlebex.fixed_assets.activity.InventoryHandActivity
import com.ixlebex.fixed_assets.activity.InventoryPdaRedActivity
import com.ixlebex.fixed_assets.activity.InventoryPdaRfidActivity
import com.ixlebex.fixed_assets.activity.InventoryScanActivity
import com.ixlebex.fixed_assets.activity.LabelMaterialListActivity
import com.ixlebex.fixed_assets.activity.LabelStencilActivity
import com.ixlebex.fixed_assets.activity.MineDeviceActivity
import com.ixlebex.fixed_assets.activity.NewScanningActivity
import com.ixlebex.fixed_assets.activity.OffsetActivity
import com.ixlebex.fixed_assets.activity.PrintActivity
import com.ixlebex.fixed_assets.activity.PrintOnePixelActivity
import com.ixlebex.fixed_assets.activity.UpdateFirmwareActivity
import com.ixlebex.fixed_assets.activity.model.CheckTaskInfo
import com.ixlebex.fixed_assets.activity.model.FirmwareUpdateInfo
import com.ixlebex.fixed_assets.activity.model.PrintTaskInfo
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import sensors.flutter.SensorsFlutterPlugin
import java.io.Serializable

/**
 * The Flutter host: Dart calls on "com.ixlebex.fixed_asset/plugin" reach the RFID router or open
 * the native screens, events go out on the notify channel.
 */
class MainActivity : FlutterActivity() {

    /** A native screen: its activity, the extras that are models, and whether its result is the reply. */
    private class Screen(
        val activity: Class<out Activity>,
        val models: Map<String, Class<out Parcelable>> = emptyMap(),
        val repliesWithResult: Boolean = false
    )

    /**
     * Set and cleared only by BarcodeManager's ready and lost callbacks, and read by onKeyDown.
     */
    private var scannerReady = false

    /**
     * Dart method names that open a screen; a method not in this map opens nothing.
     */
    private val screens = mapOf<String, Screen>(
        "native_print" to Screen(PrintActivity::class.java, mapOf("task" to CheckTaskInfo::class.java, "origTask" to PrintTaskInfo::class.java)),
        "native_print_one_pixel" to Screen(PrintOnePixelActivity::class.java, mapOf("task" to PrintTaskInfo::class.java)),
        "native_bluetooth" to Screen(BluetoothActivity::class.java, repliesWithResult = true),
        "native_mine_device" to Screen(MineDeviceActivity::class.java),
        "native_label_material" to Screen(LabelMaterialListActivity::class.java),
        "native_label_stencil" to Screen(LabelStencilActivity::class.java),
        "native_print_offset" to Screen(OffsetActivity::class.java),
        "native_update_firmware" to Screen(UpdateFirmwareActivity::class.java, mapOf("info" to FirmwareUpdateInfo::class.java)),
        "native_feedback" to Screen(FeedbackActivity::class.java),
        "native_client" to Screen(ClientActivity::class.java),
        "native_inventory_hand" to Screen(InventoryHandActivity::class.java),
        "native_inventory_pda_red" to Screen(InventoryPdaRedActivity::class.java),
        "native_inventory_scan" to Screen(InventoryScanActivity::class.java),
        "native_inventory_pda_rfid" to Screen(InventoryPdaRfidActivity::class.java, repliesWithResult = true),
        "native_scan" to Screen(NewScanningActivity::class.java, repliesWithResult = true),
    )

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Every call on the channel reaches route with this engine.
        MethodChannelManager.setup(flutterEngine) { call -> route(call, flutterEngine) }
        NotifyChannel.register(flutterEngine)
        flutterEngine.plugins.add(SensorsFlutterPlugin())
        BarcodeManager.init(this, { scannerReady = true }, { scannerReady = false })
    }

    /** The PDA's scan key reads a code with the hardware decoder; BarcodeManager sends it to Dart. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Other keys, and the scan key before the scanner is ready, go to the default handling.
        if (keyCode != SCAN_KEY || !scannerReady) return super.onKeyDown(keyCode, event)
        // Only the first press starts a decode, so holding the key does not restart scanning;
        // repeats are still consumed.
        if (event?.repeatCount == 0) BarcodeManager.mBarcodeDecoder.startScan()
        return true
    }

    private fun route(call: MethodCall, flutterEngine: FlutterEngine) {
        // The router sees every call, including the update and screen calls handled below.
        RfidMethodRouter.route(call, flutterEngine, this)
        if (call.method == "native_app_update") {
            val force = call.argument<Boolean>("force") ?: false
            // force defaults to false, but url, path and fileName must be present, or the non-null
            // assertion throws.
            AppUpdater().startDownload(this, call.argument("url")!!, call.argument("path")!!, call.argument("fileName")!!, force)
            return
        }
        val screen = screens[call.method] ?: return
        val intent = Intent(this, screen.activity)
        (call.arguments as? Map<*, *>)?.forEach { (key, value) -> putExtra(intent, key.toString(), value, screen) }
        // The request code alone decides whether onActivityResult sends a reply to Dart.
        startActivityForResult(intent, if (screen.repliesWithResult) REQUEST_REPLY else REQUEST_SCREEN)
    }

    /** The call's arguments become the extras the screen reads: models are rebuilt from their maps. */
    private fun putExtra(intent: Intent, key: String, value: Any?, screen: Screen) {
        // A key listed as a model wins over the type checks, so a map under "task" becomes the
        // model and not a HashMap.
        val model = screen.models[key]
        when {
            // Null values add no extra, and any type not matched below is dropped without notice.
            value == null -> Unit
            // The value is serialised to JSON and parsed into the model class; for native_print,
            // the "task" map becomes a CheckTaskInfo.
            model != null -> intent.putExtra(key, gson.fromJson(gson.toJson(value), model))
            value is String -> intent.putExtra(key, value)
            value is Boolean -> intent.putExtra(key, value)
            value is Int -> intent.putExtra(key, value)
            value is Long -> intent.putExtra(key, value)
            value is Double -> intent.putExtra(key, value)
            // An empty list passes the all-strings test and becomes an empty string list.
            value is List<*> && value.all { it is String } -> intent.putStringArrayListExtra(key, ArrayList(value.map { it as String }))
            // A mixed list goes in as a Serializable ArrayList, which only works if its elements
            // are serializable.
            value is List<*> -> intent.putExtra(key, ArrayList(value))
            value is Map<*, *> -> intent.putExtra(key, HashMap(value) as Serializable)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from screens opened with REQUEST_SCREEN are ignored.
        if (requestCode != REQUEST_REPLY) return
        val result = HashMap<String, Any?>()
        result["resultCode"] = resultCode
        // Extras are copied after resultCode, so an extra named "resultCode" would replace it.
        data?.extras?.let { extras -> extras.keySet().forEach { result[it] = extras.get(it) } }
        MethodChannelManager.replyResult(result)
    }

    companion object {
        private const val REQUEST_SCREEN = 100
        private const val REQUEST_REPLY = 101
        /**
         * The key code onKeyDown treats as the scan key.
         */
        private const val SCAN_KEY = 293
        /**
         * Shared by every putExtra model conversion.
         */
        private val gson = Gson()
    }
}
