/*
 * Screen for committing a manual inventory entry, with an optional required photo. initViews reads
 * the task map from the intent, then setupViews lays out the card. When a photo is required,
 * setupViews checks camera permission before bindCamera binds preview, analysis and capture to the
 * back camera. A capture writes a JPEG whose path PhotoCaptureCallback stores in picturePath, and
 * onResume also restores that path; submit sends the remark, task and photo bytes over the method
 * channel. The close button, a successful commit and cancelling the permission dialog all leave
 * through finishWithResult, which replies to the channel with an action type and unbinds the
 * camera.
 */
package com.ixlebex.fixed_assets.activity

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.Camera
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ImageCapture
import androidx.camera.core.CameraSelector
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.lifecycle.ProcessCameraProvider
import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.databinding.ActivityInventoryHandBinding
import app.device.DensityUtils
import app.device.StatusBarHelper
import app.flutter.MethodChannelManager
import image.ImageLoader
import app.ui.BaseActivity
import app.ui.setThrottledClick
import app.ui.setThrottledClickWithInterval
import com.ixlebex.fixed_assets.R
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class InventoryHandActivity : BaseActivity<ActivityInventoryHandBinding>(),
    EasyPermissions.PermissionCallbacks {
    /**
     * Task map passed under the "inv" extra. It stays null when the extra is absent and is sent
     * back as "task" on submit.
     */
    private var inventoryData: MutableMap<String, Any?>? = null
    /**
     * True only when the task's enableTakePicture equals 1. It decides whether the camera card is
     * shown and whether submit starts disabled.
     */
    private var takePictureEnabled = false
    /**
     * Path of the photo to submit; an empty string means no photo. It is public because
     * PhotoCaptureCallback writes it, and finishWithResult reports null as empty.
     */
    var picturePath: String? = ""
    /**
     * Set once the provider future resolves in bindCamera, and public so PhotoCaptureCallback can
     * unbind after a capture. It is null until then, so the earlier unbind calls do nothing.
     */
    var cameraProvider: ProcessCameraProvider? = null
    /**
     * Rebuilt on every bindCamera; the capture toggle does nothing while this is still null.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Holds the camera returned by the last successful bindToLifecycle.
     */
    private var camera: Camera? = null

    override fun createViewBinding() = ActivityInventoryHandBinding.inflate(layoutInflater)

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.applyStatusBar(this, R.color.colorMainBg, true)

        // 获取传递的盘点数据
        val extraData = intent.getSerializableExtra("inv") as MutableMap<String, Any?>?
        inventoryData = extraData
        // A missing key counts as 0, so the photo requirement is off by default; a present value
        // must be an Int or the cast throws.
        takePictureEnabled = ((inventoryData?.get("enableTakePicture") ?: 0) as Int) == 1
        // picturePath wins over pictureUrl. If both are absent the path is empty, and onResume
        // shows no photo.
        picturePath = (inventoryData?.get("picturePath") ?: inventoryData?.get("pictureUrl") ?: "") as String

        setupViews()
        applyScreenLayout()
    }

    private fun applyScreenLayout() {
        // Screens whose side exceeds 1920 keep the layout defaults. Smaller ones get a 48dp submit
        // button and reduced text sizes.
        if (DensityUtils.screenSide(this) > 1920 && DensityUtils.screenSide(this) > 1080) return
        viewBinding.handSubmit.let { button ->
            val params = button.layoutParams as RelativeLayout.LayoutParams
            params.height = DensityUtils.dpToPx(this, 48f)
            button.layoutParams = params
        }
        viewBinding.handTitle.textSize = 18f
        viewBinding.remark.textSize = 14.5f
        viewBinding.remarkCount.textSize = 13f
        viewBinding.handSubmit.textSize = 14.5f
    }

    private fun setupViews() = with(viewBinding) {
        handTitle.text = if (takePictureEnabled) "手动盘点，要求拍照" else "手动盘点"

        cameraLayout.visibility = if (takePictureEnabled) View.VISIBLE else View.GONE
        handClose.visibility = View.VISIBLE

        (handCard.layoutParams as RelativeLayout.LayoutParams).let { params ->
            params.setMargins(0, 0, 0, 0)
            // When a photo is required, submit starts disabled. Only
            // PhotoCaptureCallback.onImageSaved enables it again.
            if (takePictureEnabled) {
                handSubmit.apply {
                    isEnabled = false
                    setBackgroundResource(R.drawable.blue_btn_enable_shape)
                }
                // Card height scales with screenSide: 2400 gives 1920 (80 percent) and 1280 gives
                // 1152 (90 percent).
                params.height =
                    if (DensityUtils.screenSide(this@InventoryHandActivity) > 1920) (DensityUtils.screenSide(
                        this@InventoryHandActivity
                    ) * 0.8f).toInt() else (DensityUtils.screenSide(this@InventoryHandActivity) * 0.9f).toInt()
                (cameraLayout.layoutParams as LinearLayout.LayoutParams).apply {
                    setMargins(
                        DensityUtils.dpToPx(this@InventoryHandActivity, 12f),
                        DensityUtils.dpToPx(this@InventoryHandActivity, 12f),
                        DensityUtils.dpToPx(this@InventoryHandActivity, 12f),
                        DensityUtils.dpToPx(this@InventoryHandActivity, 12f)
                    )
                    cameraLayout.layoutParams = this
                }
            } else {
                // Without a photo the card is a fixed 300dp and submit is enabled from the start,
                // with the remark box taking 100dp.
                params.height = DensityUtils.dpToPx(this@InventoryHandActivity, 300f)
                handSubmit.apply {
                    isEnabled = true
                    setBackgroundResource(R.drawable.blue_btn_selector0)
                }
                (remark.layoutParams as RelativeLayout.LayoutParams).apply {
                    height = DensityUtils.dpToPx(this@InventoryHandActivity, 100f)
                    setMargins(
                        DensityUtils.dpToPx(this@InventoryHandActivity, 15f),
                        DensityUtils.dpToPx(this@InventoryHandActivity, 30f),
                        DensityUtils.dpToPx(this@InventoryHandActivity, 15f),
                        DensityUtils.dpToPx(this@InventoryHandActivity, 15f)
                    )
                    remark.layoutParams = this
                }
                (remarkCount.layoutParams as RelativeLayout.LayoutParams).apply {
                    setMargins(
                        0,
                        DensityUtils.dpToPx(this@InventoryHandActivity, 110f),
                        DensityUtils.dpToPx(this@InventoryHandActivity, 37f),
                        0
                    )
                    remarkCount.layoutParams = this
                }
            }
            handCard.layoutParams = params
        }
        handCard.setBackgroundResource(R.drawable.bg_tab_shape)

        handDivider.visibility = View.VISIBLE

        remark.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val length = s?.toString()?.length ?: 0
                // Counter for remark. Twelve characters show "12/50"; null text counts as 0.
                remarkCount.text = "$length/50"
            }
        })

        handClose.setThrottledClick { finishWithResult() }
        // Submit shows loading, builds the payload and calls native_inventory_manual_commit.
        // Loading is dismissed in both the result callback and the error callback.
        handSubmit.setThrottledClick {
            showLoading("正在提交...")

            val saveData = mutableMapOf<String, Any?>().apply {
                this["assetRemark"] = remark.text.toString()
                this["task"] = inventoryData
                // Photo bytes are attached only when picturePath is non-empty and names an
                // existing regular file; otherwise photoData is left out entirely.
                if (!picturePath.isNullOrEmpty() && File(picturePath).isFile) {
                    this["photoData"] = File(picturePath).readBytes()
                }
            }
            MethodChannelManager.invokeMethod("native_inventory_manual_commit", saveData, {
                dismissLoading()
                // A non-map result only dismisses loading, with no toast and no finish. Inside a
                // map, code must be an Int: 0 finishes with the remark, and any other value shows
                // a failure toast and stays on the screen.
                if (it is Map<*, *>) {
                    val code = (it as MutableMap<*, *>)["code"] as Int
                    if (code == 0) {
                        // actionType 2 marks a successful commit; the cancel path on handClose uses
                        // the default 1.
                        finishWithResult(2, remark.text.toString())
                        showToast("盘点成功")
                    } else {
                        showToast("盘点失败")
                    }
                }
            }, { err, msg ->
                showToast("盘点失败")
                dismissLoading()
            })
        }

        // 处理摄像头权限
        if (takePictureEnabled) {
            // With permission held, the camera starts now. Otherwise a dialog explains the need:
            // its confirm button requests permission with code 432, and its cancel button leaves
            // through finishWithResult.
            if (EasyPermissions.hasPermissions(this@InventoryHandActivity, Manifest.permission.CAMERA)) {
                setupCameraView()
                bindCamera("手动盘点，要求拍照")
            } else {
                AlertDialog.Builder(this@InventoryHandActivity)
                    .setPositiveButton("确认", DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                        EasyPermissions.requestPermissions(this@InventoryHandActivity, "盘点功能可能需访问相机功能，拒绝后将无法正常使用该功能。", 432, Manifest.permission.CAMERA)
                    })
                    .setNegativeButton("取消", DialogInterface.OnClickListener { _: DialogInterface, _: Int -> finishWithResult() })
                    .setMessage("便于您使用该功能拍摄照片，请您确认权限，拒绝后将无法使用该功能")
                    .setTitle("拍摄权限说明")
                    .show()
            }
        }
    }

    private fun setupCameraView() {
        // The capture toggle doubles as take and retake. Checked, it saves a JPEG named by the
        // current millisecond into the first external media dir, and PhotoCaptureCallback handles
        // the result. Unchecked, it drops the photo, rebinds the preview and disables submit until
        // a new capture.
        viewBinding.capture.setThrottledClickWithInterval {
            if (viewBinding.capture.isChecked) {
                val file =
                    File(externalMediaDirs[0], "${System.currentTimeMillis()}.jpg")
                val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file).build()
                imageCapture?.takePicture(
                    outputFileOptions,
                    ContextCompat.getMainExecutor(this@InventoryHandActivity), // 主线程执行回调
                    PhotoCaptureCallback(this@InventoryHandActivity, file)
                )
            } else {
                picturePath = ""
                viewBinding.handTitle.text = "手动盘点，要求拍照"
                viewBinding.handPhoto.visibility = View.GONE
                bindCamera("手动盘点，要求拍照")
                viewBinding.handSubmit.apply {
                    isEnabled = false
                    setBackgroundResource(R.drawable.blue_btn_enable_shape)
                }
            }
        }
        // Posted so the height is set after handPreview has been laid out: screenHeight minus 34dp.
        viewBinding.handPreview.post {
            viewBinding.cameraLayout.layoutParams.apply {
                height = DensityUtils.screenHeight(this@InventoryHandActivity) -
                    DensityUtils.dpToPx(this@InventoryHandActivity, 34f)
                viewBinding.cameraLayout.layoutParams = this
            }
        }
    }

    /**
     * Replies the result map to the method channel, releases the camera use cases, then finishes.
     * The defaults, 1 and an empty remark, are what the close button and the permission cancel
     * report.
     */
    private fun finishWithResult(actionType: Int = 1, remark: String = "") {
        val result = mapOf(
            "action" to "finish",
            "actionType" to actionType,
            "remark" to remark,
            "picturePath" to (picturePath ?: "")
        )
        MethodChannelManager.replyResult(result)
        cameraProvider?.unbindAll()
        finish()
    }

    /**
     * Reached after the user grants the 432 request; it starts the camera the same way as when
     * permission was already held.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        setupCameraView()
        bindCamera("手动盘点，要求拍照")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Both 432 and 321 open the app-settings dialog; any other request code is ignored.
        when (requestCode) {
            432, 321 -> AppSettingsDialog.Builder(this)
                .setTitle("提示")
                .setPositiveButton("确定")
                .setNegativeButton("取消")
                .setRationale("申请访问相机权限已被拒绝，功能无法正常使用。请点击“确定”去开启相机访问权限。")
                .build().show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwarding to EasyPermissions is what leads to onPermissionsGranted or
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Sets the title, then waits for the camera provider on the main executor before building use
     * cases. Binding therefore happens after this method has returned.
     */
    private fun bindCamera(title: String, scan: Boolean = false) {
        viewBinding.handTitle.text = title
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            // Preview and capture both target 720x720.
            val preview = Preview.Builder().setTargetResolution(Size(720, 720)).build()
            preview.setSurfaceProvider(viewBinding.handPreview.surfaceProvider)
            imageCapture = ImageCapture.Builder().setCaptureMode(0).setFlashMode(0).setTargetResolution(Size(720, 720)).build()
            val imageAnalyzer = ImageAnalysis.Builder().setBackpressureStrategy(0).build()
            // The analyzer only logs each frame's size. Closing the proxy lets CameraX deliver the
            // next frame.
            imageAnalyzer.setAnalyzer(
                CameraXExecutors.mainThreadExecutor()
            ) { imageProxy ->
                Log.e("BarcodeAnalyzer", "resolved!!! = ${imageProxy.height}---${imageProxy.width}")
                imageProxy.close()
            }
            val useCaseGroup = UseCaseGroup.Builder()
                .addUseCase(preview)
                .addUseCase(imageAnalyzer)
                .addUseCase(imageCapture!!)
                .build()
            // unbindAll() always runs before bindToLifecycle() here. If either throws, the error is
            // only logged and camera keeps its previous value.
            try {
                cameraProvider?.unbindAll()
                camera = cameraProvider?.bindToLifecycle(
                    this@InventoryHandActivity, CameraSelector.DEFAULT_BACK_CAMERA, useCaseGroup
                )
            } catch (e: Exception) {
                Log.e("TAG", "Use case binding failed", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Releases any bound use cases when the screen is destroyed without going through
     * finishWithResult.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraProvider?.unbindAll()
    }

    // 拦截返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed, so the back key never closes the screen; other keys return false
        // without reaching super.
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    override fun onRestart() {
        super.onRestart()
        // Posts the string "resume" to the default EventBus each time the activity restarts from
        // the stopped state.
        org.greenrobot.eventbus.EventBus.getDefault().post("resume")
    }

    override fun onResume() {
        super.onResume()
        // A non-empty picturePath, from the intent or from a capture, replaces the live preview
        // with the stored photo. The toggle is checked, the camera unbound and submit enabled.
        if (!TextUtils.isEmpty(picturePath)) {
            viewBinding.capture.isChecked = true
            cameraProvider?.unbindAll()
            ImageLoader.loadWithSize(
                viewBinding.handPhoto, picturePath!!, 0, 0
            )
            viewBinding.handTitle.text = "已拍照"
            viewBinding.handPhoto.visibility = View.VISIBLE
            viewBinding.handSubmit.isEnabled = true
            viewBinding.handSubmit.setBackgroundResource(
                R.drawable.blue_btn_selector0
            )
        }
    }

}
