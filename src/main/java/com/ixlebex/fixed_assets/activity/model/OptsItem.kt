/*
 * Carries a button name and path that Gson can fill from JSON and Android can pass between
 * components as a Parcelable.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class OptsItem(
  @SerializedName("btnName")
  val btnName: String? = null,

  @SerializedName("btnPath")
  val btnPath: String? = null
) : Parcelable {
  /**
   * Reads btnName and then btnPath, the same order writeToParcel writes them; changing one order
   * without the other swaps the two fields.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString(),
    parcel.readString()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(btnName)
    parcel.writeString(btnPath)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Android finds this CREATOR object to rebuild an OptsItem from a Parcel.
   */
  companion object CREATOR : Parcelable.Creator<OptsItem> {
    override fun createFromParcel(parcel: Parcel): OptsItem {
      return OptsItem(parcel)
    }

    override fun newArray(size: Int): Array<OptsItem?> {
      return arrayOfNulls(size)
    }
  }
}
