/*
 * Computes and caches in scale the factor for showing a label of a given millimetre size in the
 * on-screen preview. The usable width is the screen width minus 56 dp. For a label that is taller
 * in proportion than that width over 251 dp, the width is taken from the leftover screen height
 * instead. NBCanvasImageApi.getDisplayRatio then turns the label width and pixel width into the
 * ratio.
 */
package app.device

import com.ixlebex.canvas.image.NBCanvasImageApi
import com.ixlebex.fixed_assets.application.AssetApplication

object ScaleUtils {

    var sizes = ArrayList<Float>()
    var scale = 1.0f
    var minScale = 8.0f

    init {
        sizes.add(1.8f);
        sizes.add(1.9f);
        sizes.add(2.3f);
        sizes.add(2.6f);
        sizes.add(3.2f);
        sizes.add(3.7f);
        sizes.add(4.2f);
        sizes.add(4.9f);
        sizes.add(5.3f);
        sizes.add(5.6f);
        sizes.add(6.3f);
        sizes.add(7.8f);
        sizes.add(8.5f);
        sizes.add(9.2f);
        sizes.add(12.7f);
        sizes.add(14.8f);
        sizes.add(19.0f);
        sizes.add(22.2f);
        sizes.add(25.4f);
    }

    fun getDisplayScale(widthMm: Float, heightMm: Float): Float {
        // Computes only while scale is still exactly 1.0; once it holds any other value, that
        // value is returned for every later size.
        if (!(scale != 1.0f))  {
            return computeDisplayScale(widthMm, heightMm);
        }
        return scale;
    }

    fun computeDisplayScale(widthMm: Float, heightMm: Float): Float {
        val screenSize = DisplayUtils.screenSize(AssetApplication.getAppContext()!!);

        var printAreaWidthPx = screenSize.x - DisplayUtils.dp2px(AssetApplication.getAppContext()!!, 56f)
        // When the label is relatively taller than the preview area, derive the width from the available height
        if (!(widthMm / heightMm >= printAreaWidthPx.toFloat() / DisplayUtils.dp2px(AssetApplication.getAppContext()!!, 251f))) {
            val screenHeight = StatusBarUtils.height(AssetApplication.getAppContext()!!);

            val caseTop = DisplayUtils.dp2px(AssetApplication.getAppContext()!!, 70f)

            val caseBottom = DisplayUtils.dp2px(AssetApplication.getAppContext()!!, 316f)

            val tabTop = DisplayUtils.dp2px(AssetApplication.getAppContext()!!, 38f)

            val printAreaHeightPx = screenHeight - caseTop - caseBottom - tabTop
            // For example, 600 px of height and a 30×40 mm label give 600 * 30 / 40 = 450 px of
            // width.
            printAreaWidthPx = (printAreaHeightPx * widthMm / heightMm).toInt()
        }

        // A zero label width or a zero pixel width leaves scale as it was.
        if (widthMm != 0f && printAreaWidthPx != 0) {
            scale = NBCanvasImageApi.getDisplayRatio(widthMm, printAreaWidthPx)
        }
        return scale
    }
}
