package app.device

import java.util.UUID

/**
 * A stable id of this installation, made once and kept in PrefsHelper ("device_id").
 */
class DeviceIdProvider private constructor() {

    fun deviceId(): String {
        val saved = PrefsHelper.getString("device_id")
        if (saved.isNotEmpty()) return saved
        val id = UUID.randomUUID().toString()
        PrefsHelper.putString("device_id", id)
        return id
    }

    companion object {
        val instance: DeviceIdProvider by lazy { DeviceIdProvider() }
    }
}
