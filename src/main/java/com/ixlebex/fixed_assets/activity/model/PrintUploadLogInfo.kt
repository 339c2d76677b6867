package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is mutable and defaults to null, so an instance can start empty and be filled later.
 */
data class PrintUploadLogInfo(
    @c_2("printTaskId")
    var printTaskId: String? = null,
    @c_2("printSource")
    var printSource: Int? = null,
    @c_2("printStatus")
    var printStatus: Int? = null,
    @c_2("assetId")
    var assetId: String? = null,
    @c_2("consumerCode")
    var consumerCode: String? = null,
    @c_2("failReason")
    var failReason: String? = null,
    @c_2("labelTid")
    var labelTid: String? = null,
)
