/*
 * Gson-mapped print item; jsonObject is held as a String rather than a parsed JsonObject, and
 * every field may be null.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

data class PrintItem(
    @SerializedName("assetId") val assetId: String? = null,
    @SerializedName("labelEpcid") val labelEpcid: String? = null,
    @SerializedName("jsonObject") val jsonObject: String? = null
)
