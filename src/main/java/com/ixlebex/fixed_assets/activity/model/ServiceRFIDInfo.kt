/*
 * Holds an RFID tag response parsed by Gson. It nests one UuidData object and a list of RawData
 * records beside several nullable flags.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so callers must handle a missing flag or list apart from false or
 * empty.
 */
data class ServiceRFIDInfo(
    @field:SerializedName("isAntiFake")
    val isAntiFake: Boolean? = null,
    @field:SerializedName("uuidData")
    val uuidData: UuidData? = null,
    @field:SerializedName("uuidExist")
    val uuidExist: Boolean? = null,
    @field:SerializedName("isCanPrint")
    val isCanPrint: Boolean? = null,
    @field:SerializedName("rawData")
    val rawData: List<RawData>? = null,
    @field:SerializedName("enableAnti")
    val enableAnti: Boolean? = null,
    @field:SerializedName("enableTagAnti")
    val enableTagAnti: Boolean? = null
)
