/*
 * Gson-mapped print job holding a label, raw JSON print data and a task id, all nullable and
 * defaulting to null.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The var fields, unlike the annotated vals, can be reassigned after parsing.
 */
data class PrintInfo(
    @SerializedName("label") val label: Labels? = null,
    @SerializedName("printDataList") val printDataList: List<JsonObject>? = null,
    @SerializedName("taskId") val taskId: String? = null,
    var printList: List<String>? = null,
    var printerInfoList: List<String>? = null,
    var idList: List<String>? = null,
    var totalSize: Int? = null,
)
