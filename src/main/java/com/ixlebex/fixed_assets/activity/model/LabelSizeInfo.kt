package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * Like LabelMaterialInfo, isSelected has no @SerializedName key, starts false, and toggling it changes
 * equality.
 */
data class LabelSizeInfo(
    @SerializedName("tagSize") val tagSize: String? = null,
    @SerializedName("sizeLong") val sizeLong: String? = null,
    @SerializedName("sizeWide") val sizeWide: String? = null,
    @SerializedName("sortNum") val sortNum: Int? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("type") val type: Int? = null,

    var isSelected: Boolean = false
)
