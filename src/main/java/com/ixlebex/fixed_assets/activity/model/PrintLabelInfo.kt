/*
 * Gson-mapped label layout settings; every field is nullable and stays null when its key is
 * absent.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * Numeric ids and codes are Double, so a JSON value of 3 reads as 3.0, while width, height,
 * sizeLong and sizeWide are Strings that callers must parse before doing arithmetic.
 */
data class PrintLabelInfo(
    @SerializedName("sizeId") val sizeId: Double? = null,
    @SerializedName("rotate") val rotate: Double? = null,
    @SerializedName("sizeLong") val sizeLong: String? = null,
    @SerializedName("companyName") val companyName: String? = null,
    @SerializedName("tagType") val tagType: Double? = null,
    @SerializedName("width") val width: String? = null,
    @SerializedName("sizeWide") val sizeWide: String? = null,
    @SerializedName("id") val id: Double? = null,
    @SerializedName("tagUrl") val tagUrl: String? = null,
    @SerializedName("qrcodePosition") val qrcodePosition: Double? = null,
    @SerializedName("height") val height: String? = null
)
