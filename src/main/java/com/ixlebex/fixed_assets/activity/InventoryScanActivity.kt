/*
 * Runs the camera screen for one inventory task: it scans codes, checks each one through a Flutter
 * method channel and shows the result. It can also require a photo, or open Flutter pages for an
 * asset's details and for surplus reporting. initViews reads the task map and checks camera
 * permission. initCamera calls startScan, and startScanner binds preview, analysis and capture to
 * this activity. When a code decodes, the camera is unbound and confirmCode sends the code. The
 * reply's state picks showInventoryResult or showState, and committing or submitting ends in
 * resetScanState, which starts scanning again. The fields task, asset, remark, photoPath and
 * photoData hold the current asset's state, and channel replies and Flutter page callbacks change
 * them.
 */
package com.ixlebex.fixed_assets.activity

import android.Manifest
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.YuvImage
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.util.Base64
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.ixlebex.fixed_assets.R

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

import java.io.ByteArrayOutputStream
import java.io.File

import app.device.StatusBarHelper
import org.greenrobot.eventbus.EventBus
import app.flutter.MethodChannelManager
import app.flutter.PluginChannel
import app.ui.BaseActivity
import app.ui.setThrottledClick
import app.ui.setThrottledClickWithInterval
import app.databinding.ItemVideoBinding
import image.ImageLoader
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.AppSettingsDialog

/**
 * Class: [InventoryScanActivity]
 *
 * Description: 盘点任务扫码Activity
 *
 */
class InventoryScanActivity : BaseActivity<ItemVideoBinding>(), EasyPermissions.PermissionCallbacks {
    /**
     * Views of the photo panel. refreshAssetViews(true) fills them when the task requires a photo
     * of each checked asset.
     */
    private var photoPanel: LinearLayout? = null
    private var assetNameView: TextView? = null
    private var assetCodeView: TextView? = null
    private var previewPhotoView: ImageView? = null
    /**
     * Views of the result card. showState and refreshAssetViews(false) fill them.
     */
    private var resultPanel: LinearLayout? = null
    private var assetNameText: TextView? = null
    private var assetCodeText: TextView? = null
    private var assetPhotoView: ImageView? = null

    /**
     * Rebuilt on every startScanner call, so a photo is always taken with the capture use case
     * bound most recently.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Both flags come from the task map in initViews and stay fixed for the life of the activity.
     */
    private var takePictureEnabled = false
    private var manualEnabled = false

    /**
     * Sent with every channel call. updateProgress and submitSurplus replace it with the task map
     * returned in replies.
     */
    private var task: MutableMap<String, Any>? = null
    /**
     * Set from the confirm reply, replaced by the Flutter pages' callbacks, or built by
     * fillEmptyAsset when the reply has none.
     */
    private var asset: MutableMap<String, Any>? = null
    /**
     * Path of the last saved JPEG. An empty string means there is no photo, and commitPhotoTask
     * attaches bytes only when the path is non-empty.
     */
    private var photoPath: String? = null
    /**
     * Gson JSON of the confirm reply's "attr" value. It is passed only to the asset detail route.
     */
    private var attrJson : String? = null
    private var remark : String? = null

    /**
     * Set when the provider future completes. unbindAll on it stops preview and analysis after a
     * scan, on finish and on destroy.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null

    /**
     * Photo bytes returned by the surplus page. They are put back into that page's route when it
     * reopens and are sent by submitSurplus through showState.
     */
    private var photoData: ByteArray? = null

    override fun createViewBinding(): ItemVideoBinding =
        ItemVideoBinding.inflate(layoutInflater)

    private val binding: ItemVideoBinding get() = viewBinding as ItemVideoBinding

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.applyStatusBar(this, R.color.black,true)
        // Unchecked cast of the "inv" extra. With no extra, task is null and every count and flag
        // below falls back to 0.
        task = intent.getSerializableExtra("inv") as MutableMap<String, Any>?

