package image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import java.net.URL

/** Loads pictures from a file path or an http(s) URL into an ImageView, decoded with BitmapFactory. */
object ImageLoader {
    private val main = Handler(Looper.getMainLooper())

    /** Shows the placeholder, then the picture with rounded corners (radius in px), or the error image. */
    fun load(url: String, imageView: ImageView, placeholder: Int, error: Int, radius: Int) {
        imageView.setImageResource(placeholder)
        if (url.isEmpty()) return
        Thread {
            val bitmap = try {
                if (url.startsWith("http")) URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                else BitmapFactory.decodeFile(url)
            } catch (e: Exception) {
                null
            }
            main.post { if (bitmap != null) loadBitmap(bitmap, imageView, radius) else imageView.setImageResource(error) }
        }.start()
    }

    /** A local picture, scaled down to about width x height (0 keeps the full size). */
    fun loadWithSize(imageView: ImageView, path: String, width: Int, height: Int) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (width > 0 && height > 0 && bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }))
    }

    fun loadBitmap(bitmap: Bitmap, imageView: ImageView, radius: Int) {
        imageView.setImageDrawable(RoundedBitmapDrawableFactory.create(imageView.resources, bitmap).apply {
            cornerRadius = radius.toFloat()
        })
    }
}
