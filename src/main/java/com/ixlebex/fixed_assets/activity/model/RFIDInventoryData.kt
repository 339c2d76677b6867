/*
 * One asset's name, code and area id, with a checked flag that starts false.
 */
package com.ixlebex.fixed_assets.activity.model

data class RFIDInventoryData(
    var assetName :String,
    var assetCode :String,
    var areaId :String,
    var isCheckedId :Boolean = false
)
