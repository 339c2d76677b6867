/*
 * Wraps one PrinterImageProcessingInfo under its JSON key; the field stays null when the key is
 * absent.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

data class PrinterInfo(
    @SerializedName("printerImageProcessingInfo")
    var printerImageProcessingInfo: PrinterImageProcessingInfo? = null
)
