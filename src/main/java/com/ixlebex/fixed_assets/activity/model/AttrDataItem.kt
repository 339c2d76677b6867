/*
 * Gson-mapped settings for one label attribute: its identity (code, name, type, group), title text
 * (alias, customWords, originalTitle) and layout values such as align, delimiterType and lineMode.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * Absent JSON keys stay null, which for the Boolean flags differs from false; only
 * textAlignHorizonral is var and can be reassigned after parsing.
 */
data class AttrDataItem(

    @field:SerializedName("attrGroup")
    val attrGroup: Int? = null,

    @field:SerializedName("customWords")
    val customWords: String? = null,

    @field:SerializedName("attrCode")
    val attrCode: String? = null,

    @field:SerializedName("align")
    val align: Int? = null,

    @field:SerializedName("attrType")
    val attrType: String? = null,

    @field:SerializedName("isShow")
    val isShow: Boolean? = null,

    @field:SerializedName("isCustomize")
    val isCustomize: Boolean? = null,

    @field:SerializedName("isEdit")
    val isEdit: Boolean? = null,

    @field:SerializedName("originalTitle")
    val originalTitle: String? = null,


    @field:SerializedName("delimiterType")
    val delimiterType: Int? = null,

    @field:SerializedName("alias")
    val alias: String? = null,

    @field:SerializedName("companyOwnerVal")
    val companyOwnerVal: Int? = null,

    @field:SerializedName("attrName")
    val attrName: String? = null,

    @field:SerializedName("lineMode")
    val lineMode: Int? = null,

    @field:SerializedName("textAlignHorizonral")
    var textAlignHorizonral: Int? = null,
)
