/*
 * Holds one record of label-print defaults read from JSON, with each property bound by its
 * SerializedName annotation to a JSON key of the same name, so renaming a Kotlin property does not
 * change the key it reads.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so callers must handle null for any key the JSON
 * lacks; only defaultConcentration, defaultMaterialName and defaultMaterialId are var and can be
 * reassigned after parsing.
 */
data class PrintDefaultInfo(
    @SerializedName("sizeId")
    val sizeId: String? = null,
    @SerializedName("sizePid")
    val sizePid: String? = null,
    @SerializedName("defaultSdkType")
    val defaultSdkType: Int? = null,
    @SerializedName("defaultConcentration")
    var defaultConcentration: Int? = null,
    @SerializedName("sizeLong")
    val sizeLong: String? = null,
    @SerializedName("defaultMaterialName")
    var defaultMaterialName: String? = null,
    @SerializedName("sizeWide")
    val sizeWide: String? = null,
    @SerializedName("tagName")
    val tagName: String? = null,
    @SerializedName("tagUrl")
    val tagUrl: String? = null,
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("defaultSizeId")
    val defaultSizeId: String? = null,
    @SerializedName("defaultType")
    val defaultType: Int? = null,
    @SerializedName("defaultMaterialId")
    var defaultMaterialId: String? = null,
    @SerializedName("defaultSize")
    val defaultSize: String? = null,
    @SerializedName("tagType")
    val tagType: Int? = null,
    @SerializedName("width")
    val width: Int? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("height")
    val height: Int? = null,
    @SerializedName("minConcentration")
    val minConcentration: Int? = null,
    @SerializedName("maxConcentration")
    val maxConcentration: Int? = null
)
