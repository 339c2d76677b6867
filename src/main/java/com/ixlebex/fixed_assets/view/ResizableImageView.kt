/*
 * Image view that takes its width from the measure spec and derives its height from the drawable's
 * aspect ratio. Without a drawable it measures as a normal image view.
 */
package com.ixlebex.fixed_assets.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.ceil

@SuppressLint("AppCompatCustomView")
class ResizableImageView : AppCompatImageView {

    /**
     * A null context throws here because of the !! operator.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    constructor(context: Context?) : super(context!!)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val pic = drawable
        if (pic != null) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            // For example, a width of 300 with a 400x200 drawable gives a height of 150. ceil
            // rounds any fractional height up.
            val height = width.toFloat() * pic.intrinsicHeight / pic.intrinsicWidth
            setMeasuredDimension(width, ceil(height.toDouble()).toInt())
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
