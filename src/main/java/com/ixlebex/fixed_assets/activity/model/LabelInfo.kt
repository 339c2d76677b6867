package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * groupData defaults to null rather than an empty list, so callers must null-check it before
 * iterating.
 */
data class LabelInfo(
    @c_2("tagSelected") val tagSelected: String? = null,
    @c_2("groupData") val groupData: List<Label>? = null
)
