package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * 打印标签列表分页数据实体
 */
data class Page(
    @c_2("currPage")
    val currPage: Int? = null,
    @c_2("totalPage")
    val totalPage: Int? = null,
    @c_2("pageSize")
    val pageSize: Int? = null,
    @c_2("totalCount")
    val totalCount: Int? = null,
    @c_2("list")
    var list: List<PrintItem>? = null
)
