package image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Executors

/**
 * Loads pictures into image views: the placeholder at once, then the picture from an http(s) URL
 * or a file path, read off the main thread; the error picture when there is none or it fails.
 * (The app.image. and t7. callers use this class too.)
 */
object ImageLoader {
    private val client = OkHttpClient()
    private val io = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun loadImage(imageView: ImageView, url: String, placeholder: Int = 0, error: Int = 0) =
        load(imageView, url, placeholder, error)

    fun loadRoundedImage(url: String, imageView: ImageView, placeholder: Int = 0, error: Int = 0, cornerRadius: Int = 0) =
        load(imageView, url, placeholder, error, cornerRadius)

    fun load(url: String, imageView: ImageView, placeholder: Int, error: Int, cornerRadius: Int) =
        load(imageView, url, placeholder, error, cornerRadius)

    fun load(imageView: ImageView, url: String, placeholder: Int = 0, error: Int = 0, cornerRadius: Int = 0) {
        if (placeholder != 0) imageView.setImageResource(placeholder)
        if (url.isEmpty()) {
            if (error != 0) imageView.setImageResource(error)
            return
        }
        io.execute {
            val bitmap = try { read(url) } catch (e: Exception) { null }
            main.post {
                if (bitmap == null) {
                    if (error != 0) imageView.setImageResource(error)
                } else {
                    loadBitmap(bitmap, imageView, cornerRadius)
                }
            }
        }
    }

    /** The picture with rounded corners (radius in dp; 0 keeps it square). */
    fun loadBitmap(bitmap: Bitmap, imageView: ImageView, cornerRadius: Int) {
        if (cornerRadius <= 0) return imageView.setImageBitmap(bitmap)
        imageView.setImageDrawable(RoundedBitmapDrawableFactory.create(imageView.resources, bitmap)
            .apply { this.cornerRadius = cornerRadius * imageView.resources.displayMetrics.density })
    }

    /** A local picture, scaled down to about width x height (0 keeps the full size). */
    fun loadWithSize(imageView: ImageView, path: String, width: Int, height: Int) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (width > 0 && height > 0 && bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }))
    }

    private fun read(url: String): Bitmap? {
        if (!url.startsWith("http")) return BitmapFactory.decodeFile(url)
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val bytes = response.body?.bytes() ?: return null
            return if (response.isSuccessful) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
        }
    }
}