        task?.let {
            // The "as" cast binds tighter than "==", so the code reads (value ?: 0) as Int == 1. A
            // value of 1 gives true, 0 or a missing key gives false, and a non-Int value throws
            // ClassCastException.
            takePictureEnabled = (it["enableTakePicture"] ?: 0) as Int == 1
            manualEnabled = (it["enableManual"] ?: 0) as Int == 1
        }
        photoPanel = findViewById<LinearLayout?>(R.id.photo_panel)
        assetNameView = findViewById<TextView?>(R.id.asset_name)
        assetCodeView = findViewById<TextView?>(R.id.asset_code)
        previewPhotoView = findViewById<ImageView?>(R.id.preview_photo_view)
        resultPanel = findViewById<LinearLayout?>(R.id.result_card)
        assetNameText = findViewById<TextView?>(R.id.asset_name_text)
        assetCodeText = findViewById<TextView?>(R.id.asset_code_text)
        assetPhotoView = findViewById<ImageView?>(R.id.asset_photo_view)


        // dateText finishes with actionType 1. footerText, the manual option, finishes with
        // actionType 2.
        binding.dateText.setThrottledClick() {
            finishWithResult()
        }
        binding.footerText.setThrottledClick() {
            finishWithResult(2)
        }
        // In photo mode this is the commit button, which stays disabled until PhotoSaveCallback
        // enables it. Otherwise it only restarts scanning.
        binding.durationText.setThrottledClick() {
            if (takePictureEnabled) {
                commitPhotoTask()
            } else {
                resetScanState()
            }
        }
        binding.badgeText.setThrottledClickWithInterval() {
            resetScanState()
        }

        // INVISIBLE keeps the footer's layout space, unlike the GONE set when a result is shown.
        if (manualEnabled) {
            binding.footerText.visibility = View.VISIBLE
        } else {
            binding.footerText.visibility = View.INVISIBLE
        }

        // Both counts must be Int. For example, checked 3 and unchecked 7 give a bar max of 10,
        // progress 3 and the caption "总进度 3/10". The max is set only here.
        val checkedCount = (task?.get("checkedCount") ?: 0) as Int
        val uncheckedCount = (task?.get("uncheckedCount") ?: 0) as Int

        binding.progressBar.max = uncheckedCount + checkedCount
        binding.progressBar.progress = checkedCount
        binding.captionText.text = "总进度 $checkedCount/${uncheckedCount + checkedCount}"

        // Printed as-is with any type, so no cast is needed.
        val surplusCount = task?.get("surplusCount") ?: 0
        binding.titleText.text = "盘盈：$surplusCount"

