/*
 * Downloads an update APK on a background thread, shows its progress in a dialog and then launches
 * the package installer. downloadFile streams the body to disk and feeds each percentage to
 * onProgress. onProgress posts the dialog update to the UI thread and, once the user has closed
 * the dialog, also posts a throttled progress notification. The cancelled flag is the shared state
 * that picks between the two displays, and between installing at once or through a tapped
 * notification. On failure the partial file, notification and dialog are cleared.
 */
package app.update

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import app.dialog.ThreadUtils
import app.ui.setThrottledClick
import com.ixlebex.fixed_assets.R
import java.io.File
import java.io.FileOutputStream
import com.ixlebex.fixed_assets.net.DownloadHttpClientFactory
import okhttp3.Request

class AppUpdater {

    /**
     * One fixed id, so each notify replaces the previous progress notification and cancel removes
     * it.
     */
    private val notificationId = 101
    private var notificationManager: NotificationManager? = null
    private var lastNotification: Notification? = null
    /**
     * Set from the dialog's cancel button on the UI thread and read on the download thread. It is
     * never set back to false, so once the dialog is closed this instance keeps reporting through
     * the notification.
     */
    private var cancelled: Boolean = false
    /**
     * Created on the first progress call and reused for every later update.
     */
    private var progressDialog: AlertDialog? = null

    // 通知更新节流的上次更新时间（毫秒）
    private var lastNotifyTime = 0L

    fun startDownload(context: Context, downloadUrl: String, path: String, fileName: String, forceUpdate: Boolean) {
        // A plain thread keeps the blocking OkHttp execute() off the main thread.
        Thread {
            downloadFile(downloadUrl, path, fileName, this, context, forceUpdate)
        }.start()
    }

    private fun initNotificationManager(context: Context) {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    private fun createNotificationBuilder(context: Context): NotificationCompat.Builder {
        // Channels exist only from Android O. Creating one again with the same id leaves the
        // existing channel in place, and lights, vibration and sound are off so frequent updates
        // stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("upload", "升级", NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            channel.setSound(null, null)
            notificationManager?.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(context, "upload")
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentTitle("示例应用")
        builder.setWhen(System.currentTimeMillis())
        builder.setProgress(100, 0, false)
        builder.setVibrate(longArrayOf(0))
        builder.setSound(null)
        return builder
    }

    private fun showProgressDialog(context: Context, forceUpdate: Boolean, progress: Int, notificationFile: File, it: Context) {
        // After the user closes the dialog, no further dialog updates happen here and the install
        // at 100 is left to the notification path.
        if (cancelled) return

        if (progressDialog == null) {
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_progress_layout, null)
            val cancelButton = dialogView.findViewById<View>(R.id.btnCancel)
            val line = dialogView.findViewById<View>(R.id.view)

            // 创建新的点击监听器
            cancelButton.setThrottledClick {
                progressDialog?.dismiss()
                cancelled = true  // 用户关闭了进度对话框，之后改在通知栏显示进度
            }

            // A forced update hides the cancel button and its divider, and with
            // setCancelable(false) the user cannot dismiss the dialog at all.
            if (forceUpdate) {
                line.visibility = View.GONE
                cancelButton.visibility = View.GONE
            }

            progressDialog = AlertDialog.Builder(context, R.style.CustomDialog)
                .setView(dialogView)
                .setCancelable(false)
                .create()
            progressDialog?.show()
            progressDialog?.window?.let { window ->
                window.setBackgroundDrawableResource(R.drawable.rectangle_rounded_white_bkg)
                val layoutParams = window.attributes
                val widthPixels = context.resources.displayMetrics.widthPixels
                // The dialog takes 70 percent of screen width, for example 756 px on a 1080 px
                // wide display.
                layoutParams.width = (widthPixels * 0.7).toInt()
                window.attributes = layoutParams
            }
        }

        progressDialog?.let { dialog ->
            dialog.findViewById<TextView>(R.id.tvProgress).text = "$progress%"
            val progressBar = dialog.findViewById<ProgressBar>(R.id.promarKhorizontal)
            progressBar.progress = progress
        }

        // installApk gets a null builder here; since cancelled is false in this branch, it takes
        // the direct startActivity path.
        if (progress == 100) {
            if (!cancelled) {
                progressDialog?.dismiss()
                installApk(context, notificationFile, null)
            }
        }
    }

