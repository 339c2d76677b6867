/*
 * Holds one record that Gson parses from JSON. Each JSON key is bound to the matching backing
 * field, and every value is nullable.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * Every value defaults to null when its key is absent. Only materialUsed is a var, so it alone can
 * be changed after parsing.
 */
data class RawData constructor(
    @field:SerializedName("materialUsed")
    var materialUsed: Float? = null,
    @field:SerializedName("paperColor")
    val paperColor: String? = null,
    @field:SerializedName("serialNumber")
    val serialNumber: String? = null,
    @field:SerializedName("rfidStatus")
    val rfidStatus: Boolean? = null,
    @field:SerializedName("fixedAllowNum")
    val fixedAllowNum: Int? = null,
    @field:SerializedName("allowNum")
    val allowNum: Int? = null,
    @field:SerializedName("usedType")
    val usedType: Int? = null,
    @field:SerializedName("carbonColor")
    val carbonColor: String? = null
)
