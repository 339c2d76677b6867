package app.device

import android.content.Context

/** Converts dp to pixels and reads the screen's size. */
object DensityUtils {
    val instance: DensityUtils
        get() = this

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun toPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