    private fun onProgress(context: Context, progress: Int, notificationFile: File, forceUpdate: Boolean) {
        // 主线程更新 UI
        ThreadUtils.runOnUiThread(context) {
            // The dialog update is posted asynchronously, while the cancelled check below runs at
            // once on the calling download thread.
            showProgressDialog(context, forceUpdate, progress, notificationFile, it = it)
        }

        // 进度对话框被关闭后，在通知栏更新下载进度
        if (cancelled) {
            if (notificationManager == null) initNotificationManager(context)
            val currentTime = System.currentTimeMillis()
            // Posts at most one notification per second, except for the final 100. lastNotifyTime
            // starts at 0, so the first call after cancelling posts; updates at 5000 ms and 5600
            // ms post only the first, and one at 6000 ms posts again.
            if (currentTime - lastNotifyTime >= 1000 || progress == 100) {
                lastNotifyTime = currentTime
                val builder = createNotificationBuilder(context)
                builder.setProgress(100, progress, false).setContentText("正在下载：" + progress + "%")
                lastNotification = builder.build()
                notificationManager?.notify(notificationId, lastNotification)
                if (progress == 100) {
                    // isAppInForeground is true only for a process of cached importance. In that
                    // case the notification becomes a tap-to-install entry; otherwise installApk
                    // starts the installer directly and the notification is then removed.
                    if (isAppInForeground(context)) builder.setContentTitle("下载完成").setContentText("点击安装").setAutoCancel(true)
                    installApk(context, notificationFile, builder)
                    if (!isAppInForeground(context)) notificationManager?.cancel(notificationId)
                }
            }
        }
    }

    private fun installApk(context: Context, notificationFile: File, builder: NotificationCompat.Builder?) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The authority must match a FileProvider the app declares, and the file must lie under
        // one of its configured paths, or getUriForFile throws; the read grant lets the installer
        // open the content URI.
        val uri = FileProvider.getUriForFile(context, "com.ixlebex.fixed_assets.fileProvider", notificationFile)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")

        // With the dialog closed and isAppInForeground true, installation waits for the user to
        // tap the notification; FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        if (cancelled && isAppInForeground(context)) {
            val contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            builder?.setContentIntent(contentIntent)
            val notification = builder?.build()
            notificationManager?.notify(notificationId, notification)
        } else {
            // Starting only when some activity resolves the intent avoids an
            // ActivityNotFoundException.
            val list = context.packageManager.queryIntentActivities(intent, 0)
            if (list.isNotEmpty()) {
                context.startActivity(intent)
            }
        }
    }

    // 本应用进程的 importance 为 400（后台/缓存）时返回 true
    private fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Falls through to false when no listed process carries this package name.
        for (appProcess in activityManager.runningAppProcesses) {
            if (appProcess.processName == context.packageName) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            }
        }
        return false
    }

    companion object {
        private fun downloadFile(
            downloadUrl: String,
            path: String,
            fileName: String,
            updater: AppUpdater,
            context: Context,
            forceUpdate: Boolean
        ) {
            // path and fileName are joined without a separator, so path needs a trailing slash:
            // "dir/" plus "a.apk" gives "dir/a.apk".
            val notificationFile = File(path + fileName)
            try {
                DownloadHttpClientFactory.createDownloadClient(addTokenInterceptor = true)
                    .newCall(Request.Builder().url(downloadUrl).build()).execute().use { response ->
                        val body = response.takeIf { it.isSuccessful }!!.body!!
                        val contentLength = body.contentLength()
                        val inputStream = body.byteStream()
                        val filePath = File(path)
                        if (!filePath.exists()) {
                            filePath.mkdirs()
                        }
                        val outputStream = FileOutputStream(notificationFile)
                        outputStream.use {
                            // Copies in 1 KB chunks and calls onProgress after each one, so a
                            // dialog update is posted per chunk, while onProgress throttles only
                            // the notifications.
                            val data = ByteArray(1024)
                            var total = 0L
                            var count: Int
                            while (inputStream.read(data).also { count = it } >= 0) {
                                // total is a Long, so total * 100 below cannot overflow for large
                                // files; 2,560,000 of 5,000,000 bytes gives 256,000,000 /
                                // 5,000,000 = 51.
                                total += count
                                outputStream.write(data, 0, count)
                                // 100 is reported once the file is complete and closed; an unknown length shows 0
                                val progress = if (contentLength > 0) (total * 100 / contentLength).toInt() else 0
                                if (progress < 100) updater.onProgress(context, progress, notificationFile, forceUpdate)
                            }
                        }
                    }
                // Reached only after the output stream is closed, so installation sees the
                // complete file; the notification is then removed if isAppInForeground is false.
                updater.onProgress(context, 100, notificationFile, forceUpdate)
                if (!updater.isAppInForeground(context)) {
                    updater.notificationManager?.cancel(updater.notificationId)
                }
            } catch (e: Exception) {
                // On any failure the notification and the partial file are removed; the dialog is
                // dismissed and a toast shown on the UI thread.
                updater.notificationManager?.cancel(updater.notificationId)
                notificationFile.delete()
                ThreadUtils.runOnUiThread(context) {
                    updater.progressDialog?.dismiss()
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
