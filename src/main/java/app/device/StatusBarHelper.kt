package app.device

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat

object StatusBarHelper {
    /** Colours the status bar; with drawBehind the content is laid out under it (camera screens). */
    @Suppress("DEPRECATION")
    fun applyStatusBar(activity: Activity, colorRes: Int, drawBehind: Boolean) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
        if (drawBehind) {
            activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
}
