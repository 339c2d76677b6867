/*
 * Pairs a list of ModelsItem entries with a referer and device and app details, mapped to and from
 * JSON by Gson.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so keys missing from the JSON stay null.
 */
data class PrintUploadRFIDInfo(
    @SerializedName("models")
    var models: List<ModelsItem?>? = null,
    @SerializedName("referer")
    var referer: String? = null,
    @SerializedName("OS")
    var oS: String? = null,
    @SerializedName("AppVersionName")
    var appVersionName: String? = null,
    @SerializedName("DeviceId")
    var deviceId: String? = null,
    @SerializedName("Model")
    var model: String? = null,
    @SerializedName("SystemVersion")
    var systemVersion: String? = null
)
