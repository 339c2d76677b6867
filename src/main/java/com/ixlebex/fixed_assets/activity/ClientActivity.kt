/*
 * Hosts a web page from the "url" extra in a WebView and answers the page's file inputs with
 * native camera or picker screens. When the page opens a file chooser, the WebChromeClient stores
 * the callback and the accept type, then picks photo capture, video capture or an image picker by
 * that type, each gated by a permission check. Permission outcomes come back through
 * EasyPermissions to onPermissionsGranted. Pick results come back through onActivityResult, which
 * routes by request code to a handler that passes URIs or null to the stored callback. The back
 * key and the back button walk the page history before closing.
 */
package com.ixlebex.fixed_assets.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.LogUtils
import databinding.ActivityClientBinding
import app.device.FilePathUtil
import pub.devrel.easypermissions.EasyPermissions
import app.ui.BaseActivity
import app.ui.setThrottledClick
import java.io.File

class ClientActivity : BaseActivity<ActivityClientBinding>(), EasyPermissions.PermissionCallbacks {

    /**
     * Pending answer to the page's file input. onShowFileChooser sets it, and the result handlers
     * pass it URIs or null; they also clear it when nothing was chosen.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    private var acceptType: String? = null

    private var url: String = ""
    /**
     * Absolute path of the photo file created by openCamera. handleCameraResult builds the
     * returned URI from it, so it must be set before the camera returns.
     */
    private var imagePath: String =""
    /**
     * Request codes shared by permission requests and activity results. Each code selects the
     * matching branch in onPermissionsGranted and in onActivityResult.
     */
    private val REQUEST_CAMERA = 0x110
    private val REQUEST_GALLERY = 0x112
    private val REQUEST_VIDEO = 0x113
    private val REQUEST_FILE = 0x111

    /**
     * Read-only views of the private request codes, passed to showPermissionDialog.
     */
    val cameraRequestCode: Int
        get() = REQUEST_CAMERA

    val videoRequestCode: Int
        get() = REQUEST_VIDEO

    val fileRequestCode: Int
        get() = REQUEST_FILE

    override fun createViewBinding(): ActivityClientBinding =
        ActivityClientBinding.inflate(layoutInflater)

