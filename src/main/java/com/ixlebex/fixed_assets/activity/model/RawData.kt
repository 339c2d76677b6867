package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, so any subset can be given. materialUsed is the only var and can
 * change after construction.
 */
data class RawData constructor(
    @field:c_2("materialUsed")
    var materialUsed: Float? = null,
    @field:c_2("paperColor")
    val paperColor: String? = null,
    @field:c_2("serialNumber")
    val serialNumber: String? = null,
    @field:c_2("rfidStatus")
    val rfidStatus: Boolean? = null,
    @field:c_2("fixedAllowNum")
    val fixedAllowNum: Int? = null,
    @field:c_2("allowNum")
    val allowNum: Int? = null,
    @field:c_2("usedType")
    val usedType: Int? = null,
    @field:c_2("carbonColor")
    val carbonColor: String? = null
)
