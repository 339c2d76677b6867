/*
 * Holds one label entry as Gson reads it from JSON; each field takes its @SerializedName key and
 * is nullable, so an absent key leaves that field null.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * selected is the only var, and changing it changes equals and hashCode.
 */
data class Label(
    @SerializedName("sizeId") val sizeId: String? = null,
    @SerializedName("sizePid") val sizePid: String? = null,
    @SerializedName("sizeLong") val sizeLong: String? = null,
    @SerializedName("tagType") val tagType: Int? = null,
    @SerializedName("sizeWide") val sizeWide: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("tagName") val tagName: String? = null,
    @SerializedName("tagUrl") val tagUrl: String? = null,
    @SerializedName("maxAttrNum") val maxAttrNum: Int? = null,
    @SerializedName("selected") var selected: Int? = null,
    @SerializedName("qrcodePosition") val qrcodePosition: Int? = null
)
