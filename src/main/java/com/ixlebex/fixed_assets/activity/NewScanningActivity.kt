/*
 * Runs a camera barcode scanner in a full-screen preview and passes the first decoded value back.
 * It returns the value as an activity result under "scan_code", or, for type "3", sends it to the
 * Flutter side over a method channel while scanning goes on. initViews builds the scan kit's
 * RemoteView with a centred scan box, wires its light and result callbacks, and adds it to the
 * preview container; the activity's lifecycle methods then forward to it. The gallery button
 * instead picks an image after a storage or media permission check, and onActivityResult decodes
 * it.
 */
package com.ixlebex.fixed_assets.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.ixlebex.fixed_assets.R
import app.databinding.ScanCameraBinding
import app.flutter.MethodChannelManager
import java.util.LinkedHashMap
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks
import java.io.IOException
import app.ui.BaseActivity

/**
 * Implements PermissionCallbacks so that EasyPermissions, fed from onRequestPermissionsResult, can
 * report grants and denials back to this activity.
 */
class NewScanningActivity : BaseActivity<ScanCameraBinding>(), PermissionCallbacks {

    // 扫码相关
    private var previewContainer: FrameLayout? = null
    private var remoteView: RemoteView? = null
    private var backButton: ImageView? = null
    private var galleryButton: ImageView? = null
    private var flashlightButton: ImageView? = null
    /**
     * Screen size in pixels, read once in initViews and used only to centre the scan box.
     */
    private var screenWidth = 0
    private var screenHeight = 0

    // 扫码类型
    private var scanType: String? = null

    // 扫描框大小（dp）
    private val boundingBoxSize = 240
    
    // 闪关灯图标资源ID：[打开状态, 关闭状态]
    private val flashlightIconResIds = intArrayOf(
        com.ixlebex.fixed_assets.R.mipmap.kz_sm_inner_st_kz,
        com.ixlebex.fixed_assets.R.mipmap.kz_sm_unselected_kz
    )

    override fun createViewBinding(): ScanCameraBinding = ScanCameraBinding.inflate(layoutInflater)

    /**
     * 初始化视图，检查权限并初始化扫码功能
     */
    override fun initViews(savedInstanceState: Bundle?) {
        // The camera check only shows an explanation dialog, and the setup below runs either way.
        // Cancel closes the activity; Confirm asks for the camera permission with RC_CAMERA_PERM,
        // so a denial reaches onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            AlertDialog.Builder(this)
                .setPositiveButton(
                    "确认",
                    DialogInterface.OnClickListener { dialog, which ->
                        EasyPermissions.requestPermissions(
                            this@NewScanningActivity,
                            "扫码功能需访问相机功能，拒绝后将无法正常使用该功能。",
                            RC_CAMERA_PERM,
                            Manifest.permission.CAMERA
                        )
                    })
                .setNegativeButton(
                    "取消",
                    DialogInterface.OnClickListener {
                        dialog, which -> finish()
                    })
                .setMessage("便于您使用该功能拍摄照片、扫码二维码，请您确认权限，拒绝后将无法使用该功能")
                .setTitle("拍摄权限说明")
                .show()
        }
        scanType = intent.getStringExtra("type")
        previewContainer = findViewById<FrameLayout>(R.id.preview_container)
        val density = resources.displayMetrics.density
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels
        // Converts the 240 dp box to pixels and centres it on the screen. For example, at density
        // 3.0 on a 1080×2340 screen the box is 720 px, giving left 180, right 900, top 810 and
        // bottom 1530; integer division can shift odd sizes by one pixel.
        val boundingBoxSizePx = (boundingBoxSize * density).toInt()
        val rect = Rect()
        rect.left = screenWidth / 2 - boundingBoxSizePx / 2
        rect.right = screenWidth / 2 + boundingBoxSizePx / 2
        rect.top = screenHeight / 2 - boundingBoxSizePx / 2
        rect.bottom = screenHeight / 2 + boundingBoxSizePx / 2
        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(8191).build()
        flashlightButton = findViewById<ImageView>(R.id.flashlight_button)

        // 设置闪关灯可见性回调
        remoteView?.setOnLightVisibleCallback { visible ->
            if (visible) {
                // The button is only made visible here; a false callback leaves its visibility as
                // it was.
                flashlightButton?.setVisibility(View.VISIBLE)
            }
        }

