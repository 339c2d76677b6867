package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * selected is the only var here; as a constructor property it counts in equals and hashCode, so
 * changing it changes equality.
 */
data class Label(
    @c_2("sizeId") val sizeId: String? = null,
    @c_2("sizePid") val sizePid: String? = null,
    @c_2("sizeLong") val sizeLong: String? = null,
    @c_2("tagType") val tagType: Int? = null,
    @c_2("sizeWide") val sizeWide: String? = null,
    @c_2("id") val id: String? = null,
    @c_2("tagName") val tagName: String? = null,
    @c_2("tagUrl") val tagUrl: String? = null,
    @c_2("maxAttrNum") val maxAttrNum: Int? = null,
    @c_2("selected") var selected: Int? = null,
    @c_2("qrcodePosition") val qrcodePosition: Int? = null
)
