package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * isSelected has no @SerializedName key and starts false, yet still counts in equals and hashCode.
 */
data class LabelMaterialInfo(
    @SerializedName("photoUrl") val photoUrl: String? = null,
    @SerializedName("isRfid") val isRfid: Boolean? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("sortNum") val sortNum: Int? = null,
    @SerializedName("id") val id: String? = null,

    var isSelected: Boolean = false
)