        // 设置扫码结果回调
        remoteView?.setOnResultCallback { result ->
            if (!result.isNullOrEmpty() && result.get(0) != null && !TextUtils.isEmpty(
                    result.get(
                        0
                    ).originalValue
                )
            ) {
                // Results with no first entry or an empty value are ignored, and the view keeps
                // scanning. Type "3" pauses scanning first so that one code is sent at a time,
                // then posts it to Flutter as "scanResult".
                if (scanType == "3") {
                    remoteView?.pauseContinuouslyScan()
                    val args: MutableMap<String, String?> = LinkedHashMap<String, String?>()
                    args.put("scanResult", result[0].originalValue)
                    MethodChannelManager.invokeMethod(
                        "flutter_scan_return_code",
                        args,
                        { res ->
                            if (res is MutableMap<*, *>) {
                                val continueScanning = res["continue"]
                                // Scanning resumes 1.5 s later only when the reply is a map whose
                                // "continue" entry equals the Int 1. Any other reply leaves
                                // scanning paused, and a channel error closes the activity.
                                if (continueScanning == 1) {
                                    remoteView?.postDelayed(Runnable {
                                        remoteView?.resumeContinuouslyScan()
                                    }, 1500)
                                }
                            }
                        },
                        { errorCode, errorMessage -> finish() }
                    )
                } else if (scanType == "5") {
                    val data: MutableMap<String, String?> = LinkedHashMap<String, String?>()
                    data.put("scanResult", result[0].originalValue)
                    // Type "5" and the default branch return the same result: the code in the
                    // "scan_code" extra with RESULT_OK.
                    setResult(RESULT_OK, Intent().putExtra("scan_code", result[0].originalValue))
                    finish()
                } else {
                    val data: MutableMap<String, String?> = LinkedHashMap<String, String?>()
                    data.put("scanResult", result[0].originalValue)
                    setResult(RESULT_OK, Intent().putExtra("scan_code", result[0].originalValue))
                    finish()
                }
            }
        }
        // The view's onCreate gets the saved state before the view is attached; the lifecycle
        // overrides below forward the rest of its lifecycle calls.
        remoteView?.onCreate(savedInstanceState)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        previewContainer?.addView(remoteView, layoutParams)
        setupBackButton()
        setupGalleryButton()
        setupFlashlightButton()
    }

    /**
     * 权限请求成功回调，启动相册选择
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String?>) {
        // Only a storage or media grant opens the picker; a camera grant needs nothing here
        // because the preview was already created.
        if (perms.contains(STORAGE_PERM)) {
            val i = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(i, ALBUM_REQUEST_CODE)
        }
    }

    /**
     * 权限请求失败回调，显示权限被拒绝提示
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String?>) {
        // Both camera request codes get the camera message; any other code, such as the
        // ALBUM_REQUEST_CODE used for the storage request, gets the storage message.
        if (requestCode == RC_CAMERA_PERM || requestCode == RC_CAMERA_PHOTO) {
            AppSettingsDialog.Builder(this).setTitle("提示").setPositiveButton("确定")
                .setNegativeButton("取消")
                .setRationale("申请访问相机权限已被拒绝，功能无法正常使用。请点击“确定”去开启相机访问权限。")
                .build().show()
        } else {
            AppSettingsDialog.Builder(this).setTitle("提示").setPositiveButton("确定")
                .setNegativeButton("取消").setRationale("选择图片需要访问本地存储权限，功能无法正常使用。请点击“确定”去开启。")
                .build().show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this hand-off, EasyPermissions never calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 处理相册选择结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ALBUM_REQUEST_CODE also serves as a permission request code, but permission results
        // arrive through onRequestPermissionsResult, so the two uses do not meet here.
        if (resultCode == RESULT_OK && requestCode == ALBUM_REQUEST_CODE) {
            try {
                var bitmap: Bitmap? = null
                // Loading the picked image can throw IOException, which is caught below and only
                // logged, so in that case no toast appears and the activity stays open.
                contentResolver.also { resolver ->
                    bitmap = MediaStore.Images.Media.getBitmap(
                        resolver,
                        data?.data
                    )
                }

                val options =
                    HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create()
                // Photo mode decodes the still bitmap and only the first entry is used; a null,
                // empty or blank-valued result falls through to the failure toast.
                val hmsScans: Array<HmsScan?>? = ScanUtil.decodeWithBitmap(
                    this@NewScanningActivity,
                    bitmap,
                    options
                )
                if (!hmsScans.isNullOrEmpty() && hmsScans.get(0) != null && !TextUtils.isEmpty(
                        hmsScans.get(
                            0
                        )!!.getOriginalValue()
                    )
                ) {
                    val intent = Intent()
                    intent.putExtra("scan_code", hmsScans.get(0)!!.getOriginalValue())
                    setResult(RESULT_OK, intent)
                    finish()
                    // Returning here keeps the failure toast from showing after a successful
                    // decode.
                    return
                }
                showToast("无法识别")
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onStart() {
        super.onStart()
        remoteView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    /**
     * 设置返回按钮点击事件
     */
    private fun setupBackButton() {
        backButton = findViewById<ImageView>(R.id.back_button)
        backButton?.setOnClickListener(View.OnClickListener { view -> onBackClick(view) })
    }

    /**
     * 设置相册按钮点击事件
     */
    private fun setupGalleryButton() {
        galleryButton = findViewById<ImageView>(R.id.gallery_button)
        galleryButton?.setOnClickListener(View.OnClickListener { view -> onGalleryClick(view) })
    }

    /**
     * 设置闪关灯按钮点击事件
     */
    private fun setupFlashlightButton() {
        flashlightButton?.setOnClickListener(View.OnClickListener { view ->
            onFlashlightClick(
                view
            )
        })
    }

    /**
     * 返回按钮点击事件：关闭扫码界面
     */
    fun onBackClick(view: View?) {
        finish()
    }

    /**
     * 相册按钮点击事件：检查权限后打开相册选择图片
     */
    fun onGalleryClick(view: View?) {
        if (EasyPermissions.hasPermissions(this, STORAGE_PERM)) {
            val i = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(i, ALBUM_REQUEST_CODE)
        } else {
            // Cancel in this dialog closes the whole scanning activity, not just the dialog;
            // Confirm requests STORAGE_PERM with ALBUM_REQUEST_CODE.
            AlertDialog.Builder(this)
                .setPositiveButton("确认", StoragePermissionClickListener(this))
                .setNegativeButton("取消", FinishOnClickListener(this))
                .setMessage("便于您使用该功能提取相册中的图片，识别图中二维码，请您授访问相册权限，拒绝后将无法使用该功能")
                .setTitle("相册权限说明")
                .show()
        }
    }

    /**
     * 存储权限确认点击监听器
     */
    private class StoragePermissionClickListener(private val activity: NewScanningActivity) :
        DialogInterface.OnClickListener {
        /**
         * The result comes back through onRequestPermissionsResult, and onPermissionsGranted then
         * opens the picker on a grant.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            EasyPermissions.requestPermissions(
                activity, "扫码功能需访问相册，拒绝后将无法正常使用该功能。",
                ALBUM_REQUEST_CODE, STORAGE_PERM
            )
        }
    }

    /**
     * 取消按钮点击监听器：关闭Activity
     */
    private class FinishOnClickListener(private val activity: NewScanningActivity) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            activity.finish()
        }
    }

    /**
     * 闪关灯按钮点击事件：切换闪光灯状态
     */
    fun onFlashlightClick(view: View?) {
        // The state is read before toggling, so the icon shows the new state: on becomes off with
        // the icon at index 1, and off becomes on with index 0. A missing view counts as off.
        val isLightOn = remoteView?.lightStatus == true
        if (isLightOn) {
            remoteView?.switchLight()
            flashlightButton?.setImageResource(flashlightIconResIds[1])
        } else {
            remoteView?.switchLight()
            flashlightButton?.setImageResource(flashlightIconResIds[0])
        }
    }

    companion object {
        /**
         * 相册请求码
         */
        private const val ALBUM_REQUEST_CODE = 0x1113

        /**
         * 权限请求码
         */
        private const val RC_CAMERA_PERM = 321

        private const val RC_CAMERA_PHOTO = 432

        /** Pictures are read with READ_MEDIA_IMAGES from API 33, where READ_EXTERNAL_STORAGE is never granted. */
        private val STORAGE_PERM = if (android.os.Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
            else Manifest.permission.READ_EXTERNAL_STORAGE
    }
}
