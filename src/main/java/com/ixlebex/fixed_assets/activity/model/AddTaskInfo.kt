/*
 * Gson-mapped print task bundling attribute layout items, a label, a template JSON object and
 * per-record print data under a taskId; only taskSize and notPrintId are var, so callers may
 * change them after parsing.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonObject

data class AddTaskInfo(

    @field:SerializedName("attrData")
    val attrData: List<AttrDataItem?>? = null,

    @field:SerializedName("label")
    val label: Labels? = null,

    @field:SerializedName("taskSize")
    var taskSize: Int? = null,

    @field:SerializedName("notPrintId")
    var notPrintId: Int? = null,

    @field:SerializedName("templateJson")
    val templateJson: JsonObject? = null,

    /**
     * 任务id
     */
    @field:SerializedName("taskId")
    val taskId: String? = null,
    @field:SerializedName("printDataList")
    val printDataList:List<JsonObject>? = null,

    )
