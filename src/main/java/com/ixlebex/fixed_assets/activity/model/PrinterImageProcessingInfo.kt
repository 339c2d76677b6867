/*
 * Print settings read or written as JSON by Gson: orientation, margins, copy count, width, height,
 * offsets and an epc string.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so absent JSON keys stay null, and margin may also hold null
 * entries.
 */
data class PrinterImageProcessingInfo(
    @SerializedName("orientation")
    var orientation: Int? = null,
    @SerializedName("margin")
    var margin: List<Int?>? = null,
    @SerializedName("printQuantity")
    var printQuantity: Int? = null,
    @SerializedName("verticalOffset")
    var verticalOffset: Double? = null,
    @SerializedName("width")
    var width: Double? = null,
    @SerializedName("horizontalOffset")
    var horizontalOffset: Double? = null,
    @SerializedName("height")
    var height: Double? = null,
    @SerializedName("epc")
    var epc: String? = null,
)
