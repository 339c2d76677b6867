package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2
import android.os.Parcel
import android.os.Parcelable

data class FirmwareUpdateInfo (
    @c_2("photoUrl") val photoUrl: String? = null,
    @c_2("description") val description: String? = null,
    @c_2("printName") val printName: String? = null,
    @c_2("sourceSize") val sourceSize: String? = null,
    @c_2("version") val version: String? = null,
    @c_2("isUpdate") val isUpdate: Boolean? = null,
    @c_2("url") val url: String? = null,
    @c_2("md5") val md5: String? = null
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(photoUrl)
        parcel.writeString(description)
        parcel.writeString(printName)
        parcel.writeString(sourceSize)
        parcel.writeString(version)
        // writeValue keeps a null isUpdate distinct from false, which a plain boolean write
        // cannot. The constructor reads it back with readValue.
        parcel.writeValue(isUpdate)
        parcel.writeString(url)
        parcel.writeString(md5)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the creator by the name CREATOR when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<FirmwareUpdateInfo> {
        override fun createFromParcel(parcel: Parcel): FirmwareUpdateInfo {
            return FirmwareUpdateInfo(parcel)
        }

        override fun newArray(size: Int): Array<FirmwareUpdateInfo?> {
            return arrayOfNulls(size)
        }
    }
}
