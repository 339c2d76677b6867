package assets

import com.ixlebex.fixed_assets.application.AssetApplication
import java.io.File

/** Copies a bundled asset (a font) to a file; false when the asset cannot be read. */
object FontAssets {
    fun copyAsset(asset: String, dest: String): Boolean = try {
        val target = File(dest)
        target.parentFile?.mkdirs()
        AssetApplication.getAppContext()!!.assets.open(asset).use { input ->
            target.outputStream().use { input.copyTo(it) }
        }
        true
    } catch (e: Exception) {
        false
    }
}
