/*
 * Runs a scan-based asset inventory screen on handheld scanners and hands each scanned code to
 * Dart for confirmation. Codes arrive from a broadcast receiver on non-Chainway devices or from a
 * BarcodeDecoder callback on Chainway devices, and both paths end in onScanCode, which calls
 * "native_inventory_scan_code_confirm". The returned state picks the UI: already checked, checked
 * now (photo mode opens the camera), outside the task, or not registered. The task map holds the
 * progress counts and is replaced by bindTask after every successful commit or upload. Asset
 * detail and surplus pages run on cached Flutter engines whose callbacks write back into the
 * asset, photo and remark fields. The receiver is stopped whenever a result panel is shown, and
 * resetState re-registers it once the flow returns to scanning.
 */
package com.ixlebex.fixed_assets.activity

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.lifecycle.ProcessCameraProvider
import decoder.BarcodeDecoder
import helper.SurplusHelper
import image.ImageLoader
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.ixlebex.fixed_assets.R
import com.rscja.deviceapi.entity.BarcodeEntity

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall

import java.io.File

import app.databinding.ItemCameraBinding
import app.device.DeviceChecker
import app.device.DensityUtils
import app.device.StatusBarHelper
import app.flutter.MethodChannelManager
import app.flutter.PluginChannel
import app.rfid.ScannerBroadcaster
import app.ui.BaseActivity
import app.ui.setDebouncedClick
import app.ui.setThrottledClick

class InventoryPdaRedActivity : BaseActivity<ItemCameraBinding>(), EasyPermissions.PermissionCallbacks {

    /**
     * Set by PdaPhotoCaptureCallback through setPhotoPath and read by commitPhoto; resetState sets
     * it to "", which commitPhoto treats the same as null, so no photo is sent.
     */
    private var photoPath: String? = null
    private var attrJson: String? = null
    /**
     * Filled from the scan-confirm result, replaced by "native_ios_save_remark" calls, and sent
     * with commits, the detail route and finishWithResult.
     */
    private var remark: String? = null
    /**
     * Starts as the "inv" intent extra and is replaced by bindTask whenever Dart returns an
     * updated task; it is sent with every method-channel call.
     */
    private var task: MutableMap<String, Any?>? = null
    /**
     * Asset of the latest scanned code, or null when Dart returns none; for states 4 and 5 it is
     * rebuilt to hold at least "id".
     */
    private var asset: MutableMap<String, Any?>? = null
    /**
     * Assigned only on Chainway devices in initViews; on other devices it stays null, so every
     * scanner?. call does nothing and scans come in only through the broadcast receiver.
     */
    private var scanner: BarcodeDecoder? = null
    private var surplusHelper: SurplusHelper? = null
    /**
     * Guards registerScanReceiver and stopScanReceiver so repeated calls neither register twice
     * nor unregister a receiver that is not registered.
     */
    private var receiverRegistered = false
    /**
     * Both flags are set once in initViews from the task's enableTakePicture and enableManual
     * values.
     */
    private var takePhotoEnabled = false
    private var manualEnabled = false
    /**
     * Code last sent for confirmation, with newlines removed; startSurplusAdd sends it as
     * "scanCode".
     */
    private var scanCode: String? = null
    /**
     * Photo bytes handed back by the surplus Flutter page; cleared after a successful upload and
     * in resetState.
     */
    private var photo: ByteArray? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null

    /**
     * Panel filled in photo mode; outAssetsLayout below is the panel used for non-photo and
     * out-of-task results.
     */
    private var assetsLayout: LinearLayout? = null
    private var assetNameText: TextView? = null
    private var assetCodeText: TextView? = null
    private var assetPhotoView: ImageView? = null

    private var outAssetsLayout: LinearLayout? = null

    private var outAssetNameText: TextView? = null
    private var outAssetCodeText: TextView? = null
    private var outAssetPhotoView: ImageView? = null

    /** 扫描结果广播接收器 */
    private val scanResultReceiver = object : BroadcastReceiver() {
        // A missing "value" extra becomes "", so an empty code is still sent for confirmation.
        override fun onReceive(context: Context, intent: Intent) {
            val value = intent.getStringExtra("value") ?: ""

            LogUtils.i("红外盘点 广播：$value")

            // Spaces are removed anywhere in the value, not only at its ends; for example,
            // "\000026AB 12" becomes "\000026AB12" here and "AB12" after the prefix check.
            var code = value.replace(" ", "")
            // The literal prefix is seven characters long (a backslash followed by six digits), so
            // substring(7) removes exactly that prefix.
            if (code.startsWith("\\000026")) {
                code = code.substring(7)
            }

            val map = mutableMapOf<String, Any?>()
            map["result"] = code
            handleScanResult(code)
        }
    }

    // ==================== 照相机 ====================

    private fun startCamera(msg: String = "已扫码，要求拍照") {
        // The status text changes at once, while the camera binds later in the listener, which
        // runs on the main executor when the provider future completes.
        viewBinding.dateText.text = msg

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()

            val preview: Preview = Preview.Builder().setTargetResolution(Size(720, 720)).build()
            preview.setSurfaceProvider(viewBinding.previewView.getSurfaceProvider())

            val displaySize = Size(720, 720)

            // Stored in a field so onTakePictureClick can reach it; until this listener has run
            // the field is null, and a capture click returns without doing anything.
            imageCapture =
                ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY).setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                    .setTargetResolution(displaySize)
                    .build()

