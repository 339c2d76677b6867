package app.device

import android.content.Context
import android.graphics.Point

/** Screen size in pixels and dp to pixel conversion. */
object DisplayUtils {
    fun screenSize(context: Context): Point {
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    fun dp2px(context: Context, dp: Float): Int = DensityUtils.toPx(context, dp)
}
