package app.dialog

import android.os.Handler
import android.os.Looper

/** The handler that ThreadUtils posts to from other threads. */
object MainHandlerProvider {
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
