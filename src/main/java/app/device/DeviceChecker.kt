/*
 * Identifies the handheld from the manufacturer and model strings in DeviceInfo and from a vendor
 * system property. Matches are exact and case-sensitive except in isIdata. isKnownDevice is true
 * when any of its five checks passes, and it leaves out is3U and isIdata.
 */
package app.device

import android.text.TextUtils

object DeviceChecker {

    fun isAutoId(): Boolean {
        return "AUTOID" == DeviceInfo.manufacturer
    }

    fun is3U(): Boolean {
        return "AUTOID 3-U" == DeviceInfo.model
    }

    fun isChainway(): Boolean = "CHAINWAY" == DeviceInfo.manufacturer

    fun hasAppCode(): Boolean {
        // A missing property yields the default "unknown", so only a non-empty value other than
        // that counts.
        val property = getSystemProperty("persist.idata.app.code", "unknown")
        return !TextUtils.isEmpty(property) && property != "unknown"
    }

    fun isT1Family(): Boolean {
        return DeviceInfo.model == "T1" || DeviceInfo.model == "J23S"
    }

    fun isSeuic(): Boolean {
        return DeviceInfo.manufacturer == "SEUIC"
    }

    fun isKnownDevice(): Boolean {
        return hasAppCode() || isAutoId() || isChainway()
                || isT1Family() || isSeuic()
    }

    // A lower case to match
    fun isIdata(): Boolean {
        return DeviceInfo.manufacturer.lowercase() == "idata"
    }

    // Reads a system property through the hidden SystemProperties class
    fun getSystemProperty(key: String, defaultValue: String): String {
        var value = defaultValue
        try {
            val cls = Class.forName("android.os.SystemProperties")
            val ret =
                cls.getMethod("get", String::class.java, String::class.java)
                    .invoke(cls, key, defaultValue)
            value = ret as String
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (t: Throwable) {
        }
        // If the lookup, the call or the cast fails, both catch blocks fall through and the
        // caller's defaultValue is returned unchanged.
        return value
    }

}
