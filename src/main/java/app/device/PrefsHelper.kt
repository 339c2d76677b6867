package app.device

import android.content.Context
import android.content.SharedPreferences
import com.ixlebex.fixed_assets.application.AssetApplication

/**
 * The app's own settings (print offsets, error tasks, last printer), in the "app_prefs" file.
 * Values are kept as text; getDouble reads a number back, 0.0 when absent.
 */
object PrefsHelper {
    val instance: PrefsHelper
        get() = this

    private val prefs: SharedPreferences
        get() = AssetApplication.getAppContext()!!.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    fun put(key: String, value: Any) = putString(key, value.toString())

    fun get(key: String): String = getString(key)

    fun getDouble(key: String): Double = getString(key).toDoubleOrNull() ?: 0.0
}
