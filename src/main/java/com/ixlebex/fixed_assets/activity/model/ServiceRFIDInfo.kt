package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every flag defaults to null, not false, so callers must treat null separately. rawData may be
 * null or empty.
 */
data class ServiceRFIDInfo(
    @field:c_2("isAntiFake")
    val isAntiFake: Boolean? = null,
    @field:c_2("uuidData")
    val uuidData: UuidData? = null,
    @field:c_2("uuidExist")
    val uuidExist: Boolean? = null,
    @field:c_2("isCanPrint")
    val isCanPrint: Boolean? = null,
    @field:c_2("rawData")
    val rawData: List<RawData>? = null,
    @field:c_2("enableAnti")
    val enableAnti: Boolean? = null,
    @field:c_2("enableTagAnti")
    val enableTagAnti: Boolean? = null
)