            // With KEEP_ONLY_LATEST only the newest frame is delivered, and the analyzer must
            // close each ImageProxy or CameraX stops delivering frames.
            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            val useCaseGroup =
                UseCaseGroup.Builder().addUseCase(preview).addUseCase(imageAnalysis).addUseCase(imageCapture!!).build()

            imageAnalysis.setAnalyzer(CameraXExecutors.mainThreadExecutor()) { image ->
                logImageResolved(image)
                image.close()
            }

            // unbindAll comes first because startCamera runs again for every photo-mode scan; a
            // binding failure is only logged, and camera keeps its earlier value.
            try {
                // Unbind use cases before rebinding
                cameraProvider?.unbindAll()

                // Bind use cases to camera
                camera =
                    cameraProvider?.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, useCaseGroup)
            } catch (exc: Exception) {
                Log.e("TAG", "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun logImageResolved(image: ImageProxy) {
        Log.e("BarcodeAnalyzer", "resolved!!! = " + image.height + "---" + image.width)
    }

    private fun stopScanning() {
        scanner?.stopScan()
    }

    private fun runInitScanner() {
        initScanner()
    }

    /**
     * Both the broadcast receiver and the decoder callback pass their codes through here into
     * onScanCode.
     */
    private fun handleScanResult(code: String) {
        onScanCode(code)
    }

    /**
     * Called by PdaPhotoCaptureCallback once the image file has been saved.
     */
    internal fun setPhotoPath(path: String) {
        this.photoPath = path
    }

    // ==================== 信息 ====================

    /**
     * 返回结果给 Flutter
     *
     * @param actionType 1=返回, 2=手动盘点
     */
    private fun finishWithResult(actionType: Int = 1, remark: String? = this.remark) {
        // Replies to the pending Flutter call with action "finish", the action type and the
        // remark, then stops the receiver and unbinds the camera before closing the activity; the
        // default remark is the field's value at the moment of the call.
        val result = mutableMapOf<String, Any?>()
        result["action"] = "finish"
        result["actionType"] = actionType
        result["remark"] = remark
        MethodChannelManager.replyResult(result)
        stopScanReceiver()
        cameraProvider?.unbindAll()
        finish()
    }

    /** 释放扫描器 */
    private fun releaseScanner() {
        scanner?.close()
    }

    /**
     * 单次提交：原生获取照片字节并提交到 Dart
     */
    private fun commitPhoto() {
        // Loading stays visible until the channel reply or error callback dismisses it.
        showLoading("正在提交...")

        val args = mutableMapOf<String, Any?>()
        args["task"] = task
        args["asset"] = asset
        args["remarks"] = remark

        // 在原生端直接获取图片字节
        if (this.photoPath != null && this.photoPath!!.isNotEmpty()) {
            val photoFile = File(this.photoPath!!)
            args["photoData"] = photoFile.readBytes()
        }

        // On code 0 the returned task refreshes the progress and resetState goes back to scanning;
        // any other code or a channel error shows a failure toast, and a reply that is not a map
        // only dismisses the loading.
        MethodChannelManager.invokeMethod("native_inventory_scan_photo_commit", args, { result ->
            if (result is Map<*, *>) {
                val map: MutableMap<String, Any?> = result as MutableMap<String, Any?>
                val code = map["code"] as Int

                if (code == 0) {
                    bindTask(map["task"] as MutableMap<String, Any?>)
                    resetState()
                } else {
                    showToast("盘点失败")
                }
            }
            dismissLoading()
        }, { errorCode, errorMessage ->
            dismissLoading()
            showToast("盘点失败")
        })
    }

    // ==============================
    // 扫码确认
    // ==============================
    private fun onAssetsLayoutClick(state: Int, code: String) {
        // States 4 and 5 open the surplus page with the scanned code; every other state opens the
        // detail page with the asset's status, which may come as a String or an Int (for example
        // "2" becomes 2). This path needs asset to be non-null.
        LogUtils.i("mAssetsLayout asset $asset")
        if (state == 4 || state == 5) {
            openSurplusUpload(code, state)
            return
        }
        openAssetDetail(if (asset!!["status"] is String) Integer.valueOf(asset!!["status"] as String) else asset!!["status"] as Int)
    }

    /**
     * Same routing as onAssetsLayoutClick, but for the out panel; both handlers are rebound after
     * each scan, so they see that scan's state and code.
     */
    private fun onOutAssetsLayoutClick(state: Int, code: String) {
        LogUtils.i("mOutAssetsLayout asset $asset")
        if (state == 4 || state == 5) {
            openSurplusUpload(code, state)
            return
        }
        LogUtils.i("打印资产数据 $asset")
        openAssetDetail(if (asset!!["status"] is String) Integer.valueOf(asset!!["status"] as String) else asset!!["status"] as Int)
    }

    /**
     * Makes sure an asset map exists with the code as "id", then sets each name, category,
     * template, area, owner and user field, plus its Text variant, to an empty string, overwriting
     * any values already there; "id", "assetCode", "assetPhoto" and "status" keep their values.
     */
    private fun fillAssetDefaults(code: String) {
        if (asset == null) {
            asset = mutableMapOf<String, Any?>()
            asset!!["id"] = code
        }
        if (asset != null) {
            asset!!["assetName"] = ""
            asset!!["assetCategory"] = ""
            asset!!["assetCategoryText"] = ""
            asset!!["assetTpl"] = ""
            asset!!["assetTplText"] = ""
            asset!!["storageArea"] = ""
            asset!!["storageAreaText"] = ""
            asset!!["orgOwner"] = ""
            asset!!["orgOwnerText"] = ""
            asset!!["managerOwner"] = ""
            asset!!["managerOwnerText"] = ""
            asset!!["useOrg"] = ""
            asset!!["useOrgText"] = ""
            asset!!["usePerson"] = ""
            asset!!["usePersonText"] = ""
        }
    }

    /**
     * Handles state 2. In photo mode the task is not rebound here and scanning pauses until
     * commitPhoto succeeds; in the other mode progress is refreshed from the result right away.
     */
    private fun onInventoryResult(map: MutableMap<String, Any?>) {
        fillAssetInfo(takePhotoEnabled)
        viewBinding.thumbImage.visibility = View.GONE
        viewBinding.durationText.visibility = View.GONE

        // 拍照模式
        if (takePhotoEnabled) {
            // The receiver is stopped so a new scan cannot replace the asset while a photo is
            // still pending.
            stopScanReceiver()
            viewBinding.titleText.text = "提交并扫描下一条"
            viewBinding.titleText.setTextColor(ContextCompat.getColor(this, R.color.color_007AFF))
            viewBinding.bottomLayout.visibility = View.VISIBLE
            viewBinding.cardView.visibility = View.VISIBLE
            startCamera()
            return
        }

        // 非拍照模式
        // 显示结果UI
        outAssetsLayout!!.visibility = View.VISIBLE
        viewBinding.extraLayout.visibility = View.VISIBLE
        viewBinding.bottomLayout.visibility = if (manualEnabled) View.VISIBLE else View.GONE

        // The result must carry "task" as a map; any other value makes the cast throw.
        val t: MutableMap<String?, Any?> = map["task"] as MutableMap<String?, Any?>
        bindTask(t as MutableMap<String, Any?>)

        viewBinding.titleText.text = "无法识别二维码？手动盘点"
        viewBinding.titleText.setBackgroundResource(2131165539)
        viewBinding.titleText.setTextColor(ContextCompat.getColor(this, R.color.color_tip))
        viewBinding.titleText.isEnabled = true
        viewBinding.dateText.text = "盘点成功，继续扫码"
        viewBinding.closeButton.visibility = View.VISIBLE

        // The local copy is marked as checked, with status 1, so a detail page opened from the
        // panel shows the asset as counted.
        if (asset != null) {
            asset!!["status"] = 1
            asset!!["statusText"] = "已盘"
        }
    }

    /**
     * The flag picks the panel: true fills the photo-mode panel, false fills the out panel.
     */
    private fun fillAssetInfo(takePhoto: Boolean) {
        LogUtils.i("setAssetInfo $asset")
        if (takePhoto) {
            // Kotlin's toString on a null value gives "null", so a missing asset or key shows the
            // text "null".
            assetNameText!!.text = asset?.get("assetName").toString()
            assetCodeText!!.text = asset?.get("assetCode").toString()
            if (asset?.get("assetPhoto") != null) {
                // A single String is wrapped into a one-item list; any other value is cast to
                // List<String>, and only the first URL is loaded.
                val assetPhotoList = asset!!["assetPhoto"].let { if (it is String) listOf(it) else it as List<String> }
                if (assetPhotoList.isNotEmpty()) {
                    val url = assetPhotoList[0] // 获取 URL
                    ImageLoader.load(
                        url, assetPhotoView!!, R.mipmap.icon_asset_default, R.mipmap.icon_asset_default, 6
                    )
                }
            }

        } else {
            outAssetNameText!!.text = asset?.get("assetName").toString()
            outAssetCodeText!!.text = asset?.get("assetCode").toString()

            // The out panel accepts the photo as a list, a single string, or nothing; with nothing
            // it loads an empty URL. The photo-mode panel takes a list or a single string too, but
            // loads nothing without one.
            if (asset?.get("assetPhoto") is MutableList<*>) {
                val assetPhotoList = asset!!["assetPhoto"] as MutableList<*>

                if (assetPhotoList.size > 0) {
                    val url: String = assetPhotoList[0].toString() // 获取 URL
                    ImageLoader.load(
                        url, outAssetPhotoView!!, R.mipmap.icon_asset_default, R.mipmap.icon_asset_default, 6
                    )
                }
            }  else if(asset?.get("assetPhoto") is String) {
                val url = asset!!["assetPhoto"] as String
                ImageLoader.load(
                    url, outAssetPhotoView!!, R.mipmap.icon_asset_default, R.mipmap.icon_asset_default, 6
                )
            } else {
                ImageLoader.load(
                    "", outAssetPhotoView!!, R.mipmap.icon_asset_default, R.mipmap.icon_asset_default, 6
                )
            }

        }

    }

    // ==============================
    // 资产详情 / 编辑
    // ==============================
    /**
     * 资产详情
     */
    private fun openAssetDetail(state: Int) {
        // Each call creates a new engine under the fixed id "detail". The earlier cache entry is
        // destroyed first, and the new one replaces it.
        val detCacheId = "detail"
        // Destroying the old engine before creating the new one keeps only one engine for this id
        // alive.
        destroyCachedEngine(detCacheId)
        var engine = FlutterEngine(this)
        val gson = Gson()
        // The initial route has to be set before the Dart entrypoint runs, or Flutter starts on
        // its default route. Asset and task go in as JSON; the JSON and remark are URI-encoded.
        engine.navigationChannel.setInitialRoute(
            "assetDetail?" + "asset=" + Uri.encode(gson.toJson(asset)) + "&" + "task=" + Uri.encode(gson.toJson(task)) + "&" + "remark=" + Uri.encode(remark) + "&" + "state=" + state
        )

        engine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint.createDefault()
        )

        // The engine must be in the cache before withCachedEngine builds the intent, because the
        // activity looks it up by this id.
        FlutterEngineCache.getInstance().put(detCacheId, engine)

        // The handler captures this call's state, so edits coming back from the page are routed
        // with the state of the scan that opened it.
        PluginChannel.setup(engine) { call -> onAssetEditCall(state, call) }
        startActivity(FlutterActivity.withCachedEngine(detCacheId).build(this))
    }

    /**
     * Sends the edited asset to Dart for saving; only on code 0 does the field take the edited map
     * and the out panel refresh, so a failure leaves the displayed asset unchanged.
     */
    private fun openCheckedAssetEdit(asset: MutableMap<String, Any?>?) {
        val args: MutableMap<String, Any?> = mutableMapOf()
        args["asset"] = asset
        args["task"] = task
        MethodChannelManager.invokeMethod("native_inventory_checked_asset_edit", args, { result ->
            if (result is Map<*, *>) {
                val map: MutableMap<String?, Any?> = result as MutableMap<String?, Any?>
                val code = map["code"] as Int
                if (code == 0) {
                    showToast("编辑成功")
                    // The qualified name is needed because the parameter named asset shadows the
                    // field.
                    this@InventoryPdaRedActivity.asset = asset
                    fillAssetInfo(false)
                } else {
                    showToast("编辑失败")
                }
            }
            Unit
        }, { errorCode, errorMessage ->
            showToast("编辑失败")
            Unit
        })
    }

    // ==============================
    // 盘盈上报
    // ==============================

    private fun openSurplusUpload(code: String, state: Int) {
        // Uses its own cache id, so a detail engine and an upload engine can exist at the same
        // time, and each is replaced only by its own kind.
        val upCacheId = "upload"
        destroyCachedEngine(upCacheId)
        val engine = FlutterEngine(this)
        val gson = Gson()
        // A local val allows the null check below to smart-cast, which Kotlin does not do on a
        // mutable property.
        val photo = this.photo
        // Base64 output can contain '+', '/', '=' and line breaks, so it is URI-encoded before
        // going into the query, as are the scan code and asset JSON. With no photo the segment
        // is empty, giving "surplus?scanCode=X&asset=...&&state=4".
        engine.navigationChannel.setInitialRoute(
            "surplus?" + "scanCode=" + Uri.encode(code) + "&" + "asset=" + Uri.encode(gson.toJson(asset)) + "&" + (if (photo != null) "photo=" + Uri.encode(
                Base64.encodeToString(
                    photo, Base64.DEFAULT
                )
            ) else "") + "&" + "state=" + state
        )
        engine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint.createDefault()
        )
        FlutterEngineCache.getInstance().put(upCacheId, engine)
        // Reports from the surplus page come back through onSurplusUploadCall with the state of
        // the scan that opened it.
        PluginChannel.setup(engine) { call -> onSurplusUploadCall(state, call) }
        startActivity(FlutterActivity.withCachedEngine(upCacheId).build(this))
    }

    /**
     * Sends the last scanned code, the task, the asset and any photo from the surplus page; state
     * 3 means adding a surplus asset, and 4 or 5 means reporting one.
     */
    private fun startSurplusAdd(state: Int, photo: ByteArray?) {
        val args: MutableMap<String, Any?> = mutableMapOf()
        args["scanCode"] = scanCode
        args["task"] = task
        args["asset"] = asset
        args["state"] = state
        args["photoData"] = photo
        MethodChannelManager.invokeMethod("native_inventory_surplus_add_asset", args, { result ->
            handleUploadResult(state, result)
            Unit
        }, { errorCode, errorMessage ->
            handleUploadError(state)
            Unit
        })
    }

    /**
     * The reply map must hold "task" as a map and "isSuccess" as a Boolean; on success the photo
     * is cleared, the task is rebound and the screen resets, while on failure everything stays in
     * place so the user can retry.
     */
    private fun handleUploadResult(state: Int, result: Any?) {
        dismissLoading()
        if (result is Map<*, *>) {
            val map: MutableMap<String?, Any?> = result as MutableMap<String?, Any?>
            val t: MutableMap<String?, Any?> = map["task"] as MutableMap<String?, Any?>
            val isSuccess = map["isSuccess"] as Boolean

            if (isSuccess) {
                showToast(if (state == 3) "添加盘盈成功" else "上报成功")
                photo = null
                bindTask(t as MutableMap<String, Any?>)
                resetState()
            } else {
                showToast(if (state == 3) "添加盘盈失败" else "上报失败")
            }
        }
    }

    private fun handleUploadError(state: Int) {
        dismissLoading()
        showToast(if (state == 3) "添加盘盈失败" else "上报失败")
    }

    /** 初始化扫描器 */
    private fun initScanner() {
        // Runs on the AsyncTask's background thread from ScanInitTask. Decode result code 1 counts
        // as success and passes the data on; any other code shows a failure toast.
        scanner?.open(this)
        decoder.BarcodeDecoderFactory.getInstance().enablePlaySuccessSound(this, true)

        scanner?.setDecodeCallback { barcodeEntity: BarcodeEntity? ->
            if (barcodeEntity!!.resultCode == 1) {
                handleScanResult(barcodeEntity.barcodeData)
            } else {
                Toast.makeText(this, "识别失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** 扫码确认回调 */
    private fun onScanCode(code: String) {
        // Only newlines are stripped, so "AB12\n" is sent as "AB12"; the unstripped code is the
        // one passed on to onScanCodeResult.
        val scanCode = code.replace("\n", "")
        LogUtils.i("scanCode $scanCode")
        showLoading("")
        this.scanCode = scanCode

        val args: MutableMap<String, Any?> = mutableMapOf()
        args["code"] = scanCode
        args["task"] = task
        MethodChannelManager.invokeMethod(
            "native_inventory_scan_code_confirm", args,
            { result -> onScanCodeResult(code, result) }) { errorCode, errorMessage ->
            handleScanError(
                errorCode, errorMessage
            )
        }
    }

    /** 扫码结果处理 */
    @Suppress("UNCHECKED_CAST")
    private fun onScanCodeResult(code: String, result: Any?) {
        // The reply must carry "state" as an Int. The asset and remark are replaced on every
        // reply, including state 1; a state outside 1 to 5 changes no UI but still rebinds the
        // panel clicks.
        dismissLoading()
        if (result is Map<*, *>) {
            val map: MutableMap<String, Any?> = result as MutableMap<String, Any?>
            LogUtils.i("返回的数据$map")
            val state = map["state"] as Int

            asset = map["asset"] as MutableMap<String, Any?>?
            attrJson = Gson().toJson(map["attr"])
            remark = map["remark"]?.toString()

            when (state) {
                1 -> {
                    @Suppress("DEPRECATION")
                    (Toast.makeText(
                        this,
                        "当前资产已盘点，请扫描下一条",
                        Toast.LENGTH_LONG
                    ).apply {
                        setGravity(Gravity.CENTER, 0, 0)
                    }).show()
                }

                2 -> {
                    onInventoryResult(map)
                }

                3 -> {
                    showAssetStateUi(state)
                }

                4, 5 -> {
                    // For example, with no asset and code "AB12", the map becomes {"id": "AB12"}.
                    // showAssetStateUi then shows "AB12" as the name, because assetName is still
                    // absent, and only afterwards does fillAssetDefaults add the blank fields.
                    if (asset == null) asset = mutableMapOf<String, Any?>("id" to code)
                    showAssetStateUi(state)
                    fillAssetDefaults(code)
                }
            }
            // The click handlers are rebound on every reply so they capture the current state and
            // code.
            assetsLayout!!.setThrottledClick { onAssetsLayoutClick(state, code) }
            outAssetsLayout!!.setThrottledClick { onOutAssetsLayoutClick(state, code) }
        }
    }

    /** 扫码失败 */
    private fun handleScanError(code: String, message: String?) {
        // Only dismisses loading and shows a toast; the scan receiver stays registered, so
        // scanning can continue.
        dismissLoading()
        showToast("扫码确认失败")
    }


    /** 显示资产状态UI */
    private fun showAssetStateUi(state: Int) {
        // Scanning pauses until resetState. The date text uses the not-registered wording for
        // state 4 and the out-of-task wording for states 3 and 5, and the subtitle has its own
        // text for each of 3, 4 and 5.
        stopScanReceiver()

        viewBinding.thumbImage.visibility = View.GONE
        outAssetsLayout!!.visibility = View.VISIBLE
        viewBinding.extraLayout.visibility = View.VISIBLE
        viewBinding.durationText.visibility = if (manualEnabled) View.VISIBLE else View.GONE
        viewBinding.bottomLayout.visibility = View.GONE
        viewBinding.topLayout.visibility = View.VISIBLE
        viewBinding.subtitleText.visibility = View.VISIBLE


        viewBinding.dateText.text = when (state) {
            4 -> "不在册资产"
            else -> "任务外资产"
        }

        viewBinding.subtitleText.text = when (state) {
            3 -> "该资产不在此盘点任务中"
            4 -> "该资产不在此系统中"
            else -> "暂时无法判断是否在册"
        }

        viewBinding.sizeText.setThrottledClick { onIgnoreClick() }
        // State 3 can be confirmed at once. For states 4 and 5 the confirm button stays disabled
        // until the surplus page reports an asset through onSurplusUploadCall.
        if (state == 3) {
            fillAssetInfo(false)
            viewBinding.labelText.text = "添加盘盈"
            viewBinding.labelText.isEnabled = true
            viewBinding.labelText.setBackgroundResource(R.drawable.bg_confirm_ripple)
        } else {
            // With no asset name, the id is shown as the name together with a hint to fill in the
            // details; with a name, the code line shows "--".
            outAssetNameText!!.text = if (asset?.get("assetName") != null) asset!!["assetName"].toString() else asset?.get("id")
                .toString()
            outAssetCodeText!!.text = if (asset?.get("assetName") != null) "--" else "可填写资产信息后上报"

            viewBinding.labelText.isEnabled = false
            viewBinding.labelText.setBackgroundResource(R.drawable.bg_rect_transparent)
            viewBinding.labelText.text = "上报资产"
        }
        viewBinding.labelText.setThrottledClick { onSureClick(state) }
    }

    private fun onIgnoreClick() {
        resetState()
    }

    /**
     * Uses whatever photo the surplus page last returned, which may be null.
     */
    private fun onSureClick(state: Int) {
        startSurplusAdd(state, photo)
    }

    /** 重置状态 */
    private fun resetState() {
        // Brings the screen back to the scan prompt: photo, remark and checkbox are cleared,
        // result panels hidden, the camera unbound in photo mode and the receiver registered
        // again.
        this.photoPath = ""
        this.remark = ""

        viewBinding.selectCheckBox.isChecked = false
        photo = null

        viewBinding.dateText.text = "扫描二维码"
        viewBinding.cardView.visibility = View.GONE

        viewBinding.closeButton.visibility = View.GONE
        viewBinding.thumbImage.visibility = View.VISIBLE
        viewBinding.previewImage.visibility = View.GONE

        outAssetsLayout!!.visibility = View.GONE
        viewBinding.extraLayout.visibility = View.GONE

        viewBinding.bottomLayout.visibility = View.GONE

        viewBinding.titleText.isEnabled = false
        viewBinding.titleText.setBackgroundResource(R.drawable.bg_rect_transparent)

        if (manualEnabled) {
            viewBinding.durationText.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the manual button's space in the layout, while GONE would remove it.
            viewBinding.durationText.visibility = View.INVISIBLE
        }

        viewBinding.topLayout.visibility = View.GONE
        viewBinding.subtitleText.visibility = View.GONE

        if (this.takePhotoEnabled) {
            cameraProvider?.unbindAll()
        }
        registerScanReceiver()
    }

    /** 启动扫描流程 */
    private fun startScanFlow() {
        // Runs only after camera permission is granted. The height adjustments are posted so they
        // run after layout, when the screen size can be applied to views that have been laid out.
        if (this.takePhotoEnabled) {
            initClickListeners()
        }
        viewBinding.iconImage.post { adjustScanPreviewHeight() }

        if (DeviceChecker.isIdata()) {
            surplusHelper = SurplusHelper(this)
            surplusHelper!!.start(1)
        }

        registerScanReceiver()
    }

    /** 注册扫描广播接收器 */
    private fun registerScanReceiver() {
        // The flag is set on Chainway devices too, where nothing is registered, so
        // stopScanReceiver skips the unregister call there as well.
        if (!receiverRegistered) {
            receiverRegistered = true

            if (!DeviceChecker.isChainway()) {
                ScannerBroadcaster.enableFeedback(this)
                ScannerBroadcaster.enableScanner(this)
                ScannerBroadcaster.listenForScans(this.scanResultReceiver, this)
                registerReceiver(this.scanResultReceiver, IntentFilter("android.intent.action.SCANRESULT"))
            }
        }
    }

    /** 停止扫描广播接收器 */
    private fun stopScanReceiver() {
        // Unregistering is wrapped in try because unregisterReceiver throws when the receiver is
        // not registered.
        if (receiverRegistered) {
            receiverRegistered = false

            if (!DeviceChecker.isChainway()) {
                ScannerBroadcaster.disableFeedback(this)
                ScannerBroadcaster.disableScanner(this)
                try {
                    unregisterReceiver(this.scanResultReceiver)
                } catch (e: Exception) {
                    // 忽略注销失败
                }
            }
        }
    }

    /**
     * Takes the asset and photo reported by the surplus page and redraws the out-of-task panel.
     * The confirm button is enabled after showAssetStateUi, because for states 4 and 5 that call
     * disables it.
     */
    private fun onSurplusUploadCall(state: Int, call: MethodCall) {
        if (call.method == "native_report_asset") {
            asset = call.argument("asset")
            photo = call.argument("photo")

            showAssetStateUi(state)
            viewBinding.labelText.setBackgroundResource(R.drawable.bg_confirm_ripple)
            viewBinding.labelText.isEnabled = true
        }
    }

    /**
     * "native_edit_asset" goes back to Dart for saving only for a checked asset outside photo
     * mode; every other case replaces the asset locally and refreshes the panel for the current
     * mode. "native_ios_save_remark" stores the "remarks" argument.
     */
    private fun onAssetEditCall(state: Int, call: MethodCall) {
        val method: String = call.method
        if (method == "native_edit_asset") {
            if (state == 2 && !this.takePhotoEnabled) {
                openCheckedAssetEdit(call.argument("asset") as MutableMap<String, Any?>?)
            } else {
                asset = call.argument("asset") as MutableMap<String, Any?>?
                fillAssetInfo(takePhotoEnabled)
            }
        } else if (method == "native_ios_save_remark") {
            //iOS保存remark
            val arguments: Any = call.arguments()

            println(arguments.toString())

            remark = call.argument("remarks")
        }
    }

    private fun onHandInvClick() {
        finishWithResult(2)
    }

    /**
     * In photo mode this button commits the photo; otherwise it shows the manual-inventory prompt
     * and finishes with action type 2.
     */
    private fun onCommitNextClick() {
        if (this.takePhotoEnabled) {
            commitPhoto()
        } else {
            finishWithResult(2)
        }
    }

    /**
     * Action type 1 tells Flutter the user simply left.
     */
    private fun onCloseClick() {
        finishWithResult()
    }

    /** 初始化点击监听器 */
    private fun initClickListeners() {
        // The checkbox doubles as the shutter, and the debounce keeps quick taps from starting
        // several captures.
        viewBinding.selectCheckBox.setDebouncedClick { onTakePictureClick() }
        viewBinding.thumbImage.post { adjustCameraHeight() }
        viewBinding.previewView.post { adjustResultListHeight() }
    }

    /**
     * isChecked already reflects the tap. Checking it saves a JPEG named after the current
     * millisecond time in the first external media directory; unchecking it drops the photo path
     * and disables commit.
     */
    private fun onTakePictureClick() {
        if (viewBinding.selectCheckBox.isChecked) {
            val photoFile = File(externalMediaDirs[0], System.currentTimeMillis().toString() + ".jpg")
            val imageCapture: ImageCapture = this.imageCapture ?: return

            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

            imageCapture.takePicture(
                outputOptions,
                ContextCompat.getMainExecutor(this),
                PdaPhotoCaptureCallback(this, photoFile)
            )

        } else {
            this.photoPath = ""
            viewBinding.dateText.text = "已扫码，要求拍照"
            viewBinding.previewImage.visibility = View.GONE
            viewBinding.titleText.isEnabled = false
            viewBinding.titleText.setBackgroundResource(R.drawable.bg_rect_transparent)
        }
    }

    // ==================== 布局调整 ====================

    /** 调整扫描预览区域高度 */
    private fun adjustScanPreviewHeight() {
        // If screenHeight returns 1280 and dp(this, 90f) returns 180, the icon area gets 1100 px;
        // with dp(this, 34f) returning 68, the extra layout gets 1212 px.
        val screenH = DensityUtils.screenHeight(this)
        val offsetPx = DensityUtils.dp(this, 90f)
        var targetHeight = screenH - offsetPx

        var lp: ViewGroup.LayoutParams = viewBinding.iconImage.layoutParams
        lp.height = targetHeight
        viewBinding.iconImage.layoutParams = lp

        targetHeight = screenH - DensityUtils.dp(this, 34f)
        lp = viewBinding.extraLayout.layoutParams
        lp.height = targetHeight
        viewBinding.extraLayout.layoutParams = lp
    }

    /** 调整照片预览高度 */
    private fun adjustCameraHeight() {
        // The target is the screen height plus 67 dp, so with a 1280 px screen and 134 px for 67
        // dp the thumbnail becomes 1414 px, taller than the screen.
        val targetHeight = DensityUtils.screenHeight(this) + DensityUtils.dp(this, 67f)
        val lp = viewBinding.thumbImage.layoutParams
        lp.height = targetHeight
        viewBinding.thumbImage.layoutParams = lp
    }

    /** 调整结果列表高度 */
    private fun adjustResultListHeight() {
        val targetHeight = DensityUtils.screenHeight(this) - DensityUtils.dp(this, 34f)
        val lp = viewBinding.cardView.layoutParams
        lp.height = targetHeight
        viewBinding.cardView.layoutParams = lp
    }

    /**
     * Only key code 293 is handled here: the first press (repeatCount 0) starts a scan, while
     * auto-repeats from holding the key, or a null event, stop it. The key is consumed in both
     * cases.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        LogUtils.i("红外盘点页面 onKeyDown keyCode$keyCode")
        return if (keyCode == 293) {
            if (event != null && event.repeatCount == 0) {
                //短按开始扫描
                this.startScan()
            } else {
                this.stopScanning()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Cached engines are destroyed only when the activity is finishing, not when it is destroyed
     * for a configuration change.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraProvider?.unbindAll()

        stopScanReceiver()
        if (isFinishing) {
            destroyCachedEngine("detail")
            destroyCachedEngine("upload")
        }
    }

    /**
     * Together with onResume and onStop this runs the scanner lifecycle: stop on pause, close on
     * stop, then reopen and start on resume.
     */
    override fun onPause() {
        scanner?.stopScan()
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
        // Posts the string "resume" on the default EventBus each time the activity restarts.
        org.greenrobot.eventbus.EventBus.getDefault().post("resume")
    }

    override fun onResume() {
        super.onResume()

        scanner?.open(this)
        this.startScan()
    }

    override fun onStop() {
        releaseScanner()
        super.onStop()
    }

    private fun startScan() {
        scanner?.startScan()
    }

    /**
     * Replaces the task with the map from Dart and writes scanType 2 into it. For example, 7
     * checked and 3 unchecked shows "总进度 7/10", while 0 unchecked uses the completion prefix;
     * progress max is set only in initViews.
     */
    @Suppress("UNCHECKED_CAST")
    private fun bindTask(t: MutableMap<String, Any?>) {
        task = t
        task!!["scanType"] = 2
        // A missing count counts as 0; a count that is not an Int makes the cast throw.
        val checkedCount = (t["checkedCount"] ?: 0) as Int
        val uncheckedCount = (t["uncheckedCount"] ?: 0) as Int
        viewBinding.progressBar.progress = checkedCount
        viewBinding.nameText.text =
            (if (uncheckedCount == 0) "盘点完成 " else "总进度 ") + "$checkedCount/" + (uncheckedCount + checkedCount)
        viewBinding.counterText.text = "盘盈：" + (t["surplusCount"] ?: 0)
    }

    override fun createViewBinding(): ItemCameraBinding {
        return ItemCameraBinding.inflate(
            layoutInflater
        )
    }

    /**
     * On Chainway devices the decoder is created here and opened by ScanInitTask. The starting
     * task comes from the "inv" extra; progress and counts are drawn once from it, and camera
     * permission then gates startScanFlow.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.applyStatusBar(this, 2131034929, true)

        assetsLayout = viewBinding.includedPanel.root
        assetNameText = findViewById<TextView>(R.id.tvAssetName)
        assetCodeText = findViewById<TextView>(R.id.tvAssetCode)
        assetPhotoView = findViewById<ImageView>(R.id.ivAssetPhoto)

        outAssetsLayout = viewBinding.includedControls.root
        outAssetNameText = findViewById<TextView>(R.id.tvOutAssetName)
        outAssetCodeText = findViewById<TextView>(R.id.tvOutAssetCode)
        outAssetPhotoView = findViewById<ImageView>(R.id.ivOutAssetPhoto)

        if (DeviceChecker.isChainway()) {
            scanner = barcode.Barcode2DFactory.getInstance().selectDecoder()
            ScanInitTask().execute()
        }

        val intent = intent
        // A flag is true only when its value is the Int 1; a missing value counts as 0, and a
        // value of another type makes the cast throw.
        task = intent.getSerializableExtra("inv") as MutableMap<String, Any?>?
        takePhotoEnabled = (task?.get("enableTakePicture") ?: 0) as Int == 1
        manualEnabled = (task?.get("enableManual") ?: 0) as Int == 1

        viewBinding.infoText.setThrottledClick { onCloseClick() }
        viewBinding.durationText.setThrottledClick { onHandInvClick() }
        viewBinding.titleText.setThrottledClick { onCommitNextClick() }

        viewBinding.durationText.visibility = if (manualEnabled) View.VISIBLE else View.INVISIBLE


        val checkedCount = (task?.get("checkedCount") ?: 0) as Int
        val uncheckedCount = (task?.get("uncheckedCount") ?: 0) as Int
        viewBinding.progressBar.max = checkedCount + uncheckedCount
        viewBinding.progressBar.progress = checkedCount
        viewBinding.nameText.text = "总进度 " + checkedCount + "/" + (uncheckedCount + checkedCount)
        viewBinding.counterText.text = "盘盈：" + (task?.get("surplusCount") ?: 0)


        // 检查相机权限
        val granted = EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)
        // Without permission a rationale dialog appears first: confirming requests CAMERA with
        // request code 432, and cancelling closes the activity.
        if (granted) {
            startScanFlow()
        } else {
            AlertDialog.Builder(this).setPositiveButton("确认") { _, _ ->
                EasyPermissions.requestPermissions(
                    this, "盘点功能可能需访问相机功能，拒绝后将无法正常使用该功能。", 432, Manifest.permission.CAMERA
                )
            }.setNegativeButton("取消") { _, _ -> finish() }
                .setMessage("便于您使用该功能拍摄照片、扫码二维码，请您确认权限，拒绝后将无法使用该功能").setTitle("拍摄权限说明")
                .show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        startScanFlow()
    }

    /**
     * Only a denial for request code 432 sends the user to the app settings dialog.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == 432) {
            AppSettingsDialog.Builder(this).setTitle("提示").setPositiveButton("确定").setNegativeButton("取消")
                .setRationale("申请访问相机权限已被拒绝，功能无法正常使用。请点击“确定”去开启相机访问权限。").build().show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted and
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 初始化红外扫描设备的异步任务
     */
    internal inner class ScanInitTask :
        AsyncTask<String?, Void?, Boolean>() {
        /**
         * A non-cancelable spinner is shown on the main thread, while the scanner opens on the
         * background thread, and it closes in onPostExecute.
         */
        private var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@InventoryPdaRedActivity)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog!!.setMessage("红外设备初始化...")
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }

        override fun doInBackground(vararg params: String?): Boolean {
            return initInBackground(*params)
        }

        override fun onPostExecute(result: Boolean) {
            onInitFinished(result)
        }

        /**
         * Always reports success, whatever happened in initScanner.
         */
        fun initInBackground(vararg params: String?): Boolean {
            runInitScanner()
            return true
        }

        fun onInitFinished(success: Boolean) {
            super.onPostExecute(success)
            progressDialog!!.cancel()
        }
    }
}
