package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every property defaults to null, so an instance can be built with no arguments and any field may
 * be absent. textAlignHorizonral is the only property that can change afterwards.
 */
data class AttrDataItem(

    @field:c_2("attrGroup")
    val attrGroup: Int? = null,

    @field:c_2("customWords")
    val customWords: String? = null,

    @field:c_2("attrCode")
    val attrCode: String? = null,

    @field:c_2("align")
    val align: Int? = null,

    @field:c_2("attrType")
    val attrType: String? = null,

    @field:c_2("isShow")
    val isShow: Boolean? = null,

    @field:c_2("isCustomize")
    val isCustomize: Boolean? = null,

    @field:c_2("isEdit")
    val isEdit: Boolean? = null,

    @field:c_2("originalTitle")
    val originalTitle: String? = null,


    @field:c_2("delimiterType")
    val delimiterType: Int? = null,

    @field:c_2("alias")
    val alias: String? = null,

    @field:c_2("companyOwnerVal")
    val companyOwnerVal: Int? = null,

    @field:c_2("attrName")
    val attrName: String? = null,

    @field:c_2("lineMode")
    val lineMode: Int? = null,

    @field:c_2("textAlignHorizonral")
    var textAlignHorizonral: Int? = null,
)
