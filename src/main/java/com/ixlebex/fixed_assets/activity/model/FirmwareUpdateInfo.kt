/*
 * Carries firmware update metadata parsed from JSON under the keys named in each SerializedName,
 * and passes it between Android components as a Parcelable. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, and CREATOR routes unparceling through that
 * constructor.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class FirmwareUpdateInfo (
    @SerializedName("photoUrl") val photoUrl: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("printName") val printName: String? = null,
    @SerializedName("sourceSize") val sourceSize: String? = null,
    @SerializedName("version") val version: String? = null,
    @SerializedName("isUpdate") val isUpdate: Boolean? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("md5") val md5: String? = null
) : Parcelable {
    /**
     * Reads must keep the write order, or values land in the wrong fields; the safe cast turns a
     * stored null into a null isUpdate.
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
        // writeValue records nulls, so an absent isUpdate round-trips as null rather than false.
        parcel.writeValue(isUpdate)
        parcel.writeString(url)
        parcel.writeString(md5)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android looks up when
     * rebuilding it from a Parcel.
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
