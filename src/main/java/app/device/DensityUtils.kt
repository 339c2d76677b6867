package app.device

import android.content.Context

/** Converts dp to pixels and reads the screen's size. */
object DensityUtils {
    val instance: DensityUtils
        get() = this

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun toPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dpToPx(context: Context, dp: Float): Int = toPx(context, dp)

    fun dp(context: Context, dp: Float): Int = toPx(context, dp)

    fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** The screen's longer side in pixels. */
    fun screenSide(context: Context): Int =
        maxOf(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels)
}
