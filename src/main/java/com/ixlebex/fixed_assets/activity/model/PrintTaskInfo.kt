/*
 * Holds one print task, filled by Gson from the JSON keys named in @SerializedName, and passes it
 * between Android components as a Parcelable. writeToParcel writes all sixteen fields in
 * declaration order. The Parcel constructor reads them back in that same order, so any added,
 * removed or reordered field must change in both places together. The CREATOR companion is what
 * Android calls to rebuild an instance through that constructor.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class PrintTaskInfo(
    @SerializedName("printedAssetNum")
    val printedAssetNum: Int? = null, // 已打印标签数
    @SerializedName("taskTypeText")
    val taskTypeText: String? = null, // 打印任务类型
    @SerializedName("taskName")
    val taskName: String? = null,
    @SerializedName("taskStatusText")
    val taskStatusText: String? = null, // 任务状态
    @SerializedName("printerName")
    val printerName: String? = null,
    @SerializedName("userId")
    val userId: Int? = null, // 任务创建人ID
    @SerializedName("taskType")
    val taskType: Int? = null, // 任务类型
    @SerializedName("opts")
    val opts: List<OptsItem>? = null, // 打印参数
    @SerializedName("printSource")
    val printSource: Int? = null, // 打印来源
    @SerializedName("userIdText")
    val userIdText: String? = null, // 任务创建人
    @SerializedName("assetNum")
    val assetNum: Int? = null, // 打印总数
    @SerializedName("progress")
    val progress: String? = null, // 进度
    @SerializedName("id")
    val id: String? = null, // 任务ID
    @SerializedName("printTime")
    val printTime: String? = null, // 完成时间
    @SerializedName("taskStatus")
    val taskStatus: Int? = null, // 任务状态
    @SerializedName("printType")
    val printType: Int? = null // 打印方式
): Parcelable {
    /**
     * Nullable Ints use readValue with a safe cast, because writeValue stores a type tag that can
     * also mark null. A null value therefore comes back as null rather than 0. Strings use
     * readString, which returns null for a null that was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createTypedArrayList(OptsItem.CREATOR),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    /**
     * Each write here pairs with the read at the same position in the Parcel constructor. Swapping
     * two same-typed lines, such as taskName and taskStatusText, would silently swap their values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(printedAssetNum)
        parcel.writeString(taskTypeText)
        parcel.writeString(taskName)
        parcel.writeString(taskStatusText)
        parcel.writeString(printerName)
        parcel.writeValue(userId)
        parcel.writeValue(taskType)
        // A null opts list is written as an empty-list marker that createTypedArrayList reads back
        // as null. Each element is written through OptsItem's own Parcelable code.
        parcel.writeTypedList(opts)
        parcel.writeValue(printSource)
        parcel.writeString(userIdText)
        parcel.writeValue(assetNum)
        parcel.writeString(progress)
        parcel.writeString(id)
        parcel.writeString(printTime)
        parcel.writeValue(taskStatus)
        parcel.writeValue(printType)
    }

    /**
     * Zero flags no special content, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Java sees it as the static CREATOR field that
     * Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<PrintTaskInfo> {
        override fun createFromParcel(parcel: Parcel): PrintTaskInfo {
            return PrintTaskInfo(parcel)
        }

        /**
         * Fills the array with nulls; the framework then sets each slot when it unparcels arrays
         * of this type.
         */
        override fun newArray(size: Int): Array<PrintTaskInfo?> {
            return arrayOfNulls(size)
        }
    }
}