        // Without permission, an explanation dialog opens first. Confirming requests CAMERA with
        // code 432, and cancelling closes the screen.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            initCamera()
        } else {
            AlertDialog.Builder(this)
                .setPositiveButton("确认") { _, _ ->
                    EasyPermissions.requestPermissions(
                        this,
                        "盘点功能可能需访问相机功能，拒绝后将无法正常使用该功能。",
                        432,
                        Manifest.permission.CAMERA
                    )
                }
                .setNegativeButton("取消") { _, _ -> finish() }
                .setMessage("便于您使用该功能拍摄照片、扫码二维码，请您确认权限，拒绝后将无法使用该功能")
                .setTitle("拍摄权限说明").show()
        }
    }

    /**
     * Starts the camera for any granted request code.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        initCamera()
    }

    /**
     * Only request code 432, the one used in initViews, leads to the app-settings dialog.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 432) {
            AppSettingsDialog.Builder(this)
                .setTitle("提示")
                .setPositiveButton("确定")
                .setNegativeButton("取消")
                .setRationale("申请访问相机权限已被拒绝，功能无法正常使用。请点击“确定”去开启相机访问权限。")
                .build()
                .show()
        }
    }

    /**
     * Forwarding to EasyPermissions is what makes onPermissionsGranted and onPermissionsDenied
     * run.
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
     * Posts the string "resume" to the default EventBus whenever the activity restarts after being
     * stopped, for example when a Flutter page opened from here closes.
     */
    override fun onRestart() {
        super.onRestart()
        EventBus.getDefault().post("resume")
    }

    /**
     * The engines cached under "detail" and "upload" are destroyed only when the activity is
     * really finishing.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraProvider?.unbindAll()
        if (isFinishing) {
            destroyCachedEngine("detail")
            destroyCachedEngine("upload")
        }
    }

    // Swallows the back key; the page is left through the close button only
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes KEYCODE_BACK by returning true. Other keys return false, so they are reported
        // as not handled here.
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    /**
     * camera is null until startScanner's listener binds it. Until then the safe calls make the
     * torch switch do nothing.
     */
    fun initCamera() {
        photoPanel!!.visibility = View.GONE
        startScan()

        binding.muteCheckBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    camera?.cameraControl?.enableTorch(true)
                } else {
                    camera?.cameraControl?.enableTorch(false)
                }
        }

        // The capture checkbox is wired only when the task requires a photo.
        if (takePictureEnabled) {
            setupCameraCheckbox()
        }
    }

    /**
     * Checking the box takes a photo into the first external media directory, named by the current
     * epoch milliseconds. The callback runs on the main executor. If imageCapture is null, no
     * photo is taken.
     */
    private fun setupCameraCheckbox() {
        binding.selectCheckBox.setThrottledClickWithInterval {
            if (binding.selectCheckBox.isChecked) {
                val photoFile = File(
                    externalMediaDirs[0],
                    "${System.currentTimeMillis()}.jpg"
                )

                val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

                imageCapture?.takePicture(
                    outputOptions,
                    ContextCompat.getMainExecutor(this@InventoryScanActivity),
                    PhotoSaveCallback(this@InventoryScanActivity, photoFile)
                )
            } else {
                // Unchecking drops the photo path and disables the commit button, so a commit
                // after this sends no photo bytes.
                photoPath = ""
                binding.extraText.text = "已扫码，要求拍照"
                binding.durationText.isEnabled = false
                binding.thumbImage.visibility = View.GONE
                binding.durationText.setBackgroundResource(R.drawable.theme_rounded3)
            }
        }
    }

    /**
     * The callback unbinds every use case before confirmCode runs. This stops the analyzer, so one
     * code is not sent again from later frames while the reply is pending.
     */
    fun startScan() {
        startScanner("扫描二维码", true, scanCallback = {
            cameraProvider?.unbindAll()
            confirmCode(it)
        })
    }

    /**
     * Reply states: 1 means already checked and scanning resumes, 2 means checked now, 3 means
     * outside this task, and 4 or 5 are codes without a registered asset. A reply without "state"
     * changes no view.
     */
    private fun confirmCode(code: String) {
        showLoading("")
        val inv = mapOf(
            "code" to code,
            "task" to (task)
        )
        MethodChannelManager.invokeMethod(
            "native_inventory_scan_code_confirm",
            inv,
            success = {
                dismissLoading()
                if (it is Map<*, *>) {
                    val map = it as MutableMap<String, Any>
                    if (map["state"] != null) {
                        val state = map["state"] as Int
                        // The reply may have no asset, and the 4 and 5 branch below handles that
                        // case.
                        asset = map["asset"] as MutableMap<String, Any>?
                        attrJson = Gson().toJson(map["attr"])
                        remark = map["remark"]?.toString()
                        when (state) {
                            1 -> {
                                // Scanning restarts 500 ms after the toast.
                                Handler().postDelayed({
                                    startScan()
                                }, 500)
                                showToast("当前资产已盘点，请扫描下一条")
                            }

                            2 -> {
                                showInventoryResult(map)
                            }

                            4, 5 -> {
                                showState(state, null)
                                // showState runs first and, with a null asset, writes "null" as
                                // the name. This line replaces it with the scanned code.
                                // fillEmptyAsset then builds an asset whose id is the code.
                                if (asset == null) assetNameText!!.text = code
                                fillEmptyAsset(code)
                            }
                            3 -> {
                                showState(state, null)
                            }
                        }

                        // Both listeners are set again on every reply, so they capture this scan's
                        // code and state. States 4 and 5 open the surplus page, and any other
                        // state opens the detail page.
                        resultPanel!!.setThrottledClick {
                            if (state == 4 || state == 5) {
                                openSurplusPage(code, state)
                            } else {
                                openAssetDetail(state)
                            }
                        }
                        photoPanel!!.setThrottledClick {
                            if (state == 4 || state == 5) {
                                openSurplusPage(code, state)
                            } else {
                                openAssetDetail(state)
                            }
                        }
                    }
                }
            },
            error = { errorCode, errorMessage  ->
                dismissLoading()
                Handler().postDelayed({
                    startScan()
                }, 500)
            })
    }

    /**
     * In photo mode, shows the photo panel, checkbox and commit button. Otherwise it shows the
     * result card and updates progress from the reply's "task", which must be present because the
     * cast is non-null.
     */
    private fun showInventoryResult(map: Map<String, Any>) {
        refreshAssetViews(takePictureEnabled)
        // cancel manual
        binding.footerText.visibility = View.GONE

        if (takePictureEnabled) {
            binding.durationText.visibility = View.VISIBLE
            binding.chipLayout.visibility = View.GONE
            binding.selectCheckBox.visibility = View.VISIBLE
            photoPanel!!.visibility = View.VISIBLE
            // With default arguments, isScan is false: the camera is bound again for preview and
            // capture, and every analysis frame is closed without decoding.
            startScanner()
        } else {
            binding.actionLayout.visibility = View.VISIBLE
            resultPanel!!.visibility = View.VISIBLE
            binding.sizeText.visibility = View.GONE
            binding.contentLayout.visibility = View.GONE
            binding.badgeText.visibility = View.VISIBLE
            val task = map["task"] as MutableMap<String, Any>
            updateProgress(task)

            binding.badgeText.text = "扫描下一条"
            binding.extraText.text = "盘点成功"
            

            binding.iconImage.visibility = View.VISIBLE
        }
    }

    /**
     * Sends task, asset, remark and the photo bytes. Code 0 updates progress and resets for the
     * next scan, and any other code keeps the current screen so the commit can be retried.
     */
    private fun commitPhotoTask() {
        showLoading("正在提交...")
        val map = mutableMapOf<String, Any?>(
            "task" to (task),
            "asset" to (asset),
            "remarks" to remark
        )
        if (!photoPath.isNullOrEmpty()) {
            // Reads the whole saved JPEG into memory for the channel call.
            map["photoData"] = File(photoPath!!).readBytes()
        }

        MethodChannelManager.invokeMethod(
            "native_inventory_scan_photo_commit",
            map,
            success = {
                if (it is Map<*, *>) {
                    val map = it as MutableMap<String, Any>
                    val code = map["code"] as Int
                    if (code == 0) {
                        showToast("盘点成功")
                        updateProgress(map["task"] as MutableMap<String, Any>)
                        resetScanState()
                    } else {
                        showToast("盘点失败")
                    }
                }
                dismissLoading()
            },
            error = { code, message ->
                dismissLoading()
                showToast("盘点失败")
            }
        )
    }

    /**
     * Clears the per-asset photo and remark, brings back the scanning layout, unchecks the capture
     * box and starts scanning again. asset and attrJson are kept until the next confirm reply
     * replaces them.
     */
    private fun resetScanState() {

        photoPath = ""
        remark = ""
        photoData = null

        binding.cardView.visibility = View.VISIBLE
        binding.iconImage.visibility = View.GONE
        binding.thumbImage.visibility = View.GONE

        binding.actionLayout.visibility = View.GONE
        resultPanel!!.visibility = View.GONE
        binding.chipLayout.visibility = View.VISIBLE
        binding.selectCheckBox.visibility = View.GONE
        photoPanel!!.visibility = View.GONE

        binding.durationText.visibility = View.GONE


        // The commit button is disabled again, so a new photo must be saved before the next
        // commit.
        binding.durationText.isEnabled = false
        binding.durationText.setBackgroundResource(R.drawable.theme_rounded3)

        if (manualEnabled) {
            binding.footerText.visibility = View.VISIBLE
        } else {
            binding.footerText.visibility = View.INVISIBLE
        }

        binding.selectCheckBox.isChecked = false

        startScan()
    }

    /**
     * With no asset, a map whose id is the code is created. Either way, eleven fields are then set
     * to "", which overwrites any values from the reply. For example, code "A1" gives {id="A1",
     * assetName="", …}.
     */
    private fun fillEmptyAsset(code: String) {
        if (asset == null) {
            asset = mutableMapOf<String, Any>()
            asset!!["id"] = code
        }

        asset?.apply {
            set("assetName", "")
            set("assetCategory", "")
            set("assetCategoryText", "")
            set("assetTpl", "")
            set("assetTplText", "")
            set("storageArea", "")
            set("storageAreaText", "")
            set("useOrg", "")
            set("useOrgText", "")
            set("usePerson", "")
            set("usePersonText", "")
        }
    }

    /**
     * Stores the map as the task. The bar max set in initViews is not changed. With unchecked 0,
     * the caption switches to "盘点完成", for example "盘点完成 10/10". A null map shows 0/0.
     */
    private fun updateProgress(map: MutableMap<String, Any>?) {
        task = map

        val checkedCount = (map?.get("checkedCount") ?: 0) as Int
        val uncheckedCount = (map?.get("uncheckedCount") ?: 0) as Int

        binding.progressBar.progress = checkedCount
        binding.captionText.text = "${
            if (uncheckedCount == 0) {
                "盘点完成 "
            } else {
                "总进度 "
            }
        }$checkedCount/${uncheckedCount + checkedCount}"

        val surplusCount = map?.get("surplusCount") ?: 0
        binding.titleText.text = "盘盈：$surplusCount"
    }

    /**
     * Vibrates for 200 ms after a successful decode.
     */
    fun vibrate2() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    /**
     * Replies to the Flutter side with action "finish", actionType 1 by default or 2 for manual,
     * and the current remark. The camera is unbound before finish().
     */
    private fun finishWithResult(inventoryState: Int = 1, remark: String? = this.remark) {
        val map = mapOf(
            "action" to "finish",
            "actionType" to inventoryState,
            "remark" to remark,
        )
        MethodChannelManager.replyResult(map)
        cameraProvider?.unbindAll()

        finish()
    }


    /**
     * Shows the card for states 3, 4 and 5. State 3 draws the reply's asset and enables "添加盘盈".
     * Other states draw name or id and keep "上报资产" disabled until the surplus page reports back.
     */
    fun showState(state: Int, photo: ByteArray?) {
        binding.footerText.visibility = View.GONE
        binding.cardView.visibility = View.GONE
        binding.durationText.visibility = View.GONE
        binding.actionLayout.visibility = View.VISIBLE
        binding.contentLayout.visibility = View.VISIBLE
        binding.badgeText.visibility = View.GONE
        resultPanel!!.visibility = View.VISIBLE
        binding.sizeText.visibility = View.VISIBLE

        // States 3 and anything other than 4 share the first label. Only sizeText gives state 5
        // its own text.
        binding.extraText.text = when (state) {
            3 -> "任务外资产"
            4 -> "不在册资产"
            else -> "任务外资产"
        }

        binding.sizeText.text = when (state) {
            3 -> "该资产不在此盘点任务中"
            4 -> "该资产不在此系统中"
            else -> "暂时无法判断是否在册"
        }
        // nameText drops this result and scans again.
        binding.nameText.setThrottledClick() {
            resetScanState()
        }

        if (state == 3) {
            refreshAssetViews(takePhoto = false)
            binding.hintText.text = "添加盘盈"
            binding.hintText.isEnabled = true
            binding.hintText.setBackgroundResource(R.drawable.peach_rounded3)
        } else {
            // A blank assetName, as left by fillEmptyAsset, still counts as present. It shows as
            // an empty name with "--" below it, and the hint appears only when the key is missing.
            val code = asset?.get("assetName") ?: asset?.get("id")
            assetNameText!!.text = code.toString()
            assetCodeText!!.text = if (asset?.get("assetName") == null) {
                "可填写资产信息后上报"
            } else {
                "--"
            }
            binding.hintText.isEnabled = false
            binding.hintText.setBackgroundResource(R.drawable.theme_rounded3)
            binding.hintText.text = "上报资产"

            if (photo != null) {
                // Photo bytes returned by the surplus page are decoded and shown. Without them, a
                // fixed placeholder drawable is used.
                val bitmap: Bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.size)
                ImageLoader.loadBitmap(bitmap, assetPhotoView!!, 6)
            } else assetPhotoView!!.setImageResource(R.drawable.pic_car)
        }

        // The click captures this call's state and photo. When the surplus page reports back, this
        // listener is replaced with one holding the new photo.
        binding.hintText.setThrottledClick() {
            submitSurplus(state, photo)
        }
    }

    /**
     * Builds a new engine whose initial route carries asset, task, attr, remark and state as
     * URI-encoded JSON. "&&" binds tighter than "||", so isHaveDisk is "1" for state 1, or for
     * state 2 without photo mode. State 2 in photo mode gives "0".
     */
    private fun openAssetDetail(state: Int) {
        val flutterEngine = FlutterEngine(this)

        val gson  = Gson()
        val taskJson = gson.toJson(task)
        val assetJson = gson.toJson(asset)
        val isHaveDisk = if (state == 1 || state == 2 && !takePictureEnabled) "1" else "0"
        flutterEngine.navigationChannel.setInitialRoute(
            "assetDetail?" +
                    "asset=" +  Uri.encode(assetJson)+
                    "&isHaveDisk=" + isHaveDisk+
                    "&task=" + Uri.encode(taskJson) +
                    "&attr=" + Uri.encode(attrJson) +
                    "&remark=" + Uri.encode(remark) +
                    "&state="+ state
        )
        flutterEngine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())

        // Each call makes a new engine, destroys the one cached under "detail" and replaces it.
        // FlutterActivity.withCachedEngine picks up the entry just stored.
        destroyCachedEngine("detail")
        FlutterEngineCache.getInstance().put("detail", flutterEngine)

        // When isHaveDisk is "1", the detail page's edit is saved through editAsset. Otherwise it
        // only replaces the local asset and redraws. The remark from the page is stored for later
        // commits and finish.
        PluginChannel.setup(flutterEngine) { call ->
            when (call.method) {
                "native_edit_asset" -> {
                    if (call.argument<String>("isHaveDisk") == "1"){
                        editAsset(call.argument<MutableMap<String, Any>>("asset"))
                    } else {
                        asset = call.argument<MutableMap<String, Any>>("asset")
                        refreshAssetViews(takePictureEnabled)
                    }
                }
                "native_ios_save_remark" -> {
                    remark = call.argument<String>("remarks")
                }
            }
        }
        startActivity(FlutterActivity.withCachedEngine("detail").build(this))
    }

    /**
     * Opens the surplus page with the scanned code, asset JSON and, if present, the Base64 photo.
     * When the page reports, the returned asset and photo replace the local ones and the result
     * card is redrawn with the same state, with reporting enabled.
     */
    private fun openSurplusPage(code: String?, state: Int) {
        val flutterEngine = FlutterEngine(this)

        val gson  = Gson()
        val photo = photoData
        flutterEngine.navigationChannel.setInitialRoute(
            "surplus?" +
                    "scanCode=" +  Uri.encode(code)+
                    "&asset=" + Uri.encode(gson.toJson(asset)) +
                    "&" + if (photo != null) "photo=" + Uri.encode(
                Base64.encodeToString(
                    photo,
                    Base64.DEFAULT
                )
            ) else ""
        )
        flutterEngine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())

        // Like "detail", the "upload" cache entry is replaced on every call, so withCachedEngine
        // below starts the engine just built.
        destroyCachedEngine("upload")
        FlutterEngineCache.getInstance().put("upload", flutterEngine)
        PluginChannel.setup(flutterEngine) { call ->
             if (call.method == "native_report_asset") {
                 asset = call.argument<MutableMap<String, Any>>("asset")
                 photoData = call.argument<ByteArray>("photo")
                 showState(state, photoData)
                 binding.hintText.setBackgroundResource(R.drawable.peach_rounded3)
                 binding.hintText.isEnabled = true
             }
        }
        startActivity(FlutterActivity.withCachedEngine("upload").build(this))
    }

    /**
     * Saves the edited asset of an already-checked item. Only on code 0 is it adopted and the
     * result card redrawn. Any failure leaves the local asset unchanged.
     */
    private fun editAsset(argument: MutableMap<String, Any>?) {
        val inv = mapOf(
            "asset" to argument,
            "task" to task
        )
        MethodChannelManager.invokeMethod(
            "native_inventory_checked_asset_edit",
            inv,
            success = {
                if (it is Map<*, *>) {
                    val map = it as MutableMap<String, Any>
                    val code = map["code"] as Int
                    if (code == 0) {
                        showToast("编辑成功")
                        asset = argument
                        refreshAssetViews(false)
                    } else {
                        showToast("编辑失败")
                    }
                }
            },
            error = { code, message ->
                showToast("编辑失败")
            }
        )
    }


    /**
     * task is replaced from the reply before the code is checked, so "task" must be in every map
     * reply. Code 0 clears photoData and updates progress. Code 1 means the asset is already in
     * the surplus list and resets without a progress update.
     */
    private fun submitSurplus(state: Int, photo: ByteArray?) {
        val inv = mapOf(
            "task" to (task),
            "asset" to (asset),
            "state" to state,
            "photoData" to photo
        )
        MethodChannelManager.invokeMethod(
            "native_inventory_surplus_add_asset",
            inv,
            success = { it ->
                dismissLoading()
                if (it is Map<*, *>) {
                    val code = it["code"] as Int
                    task = it["task"] as MutableMap<String, Any>
                    when (code) {
                        0 -> {
                            showToast(if (state == 3) "添加盘盈成功" else "上报成功")
                            photoData = null
                            updateProgress(task)
                            resetScanState()
                        }

                        1 -> {
                            showToast("已在盘盈列表，更新成功")
                            resetScanState()
                        }
                        else -> {
                            showToast(if (state == 3) "添加盘盈失败" else "上报失败")
                        }
                    }
                }
            },
            error = { code, msg ->
                dismissLoading()
                showToast(if (state == 3) "添加盘盈失败" else "上报失败")
            })
    }

    /**
     * true fills the photo panel and false fills the result card. A missing name or code shows as
     * the text "null", because toString is called on the null value.
     */
    private fun refreshAssetViews(takePhoto: Boolean) {
        if (takePhoto) {
            assetNameView!!.text = asset?.get("assetName").toString()
            assetCodeView!!.text = asset?.get("assetCode").toString()

            // A single URL string becomes a one-element list. Any other non-list value throws
            // ClassCastException, and the preview loads only when the list is non-empty.
            val photos = asset?.get("assetPhoto").let { if (it is String) listOf(it) else it as List<String>? }
            if (photos?.isNotEmpty() == true) {
                ImageLoader.load(
                    photos.getOrNull(0) ?: "",
                    previewPhotoView!!,
                    R.drawable.card_icon,
                    R.drawable.card_icon,
                    6
                )
            }
        } else {
            assetNameText!!.text = asset?.get("assetName").toString()
            assetCodeText!!.text = asset?.get("assetCode").toString()

            // The result card always calls the loader. With no photo it passes "", which leaves
            // the card_icon placeholder.
            when (val assetPhoto = asset?.get("assetPhoto")) {
                is MutableList<*> -> {
                    val photoList = assetPhoto as MutableList<String>
                    if (photoList.size > 0) {
                        ImageLoader.load(photoList[0].toString(), assetPhotoView!!, R.drawable.card_icon, R.drawable.card_icon, 6)
                    }
                }
                is String -> {
                    ImageLoader.load(assetPhoto, assetPhotoView!!, R.drawable.card_icon, R.drawable.card_icon, 6)
                }
                else -> {
                    ImageLoader.load("", assetPhotoView!!, R.drawable.card_icon, R.drawable.card_icon, 6)
                }
            }
        }
    }

    /**
     * Sets the title and binds preview, capture and analysis once the provider is ready. With
     * isScan false, frames are closed at once. Only the scan path decodes frames and calls
     * scanCallback.
     */
    fun startScanner(title: String = "已扫码，要求拍照", isScan: Boolean = false, scanCallback: (String) -> Unit = {
    }
    ) {
        binding.extraText.text = title

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()

            val preview = Preview.Builder()
                .setTargetResolution(Size(720, 720))
                .build().also {
                    it.setSurfaceProvider(binding.previewView.surfaceProvider)
                }

            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY).setFlashMode(
                    ImageCapture.FLASH_MODE_AUTO
                )
                .setTargetResolution(Size(720,720))
                .build()

            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()

            val useCaseGroup = UseCaseGroup.Builder()
                .addUseCase(preview)
                .addUseCase(imageAnalysis)
                .addUseCase(imageCapture!!)
                .build()

            // The analyzer runs on the main thread. With KEEP_ONLY_LATEST, frames arriving during
            // a decode are dropped, not queued.
            imageAnalysis.setAnalyzer(CameraXExecutors.mainThreadExecutor()) { image ->
                Log.e("BarcodeAnalyzer", "resolved!!! = ${image.height}---${image.width}")
                val values = mutableListOf(ImageFormat.YUV_420_888)
                values.addAll(listOf(
                    ImageFormat.YUV_422_888,
                    ImageFormat.YUV_444_888
                ))

                if (!values.contains(image.format) && isScan) {
                    Log.e("BarcodeAnalyzer", "expect YUV_420_888, now = ${image.format}")
                    image.close()
                    return@setAnalyzer
                } else if (isScan) {
                    // The frame is copied into a Bitmap and closed before decoding, so CameraX can
                    // reuse its buffers during the slower decode.
                    val bitmap = image.yuvToBitmap()
                    image.close()
                    var result: String = ""
                    val hmsScanList: Array<HmsScan>? = ScanUtil.decodeWithBitmap(
                        this, bitmap, HmsScanAnalyzerOptions.Creator()
                            .setHmsScanTypes(8191)
                            .setPhotoMode(false)
                            .create()
                    )
                    LogUtils.i("scan kit analyzeContent result:${hmsScanList}")
                    // Only the first decoded code's original value is used. No hit leaves an empty
                    // string, which skips the callback.
                    result = if (hmsScanList.isNullOrEmpty()) "" else hmsScanList?.get(0)?.originalValue ?: ""
                    val cornerPoints: Array<Point>? = if (hmsScanList.isNullOrEmpty()) null else hmsScanList[0].cornerPoints
                    if(!hmsScanList.isNullOrEmpty()) {
                        LogUtils.i("scan kit analyzeContent corner points:${hmsScanList?.get(0)?.cornerPoints?.contentToString()}")
                        LogUtils.i("scan kit analyzeContent border rect:${hmsScanList?.get(0)?.borderRect}")
                    }
                    if (result != null) {
                        try {
                            // A non-empty result vibrates and hands the text to scanCallback. In
                            // startScan, that unbinds the camera so no further frames arrive.
                            if (result.isNotEmpty()) {
                                vibrate2()
                                scanCallback(result)
                                Log.e("BarcodeAnalyzer", "resolved!!! = $result")
                            }
                        } catch (e: Exception) {
                            image.close()
                            Log.d("BarcodeAnalyzer", "Error decoding barcode")
                        }
                    }
                } else {
                    image.close()
                }
            }

            try {
                // Unbinding first means a repeat call replaces the use cases instead of adding to
                // them. A binding failure is only logged.
                cameraProvider?.unbindAll()
                camera = cameraProvider?.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, useCaseGroup)
            } catch (e: Exception) {
                Log.e("TAG", "Use case binding failed", e)
            }

        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Runs on the main executor passed to takePicture. On save it records the path, shows the
     * thumbnail and enables the commit button.
     */
    private class PhotoSaveCallback(
        private val activity: InventoryScanActivity,
        private val file: File
    ) : ImageCapture.OnImageSavedCallback {
        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
            activity.photoPath = file.path
            ImageLoader.loadWithSize(activity.binding.thumbImage, file.path, 0, 0)
            Log.d("TAG", "拍照成功，保存路径: ${Uri.fromFile(file)}")

            activity.binding.apply {
                extraText.text = "已拍照"
                thumbImage.visibility = View.VISIBLE
                durationText.isEnabled = true
                durationText.setBackgroundResource(R.drawable.peach_rounded3)
            }
        }

        /**
         * A failed capture is only logged. The checkbox stays checked and commit stays disabled.
         */
        override fun onError(exc: ImageCaptureException) {
            Log.e("TAG", "Photo capture failed: ${exc.message}", exc)
        }
    }

    /**
     * Writes w*h luma bytes, then (h/2)*(w/2) V,U pairs, reading each sample by row and pixel
     * stride with absolute gets. For 720x720 that is 518400 Y bytes plus 259200 chroma bytes, or
     * 777600 in total.
     */
    private fun copyPlanesToNv21(image: ImageProxy, nv21: ByteArray) {
        val w = image.width
        val h = image.height
        val yPlane = image.planes[0]
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]
        var pos = 0
        for (row in 0 until h) {
            for (col in 0 until w) {
                nv21[pos++] = yPlane.buffer.get(row * yPlane.rowStride + col * yPlane.pixelStride)
            }
        }
        for (row in 0 until h / 2) {
            for (col in 0 until w / 2) {
                nv21[pos++] = vPlane.buffer.get(row * vPlane.rowStride + col * vPlane.pixelStride)
                nv21[pos++] = uPlane.buffer.get(row * uPlane.rowStride + col * uPlane.pixelStride)
            }
        }
    }

    // Packs the Y, V and U planes into an NV21 buffer and decodes it through JPEG
    fun ImageProxy.yuvToBitmap(): Bitmap {
        // 3/2 bytes per pixel: one luma byte per pixel, plus one V and one U byte for each 2x2
        // block.
        val nv21 = ByteArray(width * height * 3 / 2)

        // NV21 stores the full Y plane first and the chroma after it with V ahead of U. That is
        // why each V sample is written before its U sample, even though U is plane 1.
        copyPlanesToNv21(this, nv21)

        val yuvImage = YuvImage(nv21, ImageFormat.NV21, this.width, this.height, null)
        val out = ByteArrayOutputStream()
        // The whole frame is compressed at quality 75 and then decoded as ARGB_8888. The !! turns
        // a failed decode into a NullPointerException.
        yuvImage.compressToJpeg(Rect(0, 0, yuvImage.width, yuvImage.height), 75, out)
        val imageBytes = out.toByteArray()

        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)!!
    }
    }
