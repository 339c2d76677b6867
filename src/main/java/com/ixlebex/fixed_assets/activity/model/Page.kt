package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

/**
 * 打印标签列表分页数据实体
 */
data class Page(
    @SerializedName("currPage")
    val currPage: Int? = null,
    @SerializedName("totalPage")
    val totalPage: Int? = null,
    @SerializedName("pageSize")
    val pageSize: Int? = null,
    @SerializedName("totalCount")
    val totalCount: Int? = null,
    @SerializedName("list")
    var list: List<PrintItem>? = null
)
