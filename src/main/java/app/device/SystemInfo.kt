package app.device

import android.os.Build

object SystemInfo {
    /** Immersive sticky mode came with KitKat. */
    fun isImmersiveSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
}
