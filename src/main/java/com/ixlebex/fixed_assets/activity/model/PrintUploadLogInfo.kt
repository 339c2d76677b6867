/*
 * Mutable record of one label's print result, written to JSON by Gson under the shown keys. Every
 * field defaults to null, so a blank instance can be created and then filled field by field.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

data class PrintUploadLogInfo(
    @SerializedName("printTaskId")
    var printTaskId: String? = null,
    @SerializedName("printSource")
    var printSource: Int? = null,
    @SerializedName("printStatus")
    var printStatus: Int? = null,
    @SerializedName("assetId")
    var assetId: String? = null,
    @SerializedName("consumerCode")
    var consumerCode: String? = null,
    @SerializedName("failReason")
    var failReason: String? = null,
    @SerializedName("labelTid")
    var labelTid: String? = null,
)
