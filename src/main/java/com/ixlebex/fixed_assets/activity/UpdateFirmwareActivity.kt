/*
 * Shows the printer firmware details passed in the launching intent and, when the update button is
 * tapped, downloads the firmware over HTTP into app-private storage, optionally checks its MD5,
 * and then hands the bytes to the printer. The click handler starts a main-thread coroutine.
 * runDownloadAndVerify moves the download and hashing onto the IO dispatcher and returns to the
 * main thread for every UI change. startFirmwareUpdate then calls PrintManager with progress,
 * success and failure callbacks, each of which posts to the UI thread. downloadDir and fileName
 * are shared by the download and update steps to find the same file, so initViews must run first.
 */
package com.ixlebex.fixed_assets.activity

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.databinding.ActivityUpdateFirmwareBinding
import app.device.DensityUtils
import app.printer.PrintManager
import app.ui.BaseActivity
import app.ui.setThrottledClick
import okhttp3.Request
import com.blankj.utilcode.util.LogUtils
import com.ixlebex.fixed_assets.activity.model.FirmwareUpdateInfo
import com.ixlebex.fixed_assets.net.DownloadHttpClientFactory
import com.ixlebex.fixed_assets.view.PrinterUpdateDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sdk.PrinterSdk
import app.device.MobyDataDecoder
import image.ImageLoader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest

// 说明：打印机固件升级页面，展示固件版本信息并提供升级入口。
class UpdateFirmwareActivity : BaseActivity<ActivityUpdateFirmwareBinding>() {
    /**
     * Filled once from the "info" extra; while it is null the update button does nothing.
     */
    private var updateInfo: FirmwareUpdateInfo? = null
    /**
     * Stays empty until initViews sets it, and its value ends with a slash so the plain
     * concatenation in startFirmwareUpdate forms a valid path.
     */
    private var downloadDir = ""
    /**
     * Fixed name, so each download overwrites the file left by the previous one.
     */
    private var fileName = "print.bin"

    override fun createViewBinding() = ActivityUpdateFirmwareBinding.inflate(layoutInflater)

    override fun initViews(savedInstanceState: Bundle?) {
        downloadDir = filesDir.absolutePath + "/jc/asset/download/"
        viewBinding.backTextView.setThrottledClick { finish() }
        updateInfo = intent.getParcelableExtra<FirmwareUpdateInfo>("info")

        // A missing photo URL is passed as an empty string rather than null.
        ImageLoader.loadImage(viewBinding.printerImage, updateInfo?.photoUrl ?: "", 2131558404, 2131558404)
        viewBinding.printerName.text = PrinterSdk.getInstance().getPrinterName()
        // Null version or size fields show as empty text instead of "null".
        viewBinding.versionText.text = "固件版本：${updateInfo?.version ?: ""}   ${updateInfo?.sourceSize ?: ""}"
        viewBinding.descriptionText.text = updateInfo?.description ?: ""

        viewBinding.updateButton.setThrottledClick {
            val info = updateInfo ?: return@setThrottledClick
            // Disabled to block a second concurrent download; each failure path below re-enables
            // it, while success leads to finishing the activity.
            viewBinding.updateButton.isEnabled = false
            showLoading("准备下载...")
            // Runs on Main so the toasts and view changes in runDownloadAndVerify happen on the UI
            // thread.
            launch(Dispatchers.Main) {
                runDownloadAndVerify(info)
            }
        }
    }

