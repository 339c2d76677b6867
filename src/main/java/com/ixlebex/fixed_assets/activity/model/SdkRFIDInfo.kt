/*
 * Holds nullable RFID tag values. Without SerializedName annotations, its properties have no JSON
 * key mapping of their own.
 */
package com.ixlebex.fixed_assets.activity.model

data class SdkRFIDInfo(
    val RfidAllPaperMetres: Int? = null,
    val RfidBarCode: String? = null,
    val RfidUsedPaperMetres: Int? = null,
    val RfidDefaultState: Int? = null,
    val RfidConsumablesType: Int? = null,
    val RfidBatchSerialNumber: String? = null,
    val RfidUuid: String? = null
)
