/*
 * Runs an action with the given context on the main thread, directly when already there.
 */
package app.dialog

import android.content.Context
import android.os.Looper

object ThreadUtils {
    val errorLogger: (Throwable) -> Unit = PrintStackTraceFunction

    fun runOnUiThread(dialogContext: Context, action: (Context) -> Unit) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            action(dialogContext)
        } else {
            // From another thread the action is posted and runs later, after this call has
            // returned.
            MainHandlerProvider.mainHandler.post { action(dialogContext) }
        }
    }
}
