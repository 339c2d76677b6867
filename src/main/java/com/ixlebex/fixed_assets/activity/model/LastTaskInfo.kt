package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2
import android.os.Parcel
import android.os.Parcelable

data class LastTaskInfo(
    @c_2("sizeId") val sizeId: String? = null,
    @c_2("appVersion") val appVersion: String? = null,
    @c_2("printType") val printType: Int? = null,
    @c_2("sizeLong") val sizeLong: String? = null,
    @c_2("tagId") val tagId: String? = null,
    @c_2("printerName") val printerName: String? = null,
    @c_2("terminalBrand") val terminalBrand: String? = null,
    @c_2("sdkType") val sdkType: Int? = null,
    @c_2("sizeWide") val sizeWide: String? = null,
    @c_2("tagName") val tagName: String? = null,
    @c_2("tagUrl") val tagUrl: String? = null,
    @c_2("tagMaterialId") val tagMaterialId: String? = null,
    @c_2("terminalType") val terminalType: String? = null,
    @c_2("printerSerialNo") val printerSerialNo: String? = null,
    @c_2("taskType") val taskType: Int? = null,
    @c_2("assets") val assets: List<String>? = null,
    @c_2("osVersion") val osVersion: String? = null,
    @c_2("printSource") val printSource: Int? = null,
    @c_2("printConcentration") val printConcentration: Int? = null,
    @c_2("sdkVersion") val sdkVersion: String? = null,
    @c_2("id") val id: String? = null,
    @c_2("firmwareVersion") val firmwareVersion: String? = null,

    ) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side shifts every later value into the wrong property.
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
        // Nullable Int fields go through writeValue, which stores a type tag so null survives the
        // round trip. On read, readValue returns null, and the as? cast turns any non-Int value
        // into null instead of throwing.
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
        // A null list is written as a null marker, so createStringArrayList returns null rather
        // than an empty list.
        parcel.writeStringList(assets)
        parcel.writeString(osVersion)
        parcel.writeValue(printSource)
        parcel.writeValue(printConcentration)
        parcel.writeString(sdkVersion)
        parcel.writeString(id)
        parcel.writeString(firmwareVersion)
    }

    /**
     * Zero because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable lookup finds it as the static field.
     */
    companion object CREATOR : Parcelable.Creator<LastTaskInfo> {
        override fun createFromParcel(parcel: Parcel): LastTaskInfo {
            return LastTaskInfo(parcel)
        }

        override fun newArray(size: Int): Array<LastTaskInfo?> {
            return arrayOfNulls(size)
        }
    }

}