    override fun initViews(savedInstanceState: Bundle?) {
        // A missing extra becomes the string "null" through toString, and that string is what gets
        // loaded.
        url = intent.getStringExtra("url").toString()
        // JavaScript and DOM storage are turned on so the page's scripts and web storage can run.
        viewBinding.webView.settings.javaScriptEnabled = true
        viewBinding.webView.settings.domStorageEnabled = true
        viewBinding.webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams
            ): Boolean {
                fileCallback = filePathCallback
                // Only the first accept type is used. The branches below compare it exactly, so
                // "image/png" falls through to the image picker branch.
                acceptType = fileChooserParams.acceptTypes[0]
                LogUtils.i("H5 acceptType $acceptType")
                if("image/*".equals(acceptType)){
                    // Image inputs go to photo capture once camera permission is held or granted.
                    showPermissionDialog(
                    arrayOf(Manifest.permission.CAMERA),
                    "相机权限说明",
                    "便于您使用该功能开启相机拍摄照片和视频，请打开对应权限，并不会收集您的任何隐私信息，拒绝后将无法使用该功能",
                    cameraRequestCode
                    ) {
                        openCamera()
                    }
                }else if("video/*".equals(acceptType)){
                    showPermissionDialog(
                        arrayOf(Manifest.permission.CAMERA),
                        "相机权限说明",
                        "便于您使用该功能开启相机拍摄照片和视频，请打开对应权限，并不会收集您的任何隐私信息，拒绝后将无法使用该功能",
                        videoRequestCode
                    ) {
                        openVideoCamera(this@ClientActivity)
                    }
                }else{
                    // Any other accept type asks for media and storage permissions, then opens the
                    // image picker.
                    showPermissionDialog(
                        arrayOf(
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        "媒体文件权限说明",
                        "便于您使用该功能访问照片和视频，请打开对应权限，并不会收集您的任何隐私信息，拒绝后将无法使用该功能",
                        fileRequestCode
                    ) {
                        openGallery()
                    }
                }
                // Returning true tells the WebView that this activity will answer fileCallback.
                return true
            }
        }
        viewBinding.webView.loadUrl(url)
        viewBinding.backTextView.setThrottledClick { onBackClick() }
        viewBinding.finishText.setThrottledClick { onFinishClick() }
    }

    private fun showPermissionDialog(
        permissions: Array<String>,
        title: String,
        message: String,
        requestCode: Int,
        callback: () -> Unit
    ) {
        // If every permission is already held, the action runs at once with no dialog; otherwise
        // the explanation dialog is shown first.
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            callback()
            return
        }
        // Confirm starts the system request under requestCode, and its outcome returns through
        // onRequestPermissionsResult to onPermissionsGranted. Cancel closes the activity.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("确认") { _, _ ->
                EasyPermissions.requestPermissions(this, message, requestCode, *permissions)
            }
            .setNegativeButton("取消") { _, _ ->
                finish()
            }
            .show()
    }


    fun getAcceptType():String?{
        return acceptType
    }

    /**
     * 文件选择返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Routes each result to its handler by the request code used to start it. File and gallery
        // picks share one handler, and unknown codes are ignored.
        if(requestCode == REQUEST_FILE){
            handleFileResult(resultCode, data)
            return;
        }
        if(requestCode == REQUEST_GALLERY){
            handleFileResult(resultCode, data)
            return;
        }
        if(requestCode == REQUEST_CAMERA){
            handleCameraResult(resultCode);
            return;
        }
        if(requestCode == REQUEST_VIDEO){
            handleVideoResult(data);
            return;
        }
    }

    /**
     * 返回键时网页可后退则先后退
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key walks back through the page history and is consumed. Only when there is no
        // history does the default handling run.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(viewBinding.webView.canGoBack()){
                viewBinding.webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The on-screen back button mirrors the back key: page history first, then closing.
     */
    fun onBackClick(){
        if (viewBinding.webView.canGoBack()) {
            viewBinding.webView.goBack()
        } else {
            finish()
        }
    }


    fun onFinishClick(){
        finish()
    }


    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Runs the action matching the request code once EasyPermissions reports the permissions
        // granted. The dialog's callback only runs directly when the permissions were already
        // held, so this path covers fresh grants.
        if (requestCode === REQUEST_FILE) {
            openGallery()
        } else if (requestCode === REQUEST_GALLERY) {
            openCamera()
        } else if (requestCode === REQUEST_CAMERA) {
            openCamera()
        }else if (requestCode === REQUEST_VIDEO) {
            openVideoCamera(this@ClientActivity)
        }
    }

    /**
     * No action is taken on denial, and fileCallback keeps its current value.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun openGallery() {
        // Opens a chooser over apps that return one openable image; the result arrives under
        // REQUEST_GALLERY.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("image/*")
        val chooser = Intent.createChooser(intent, "File Browser")
        startActivityForResult(chooser, REQUEST_GALLERY)
    }

    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The photo goes to the public Pictures directory, named by the current time in
        // milliseconds with a .jpg suffix.
        val storageDir: File = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        val file = File(storageDir, "${System.currentTimeMillis()}.jpg")
        imagePath  = file.absolutePath
        // The authority packageName + ".fileProvider" must match a FileProvider declared for this
        // package, or getUriForFile throws. The camera app writes to the content URI this returns.
        val uri = FileProvider.getUriForFile(
            this,
            packageName + ".fileProvider",
            file
        )
        grantUriPermission(packageName, uri,Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    private fun openVideoCamera(activity: Activity) {
        try {
            val intentVideo = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // Under MediaStore, quality 1 asks the capture app for high quality.
            intentVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            intentVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intentVideo.putExtra("android.intent.extras.CAMERA_FACING", 1)
            activity.startActivityForResult(intentVideo, REQUEST_VIDEO)
        } catch (e: Exception) {
            // A failure to start is printed and the page's file input is answered with null.
            e.printStackTrace()
            fileCallback?.onReceiveValue(null)
            fileCallback = null
        }
    }

    private fun handleFileResult(resultCode: Int, data: Intent?) {
        if (fileCallback != null) {
            // A cancelled pick or missing data yields null.
            val result = if (data == null ||
                resultCode != RESULT_OK
            ) null else data.data
            if(result != null){
                val realFilePath = FilePathUtil.getPath(this, result)
                val uri = realFilePath?.let { Uri.fromFile(File(it)) } ?: result
                fileCallback!!.onReceiveValue(arrayOf(uri))
            }else{
                // With no result, the page gets null and the callback is dropped, so a later
                // chooser starts fresh.
                fileCallback!!.onReceiveValue(null)
                fileCallback = null
            }
        }
    }

    private fun handleCameraResult(resultCode: Int) {
        if (fileCallback != null) {
            if (resultCode == RESULT_OK) {
                // The URI comes from imagePath, set in openCamera, rather than from data, because
                // the capture app writes to EXTRA_OUTPUT.
                val uri  = Uri.fromFile(File(imagePath))
                fileCallback!!.onReceiveValue(arrayOf(uri))
            } else {
                fileCallback!!.onReceiveValue(null)
                fileCallback = null
            }
        }
    }

    private fun handleVideoResult(intent: Intent?) {
        // The page gets an array holding the returned video URI, or null when no data came back.
        var results: Array<Uri>? = null
        val result = intent?.getData()
        if (result != null) {
            results = arrayOf(result)
        }
        if (fileCallback != null) {
            fileCallback!!.onReceiveValue(results)
        } else {
            fileCallback?.onReceiveValue(null)
            fileCallback = null
        }
    }
}
