/*
 * Builds an Intent for the given screen, copies each extra whose type it supports, and starts it.
 */
package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

/** Starts a screen with its extras given as pairs. */
object ActivityLauncher {
    fun start(context: Context, activity: Class<out Activity>, vararg extras: Pair<String, Any?>) {
        val intent = Intent(context, activity)
        // Null values are skipped, so the key is absent rather than null. Types not listed, such
        // as Long, throw. String is checked before Serializable and Parcelable before
        // Serializable, so those take their own putExtra overloads.
        extras.forEach { (key, value) ->
            when (value) {
                null -> Unit
                is String -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("extra $key: ${value.javaClass.name}")
            }
        }
        // A Context that is not an Activity has no task to start into, so a new task is requested.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
