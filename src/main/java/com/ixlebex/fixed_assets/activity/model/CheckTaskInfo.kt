/*
 * Gson-mapped pairing of a LastTaskInfo with a message and an isMatch flag, also Parcelable so it
 * can be passed in an Intent or Bundle; the parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class CheckTaskInfo(
    @field:SerializedName("taskInfo")
    val taskInfo: LastTaskInfo? = null,

    @field:SerializedName("message")
    val message: String? = null,

    @field:SerializedName("isMatch")
    val isMatch: Boolean? = null
):Parcelable{
    /**
     * Reads taskInfo, message and isMatch in the order they were written; a stored 0 becomes
     * false, so a null isMatch comes back as false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(LastTaskInfo::class.java.classLoader),
        parcel.readString(),
        parcel.readInt() != 0
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeParcelable(taskInfo, flags)
        parcel.writeString(message)
        parcel.writeInt((if (isMatch == true) 1 else 0))
    }

    /**
     * Named CREATOR so that Android finds it as the static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<CheckTaskInfo> {
        override fun createFromParcel(parcel: Parcel): CheckTaskInfo {
            return CheckTaskInfo(parcel)
        }

        override fun newArray(size: Int): Array<CheckTaskInfo?> {
            return arrayOfNulls(size)
        }
    }
}
