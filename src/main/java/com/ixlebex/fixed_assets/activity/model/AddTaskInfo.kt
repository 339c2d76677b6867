package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2
import com.google.gson.JsonObject as j_2

/**
 * Every property defaults to null. Only taskSize and notPrintId can be reassigned after
 * construction.
 */
data class AddTaskInfo(

    @field:c_2("attrData")
    val attrData: List<AttrDataItem?>? = null,

    @field:c_2("label")
    val label: Labels? = null,

    @field:c_2("taskSize")
    var taskSize: Int? = null,

    @field:c_2("notPrintId")
    var notPrintId: Int? = null,

    @field:c_2("templateJson")
    val templateJson: j_2? = null,

    /**
     * 任务id
     */
    @field:c_2("taskId")
    val taskId: String? = null,
    @field:c_2("printDataList")
    val printDataList:List<j_2>? = null,

    )
