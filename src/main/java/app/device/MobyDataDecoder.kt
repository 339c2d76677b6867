package app.device

import android.content.Context
import android.net.ConnectivityManager
import java.io.File

/** Network and file helpers for the downloads: the offline pre-check and reading a downloaded file. */
object MobyDataDecoder {

    /** True when the device has a connected network; false without a context. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** The whole file's bytes, or null when it can't be read. */
    fun readFileBytes(path: String): ByteArray? = runCatching { File(path).readBytes() }.getOrNull()
}
