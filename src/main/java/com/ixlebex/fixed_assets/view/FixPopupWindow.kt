package com.ixlebex.fixed_assets.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A wrap-content popup whose drop-down stays below its anchor: from Android 7 a match-parent
 * height would cover the anchor, so the height is cut to the space under it.
 */
class FixPopupWindow(context: Context) : PopupWindow(context) {
    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        if (Build.VERSION.SDK_INT >= 24 && height == ViewGroup.LayoutParams.MATCH_PARENT) {
            val visible = Rect()
            anchor.getGlobalVisibleRect(visible)
            height = anchor.resources.displayMetrics.heightPixels - visible.bottom
        }
        super.showAsDropDown(anchor, xoff, yoff)
    }
}
