package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * isSelected has no c_2 key and starts false, yet still counts in equals and hashCode.
 */
data class LabelMaterialInfo(
    @c_2("photoUrl") val photoUrl: String? = null,
    @c_2("isRfid") val isRfid: Boolean? = null,
    @c_2("name") val name: String? = null,
    @c_2("sortNum") val sortNum: Int? = null,
    @c_2("id") val id: String? = null,

    var isSelected: Boolean = false
)
