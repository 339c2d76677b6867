package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Every field is nullable with a null default, so keys missing from the JSON stay null.
 */
data class UuidData(
    @JsonField( "materialUsed")
    var materialUsed: Float? = null,
    @JsonField( "serialNumber")
    val serialNumber: String? = null,
    @JsonField( "rfidStatus")
    val rfidStatus: Boolean? = null,
    @JsonField( "fixedAllowNum")
    val fixedAllowNum: Int? = null,
    @JsonField( "id")
    val id: Int? = null,
    @JsonField( "allowNum")
    val allowNum: Int? = null,
    @JsonField( "usedType")
    val usedType: Int? = null
)
