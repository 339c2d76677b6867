package app.device

import android.content.Context

/** The screen height in pixels, which ScaleUtils takes as its print preview bound. */
object StatusBarUtils {
    fun height(context: Context): Int = context.resources.displayMetrics.heightPixels
}
