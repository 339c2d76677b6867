/*
 * Holds one record parsed by Gson, with each field bound to the JSON key of the same name and null
 * when that key is absent.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

data class UuidData(
    @SerializedName( "materialUsed")
    var materialUsed: Float? = null,
    @SerializedName( "serialNumber")
    val serialNumber: String? = null,
    @SerializedName( "rfidStatus")
    val rfidStatus: Boolean? = null,
    @SerializedName( "fixedAllowNum")
    val fixedAllowNum: Int? = null,
    @SerializedName( "id")
    val id: Int? = null,
    @SerializedName( "allowNum")
    val allowNum: Int? = null,
    @SerializedName( "usedType")
    val usedType: Int? = null
)
