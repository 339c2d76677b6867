package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Like LabelMaterialInfo, isSelected has no c_2 key, starts false, and toggling it changes
 * equality.
 */
data class LabelSizeInfo(
    @c_2("tagSize") val tagSize: String? = null,
    @c_2("sizeLong") val sizeLong: String? = null,
    @c_2("sizeWide") val sizeWide: String? = null,
    @c_2("sortNum") val sortNum: Int? = null,
    @c_2("id") val id: String? = null,
    @c_2("type") val type: Int? = null,

    var isSelected: Boolean = false
)
