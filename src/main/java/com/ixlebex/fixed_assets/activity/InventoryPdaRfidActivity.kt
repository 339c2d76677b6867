package com.ixlebex.fixed_assets.activity

import android.app.AlertDialog
import android.os.Bundle
import app.databinding.TabPagerBinding
import app.flutter.MethodChannelManager
import app.rfid.RfidReaderBase
import app.rfid.UhfUartDevice
import app.ui.BaseActivity
import app.ui.setThrottledClick
import com.rscja.deviceapi.RFIDWithUHFUART
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel

/**
 * RFID inventory on a PDA: the built-in UHF reader loops over the tags in its field; "next" stops
 * the loop and asks whether to save the tags read (ConfirmSaveListener) or scan again
 * (RetryScanListener). Saving hands the tags to Dart and closes the screen with the listener's code.
 */
class InventoryPdaRfidActivity : BaseActivity<TabPagerBinding>() {
    private var task: MutableMap<String, Any?>? = null
    private val reader: RfidReaderBase = UhfUartDevice()
    private var engine: FlutterEngine? = null
    /** The tags read in this scan, by EPC, as the reader reports them ({epc, rssi, …}). */
    private val tags = LinkedHashMap<String, Map<*, *>>()

    override fun createViewBinding() = TabPagerBinding.inflate(layoutInflater)

    @Suppress("UNCHECKED_CAST")
    override fun initViews(savedInstanceState: Bundle?) {
        task = intent.getSerializableExtra("inv") as MutableMap<String, Any?>?
        viewBinding.backButton.setThrottledClick {
            stopScanning(this@InventoryPdaRfidActivity)
            finishWithCode(this@InventoryPdaRfidActivity, RESULT_CANCELED)
        }
        viewBinding.nextButton.setThrottledClick {
            stopScanning(this@InventoryPdaRfidActivity)
            AlertDialog.Builder(this@InventoryPdaRfidActivity)
                .setMessage("已读取 ${tags.size} 个标签，是否保存盘点结果？")
                .setPositiveButton("保存", ConfirmSaveListener(this@InventoryPdaRfidActivity))
                .setNegativeButton("重新扫描", RetryScanListener(this@InventoryPdaRfidActivity))
                .show()
        }
        val flutterEngine = FlutterEngine(this)
        engine = flutterEngine
        reader.init(flutterEngine, RFIDWithUHFUART.getInstance(), this)
        reader.dataSink = object : EventChannel.EventSink {
            override fun success(event: Any?) {
                (event as? Map<*, *>)?.let { tags[it["epc"].toString()] = it }
                showCount()
            }

            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}

            override fun endOfStream() {}
        }
        restartScan(this)
    }

    private fun showCount() {
        viewBinding.labelText.text = "已读取 ${tags.size} 个标签"
    }

    override fun onDestroy() {
        stopScanning(this)
        engine?.destroy()
        engine = null
        super.onDestroy()
    }

    /** Hands what was read to Dart; on an error the loading is dismissed and the screen stays. */
    private fun send(method: String, args: Map<String, Any?>, done: () -> Unit) {
        MethodChannelManager.invokeMethod(method, args, { done() }, { _, _ ->
            dismissLoading()
            showToast("保存失败")
        })
    }

    companion object {
        fun stopScanning(activity: InventoryPdaRfidActivity) {
            activity.reader.stopInventory()
        }

        /** Starts a new loop inventory; the tags of the last scan are dropped. */
        fun restartScan(activity: InventoryPdaRfidActivity) {
            activity.tags.clear()
            activity.showCount()
            activity.reader.startInventory()
        }

        /** The tags read, as the reader gave them; the loading is dismissed when Dart has them. */
        fun save(activity: InventoryPdaRfidActivity, done: () -> Unit) {
            activity.send("native_inventory_rfid_save", mapOf("task" to activity.task, "tags" to activity.tags.values.toList())) {
                activity.dismissLoading()
                done()
            }
        }

        /** The inventory result: the task and the EPCs read. */
        fun saveData(activity: InventoryPdaRfidActivity, done: () -> Unit) {
            activity.send("native_inventory_rfid_save_data", mapOf("task" to activity.task, "epcs" to activity.tags.keys.toList()), done)
        }

        fun finishWithCode(activity: InventoryPdaRfidActivity, code: Int) {
            activity.setResult(code)
            activity.finish()
        }
    }
}
