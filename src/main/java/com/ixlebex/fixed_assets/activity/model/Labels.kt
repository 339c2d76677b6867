/*
 * Holds label settings that Gson reads from or writes to JSON, with each property bound through
 * @SerializedName to a key of the same name.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so any key missing from the JSON is left null;
 * dimensions such as width, height, sizeLong and sizeWide stay as unparsed strings.
 */
data class Labels(
    @SerializedName("isCustomWords")
    val isCustomWords: Boolean? = null,
    @SerializedName("sizeId")
    val sizeId: String? = null,
    @SerializedName("rotate")
    val rotate: Int? = null,
    @SerializedName("sizeLong")
    val sizeLong: String? = null,
    @SerializedName("companyName")
    val companyName: String? = null,
    @SerializedName("sizeWide")
    val sizeWide: String? = null,
    @SerializedName("tagUrl")
    val tagUrl: String? = null,
    @SerializedName("qrcodePosition")
    val qrcodePosition: Int? = null,
    @SerializedName("tagMaterialId")
    val tagMaterialId: String? = null,
    @SerializedName("codeVal")
    val codeVal: String? = null,
    @SerializedName("tagType")
    val tagType: Int? = null,
    @SerializedName("width")
    val width: String? = null,
    @SerializedName("printConcentration")
    val printConcentration: Int? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("height")
    val height: String? = null,
    @SerializedName("applyRfid")
    val applyRfid: Boolean? = null
)
