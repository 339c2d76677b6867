/*
 * Pairs tagSelected with a Label list in groupData; absent keys stay null.
 */
package com.ixlebex.fixed_assets.activity.model

import com.google.gson.annotations.SerializedName

data class LabelInfo(
    @SerializedName("tagSelected") val tagSelected: String? = null,
    @SerializedName("groupData") val groupData: List<Label>? = null
)