    private suspend fun runDownloadAndVerify(info: FirmwareUpdateInfo) {
        val url = info.url
        // Checking here is what keeps the url!! in downloadFirmwareFile from throwing on null.
        if (url.isNullOrEmpty()) {
            dismissLoading()
            viewBinding.updateButton.isEnabled = true
            Toast.makeText(this, "固件下载地址为空", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            val local = withContext(Dispatchers.IO) {
                downloadFirmwareFile(info)
            }
            val md5 = info.md5
            // Verification happens only when an expected hash was supplied; otherwise the
            // downloaded file is used unchecked.
            if (!md5.isNullOrEmpty()) {
                val ok = withContext(Dispatchers.IO) {
                    checkMd5(local, md5)
                }
                if (!ok) {
                    // Removes the mismatching file so it cannot be picked up by a later update
                    // attempt.
                    withContext(Dispatchers.IO) {
                        File(local).delete()
                    }
                    dismissLoading()
                    viewBinding.updateButton.isEnabled = true
                    Toast.makeText(this, "固件校验失败，请重试", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            dismissLoading()
            startFirmwareUpdate(info)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LogUtils.i("固件下载异常: ${e.message}")
            dismissLoading()
            viewBinding.updateButton.isEnabled = true
            Toast.makeText(this, "固件下载失败: ${e.message ?: "未知错误"}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun downloadFirmwareFile(info: FirmwareUpdateInfo): String {
        val dir = File(downloadDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val outFile = File(downloadDir, fileName)
        val client = DownloadHttpClientFactory.createDownloadClient(30L, 300L, 60L, false)
        val response = client.newCall(Request.Builder().url(info.url!!).build()).execute()
        // Any non-2xx status is turned into an exception carrying the code, which
        // runDownloadAndVerify shows in its toast.
        if (!response.isSuccessful) {
            response.close()
            throw RuntimeException("HTTP ${response.code}")
        }
        val body = response.body ?: throw RuntimeException("响应体为空")
        // contentLength is -1 when the server sends no length, and in that case no progress
        // updates are shown.
        val total = body.contentLength()
        body.byteStream().use { input ->
            FileOutputStream(outFile).use { fos ->
                val buf = ByteArray(8192)
                var downloaded = 0L
                var len: Int
                var lastPct = -1
                while (input.read(buf).also { len = it } != -1) {
                    fos.write(buf, 0, len)
                    downloaded += len.toLong()
                    if (total > 0L) {
                        // Multiplying before dividing keeps integer precision, and Long arithmetic
                        // avoids overflow; 1,500,000 of 3,000,000 bytes gives 50.
                        val pct = (downloaded * 100 / total).toInt()
                        // Posts only when the whole percent changes, so there are at most 101 UI
                        // updates however many chunks are read.
                        if (pct != lastPct) {
                            lastPct = pct
                            // This loop runs on the IO dispatcher, so the view update must be
                            // posted to the UI thread.
                            runOnUiThread { setDownloadProgress(pct) }
                        }
                    }
                }
                fos.flush()
            }
        }
        return outFile.absolutePath
    }

    private fun checkMd5(filePath: String, md5: String): Boolean {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(File(filePath)).use { fis ->
            val buf = ByteArray(8192)
            var len: Int
            while (fis.read(buf).also { len = it } != -1) {
                digest.update(buf, 0, len)
            }
        }
        // Each byte becomes two lowercase hex characters, so a 16-byte MD5 digest yields 32
        // characters.
        val hex = digest.digest().joinToString("") { byteToHex(it) }
        // Case-insensitive so an uppercase expected hash still matches.
        return hex.equals(md5, ignoreCase = true)
    }

    private fun byteToHex(byte: Byte): CharSequence {
        // With a Byte argument, %02x formats the unsigned value, so -1 becomes "ff" rather than a
        // longer string.
        return String.format("%02x", byte)
    }

    private fun setDownloadProgress(progress: Int) {
        viewBinding.updateButton.text = "下载中 $progress%"
    }

    private fun startFirmwareUpdate(info: FirmwareUpdateInfo) {
        val dialog = PrinterUpdateDialog(this, info.photoUrl, info.printName)
        dialog.show()
        // Reads the same path that downloadFirmwareFile wrote to.
        val data = MobyDataDecoder.readFileBytes(downloadDir + fileName)
        PrintManager.updateFirmware(
            info.version!!,
            data!!,
            info.md5 ?: MessageDigest.getInstance("MD5").digest(data).joinToString("") { byteToHex(it) },
            { progress ->
                runOnUiThread {
                    dialog.setProgress(progress)
                }
            },
            {
                runOnUiThread {
                    dialog.dismiss()
                    showUpdateSuccessDialog(this) {
                        // RESULT_OK tells the calling screen that the firmware was updated.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            },
            { i ->
                runOnUiThread {
                    dialog.dismiss()
                    Toast.makeText(
                        this, when (i) {
                            1 -> {
                                "打印机连接断开"
                            }

                            2 -> {
                                "升级参数异常"
                            }

                            3 -> {
                                "打印机电量低"
                            }

                            4 -> {
                                "固件文件校验失败"
                            }

                            5 -> {
                                "拒绝固件升级请求"
                            }

                            6 -> {
                                "通讯异常（固件升级过程中数据收发出现异常）"
                            }

                            7 -> {
                                "已取消升级"
                            }

                            9 -> {
                                "升级失败"
                            }

                            10 -> {
                                "打印机忙碌或不支持固件升级"
                            }

                            else -> {
                                "升级失败"
                            }
                        }, Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    companion object {
        // 升级成功提示框，点击确认后关闭并回调
        private fun showUpdateSuccessDialog(activity: Activity, onConfirm: () -> Unit): Dialog {
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(2131427404, null).findViewById<LinearLayout>(2131231350)
            val dialog = Dialog(activity, 2131821705)
            // The dialog can be closed only through its confirm button.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setContentView(view)
            val confirmView = view.findViewById<TextView>(2131231020)!!
            confirmView.setThrottledClick {
                dialog.dismiss()
                onConfirm()
            }
            // Width is set after show; on a 1080-pixel-wide screen the dialog is 720 pixels wide.
            dialog.show()
            dialog.window?.setBackgroundDrawableResource(2131165551)
            val params = dialog.window?.attributes
            params?.width = DensityUtils.screenWidth(activity) * 2 / 3
            dialog.window?.attributes = params
            return dialog
        }
    }
}
