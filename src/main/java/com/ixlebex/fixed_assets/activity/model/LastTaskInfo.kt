/*
 * Holds the details of a print task (label size, tag, printer, terminal, SDK and asset list) as
 * nullable fields mapped to JSON keys by Gson's SerializedName. It also implements Android's
 * Parcelable so it can be passed in an Intent or Bundle. writeToParcel flattens the fields in
 * declaration order, and the secondary constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

/**
 * Every property defaults to null, so a caller can build an instance by naming only the fields it
 * has.
 */
data class LastTaskInfo(
    @SerializedName("sizeId") val sizeId: String? = null,
    @SerializedName("appVersion") val appVersion: String? = null,
    @SerializedName("printType") val printType: Int? = null,
    @SerializedName("sizeLong") val sizeLong: String? = null,
    @SerializedName("tagId") val tagId: String? = null,
    @SerializedName("printerName") val printerName: String? = null,
    @SerializedName("terminalBrand") val terminalBrand: String? = null,
    @SerializedName("sdkType") val sdkType: Int? = null,
    @SerializedName("sizeWide") val sizeWide: String? = null,
    @SerializedName("tagName") val tagName: String? = null,
    @SerializedName("tagUrl") val tagUrl: String? = null,
    @SerializedName("tagMaterialId") val tagMaterialId: String? = null,
    @SerializedName("terminalType") val terminalType: String? = null,
    @SerializedName("printerSerialNo") val printerSerialNo: String? = null,
    @SerializedName("taskType") val taskType: Int? = null,
    @SerializedName("assets") val assets: List<String>? = null,
    @SerializedName("osVersion") val osVersion: String? = null,
    @SerializedName("printSource") val printSource: Int? = null,
    @SerializedName("printConcentration") val printConcentration: Int? = null,
    @SerializedName("sdkVersion") val sdkVersion: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("firmwareVersion") val firmwareVersion: String? = null,

    ) : Parcelable {
    /**
     * Each read must match writeToParcel in position and kind; one swapped or missing read shifts
     * every later field. Nullable Ints come back through readValue, and "as? Int" gives null when
     * a null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sizeId)
        parcel.writeString(appVersion)
        // writeValue is used for Int? fields because writeInt cannot carry null, while writeValue
        // stores a type tag that lets a null round-trip.
        parcel.writeValue(printType)
        parcel.writeString(sizeLong)
        parcel.writeString(tagId)
        parcel.writeString(printerName)
        parcel.writeString(terminalBrand)
        parcel.writeValue(sdkType)
        parcel.writeString(sizeWide)
        parcel.writeString(tagName)
        parcel.writeString(tagUrl)
        parcel.writeString(tagMaterialId)
        parcel.writeString(terminalType)
        parcel.writeString(printerSerialNo)
        parcel.writeValue(taskType)
        // A null list is written as length -1, and createStringArrayList turns that back into
        // null.
        parcel.writeStringList(assets)
        parcel.writeString(osVersion)
        parcel.writeValue(printSource)
        parcel.writeValue(printConcentration)
        parcel.writeString(sdkVersion)
        parcel.writeString(id)
        parcel.writeString(firmwareVersion)
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<LastTaskInfo> {
        override fun createFromParcel(parcel: Parcel): LastTaskInfo {
            return LastTaskInfo(parcel)
        }

        override fun newArray(size: Int): Array<LastTaskInfo?> {
            // Parcel calls this for typed arrays and then fills the null slots itself.
            return arrayOfNulls(size)
        }
    }

}
