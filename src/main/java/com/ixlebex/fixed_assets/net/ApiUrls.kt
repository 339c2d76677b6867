/*
 * Holds the relative request paths as compile-time constants, grouped by feature. Each path starts
 * with a slash and has no host. Only the area detail path is built at runtime, from a fixed prefix
 * plus an id.
 */
package com.ixlebex.fixed_assets.net

/** API path strings. */
object ApiUrls {
    // Asset
    const val ASSET_QUICK_SEARCH = "/app/asset/quicksearch"
    const val ASSET_OR_MATERIAL_INFO = "/app/asset/assetOrMaterialInfo"
    const val TAG_SIZE_LIST = "/app/tag/sizeList"

    // Print task
    const val PRINT_TASK_ADD = "/common/print/task/add"
    const val PRINT_TASK_START = "/common/print/task/start"
    const val PRINT_TASK_PAUSE = "/common/print/task/pause"

    // Print
    const val PRINT_GET_TPL = "/common/print/getPrintTpl"
    const val PRINT_LOG = "/common/print/log"

    // Area
    const val AREA_DETAIL_PREFIX = "/common/area/"
    /**
     * The id is joined on as it is, with no encoding. For example, areaDetail("A7") gives
     * "/common/area/A7".
     */
    fun areaDetail(areaId: String) = AREA_DETAIL_PREFIX + areaId

    // Anti-fake
    const val ANTI_FAKE_CHECK_V2 = "/common/antiFake/check/v2"
    const val ANTI_FAKE_MACHINE_CASCADE_DETAIL = "/common/antiFake/machineCascadeDetail"
    const val ANTI_FAKE_UPLOAD_PRINT_INFO_V2 = "/common/antiFake/uploadPrintInfo/v2"

    // Print material
    const val PRINT_GET_TAG_MATERIAL = "/common/print/getTagMaterial"
    const val PRINT_SET_DEFAULT_MATERIAL = "/common/print/setDefaultMaterial"

    // Continue print (连续打印)
    const val PRINT_TASK_CHANGE_STATUS = "/app/print/task/continue/changeTaskStatus"
    const val PRINT_TASK_CONFIG_CONTINUE = "/app/print/task/config/continue"
    const val PRINT_TASK_CONTINUE_CHECK = "/common/print/task/continue/check"
    const val PRINT_TASK_CONTINUE_PRINT_ONE = "/common/print/task/continueTaskPrintOne"
}
