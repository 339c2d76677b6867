package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Default print settings for a label. Every field is nullable and defaults to null, so any of them
 * may be missing. Only the concentration, material id and material name are var and can change
 * after construction.
 */
data class PrintDefaultInfo(
    @c_2("sizeId")
    val sizeId: String? = null,
    @c_2("sizePid")
    val sizePid: String? = null,
    @c_2("defaultSdkType")
    val defaultSdkType: Int? = null,
    @c_2("defaultConcentration")
    var defaultConcentration: Int? = null,
    @c_2("sizeLong")
    val sizeLong: String? = null,
    @c_2("defaultMaterialName")
    var defaultMaterialName: String? = null,
    @c_2("sizeWide")
    val sizeWide: String? = null,
    @c_2("tagName")
    val tagName: String? = null,
    @c_2("tagUrl")
    val tagUrl: String? = null,
    @c_2("type")
    val type: Int? = null,
    @c_2("defaultSizeId")
    val defaultSizeId: String? = null,
    @c_2("defaultType")
    val defaultType: Int? = null,
    @c_2("defaultMaterialId")
    var defaultMaterialId: String? = null,
    @c_2("defaultSize")
    val defaultSize: String? = null,
    @c_2("tagType")
    val tagType: Int? = null,
    @c_2("width")
    val width: Int? = null,
    @c_2("id")
    val id: String? = null,
    @c_2("height")
    val height: Int? = null,
    @c_2("minConcentration")
    val minConcentration: Int? = null,
    @c_2("maxConcentration")
    val maxConcentration: Int? = null
)
