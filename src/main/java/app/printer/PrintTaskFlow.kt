/*
 * Drives a label print job from consumable checks through printing to server reporting.
 * startPrintLabel is the entry point. Depending on the printer serial-number prefix, it either
 * RSA-encrypts consumable ids over a platform method channel and asks the anti-fake check
 * endpoint, or goes straight to runPrintFlow, which hands callbacks to PrintManager.startPrintJob.
 * Those callbacks route pause, cancel, completion and error results into handlePrintResult and
 * uploadPrintRecords. A resume re-runs the RFID check, then changeTaskStatus before
 * PrintManager.resumePrint. Server answers are cached in PrefsHelper under the ribbon uuid, and
 * failed task ids are kept as one JSON map under the print_error_info key.
 */
package app.printer

import com.google.gson.reflect.TypeToken
import coroutine.AppScope
import sdk.PrinterSdk
import analytics.AnalyticsEvents
import analytics.DeviceModels
import android.os.Build
import android.view.WindowManager
import android.widget.Toast
import app.device.AnalyticsTracker
import app.device.PrefsHelper
import app.flutter.MethodChannelManager
import app.ui.BaseActivity
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixlebex.fixed_assets.activity.model.AddTaskInfo
import com.ixlebex.fixed_assets.activity.model.AttrDataItem
import com.ixlebex.fixed_assets.activity.model.PrintDefaultInfo
import com.ixlebex.fixed_assets.activity.model.PrintInfo
import com.ixlebex.fixed_assets.activity.model.PrintUploadLogInfo
import com.ixlebex.fixed_assets.activity.model.PrintUploadRFIDInfo
import com.ixlebex.fixed_assets.activity.model.RawData
import com.ixlebex.fixed_assets.activity.model.ServiceRFIDInfo
import com.ixlebex.fixed_assets.net.FlutterApiDSL
import com.ixlebex.fixed_assets.net.flutterApi
import com.ixlebex.fixed_assets.view.PrintTipsDialog

// 打印任务流程：打印结果上传、RFID 校验、任务状态更新、打印触发。
object PrintTaskFlow {

// ─── 打印结果上传 ────────────────────────────────────────────────────────

/** 处理打印结果：上传打印日志，完成时上传打印记录。 */
private fun handlePrintResult(
    result: Pair<List<PrintUploadLogInfo>, PrintUploadRFIDInfo?>,
    taskInfo: PrintInfo,
    scope: AppScope,
    isFinished: Boolean,
    refresh: (Boolean) -> Unit,
    printTemp: Boolean
) {
    // An empty log list still produces one placeholder log for this task with printSource 2,
    // printStatus 1 and blank asset, tag and reason fields, so a pause or finish is still
    // reported.
    if (result.first.isEmpty()) {
        // 结果列表为空时上传一条默认日志
        val successLog = PrintUploadLogInfo().apply {
            assetId = ""
            labelTid = ""
            printTaskId = taskInfo.taskId
            consumerCode = ""
            printSource = 2
            printStatus = 1
            failReason = ""
        }
        val logs = mutableListOf(successLog)
        // printTemp true suppresses every upload in this method; runPrintFlow passes repeatCount
        // into it.
        if (!printTemp) {
            uploadPrintLogs(scope, logs, refresh, false)
        }
    } else {
        if (!printTemp) {
            uploadPrintLogs(scope, result.first, refresh, false)
        }
    }

    // 打印完成且 printTemp 为 false 时，额外上传打印记录
    if (isFinished && !printTemp) {
        uploadPrintRecords(scope, result, refresh, false)
    } else if (isFinished) {
        refresh(false)
    }
}

/**
 * Posts the logs to the pause endpoint and ignores both success and failure. refresh(false) runs
 * on completion only when isFinished is true, and both callers here pass false.
 */
private fun uploadPrintLogs(
    scope: AppScope,
    logs: List<PrintUploadLogInfo>,
    refresh: (Boolean) -> Unit,
    isFinished: Boolean
) {
    // Each log goes through a Gson round trip into a generic map. Gson reads JSON numbers into Any
    // as Double, so printSource 2 is posted as 2.0, and fields that are null are left out by
    // toJson.
    val maps = logs.map { log ->
        Gson().fromJson<Map<String, Any>>(Gson().toJson(log), object : TypeToken<Map<String, Any>>() {}.type)
    }
    scope.flutterApi {
        url = "/common/print/task/pause"
        method = "POST"
        params = maps
        parser = { it }
        onSuccess { }
        onFail { _, _ -> }
        onComplete { if (isFinished) refresh(false) }
    }
}

/**
 * Fills a request to the print-log endpoint. A failure shows a long toast unless the message
 * equals the duplicate-submission text, and onDone is run from onComplete.
 */
private fun FlutterApiDSL<Any?>.buildLabelRecord(
    body: List<Map<String, Any?>>,
    onDone: () -> Unit
) {
    url = "/common/print/log"
    method = "POST"
    params = body
    parser = { it }
    onSuccess { }
    onFail { message, _ ->
        if (message != "不允许重复提交，请稍后再试") {
            ToastUtils.showLong(message)
        }
    }
    onComplete { onDone() }
}

/** 上传 RFID 防伪信息与打印记录。 */
private fun uploadPrintRecords(
    scope: AppScope,
    result: Pair<List<PrintUploadLogInfo>, PrintUploadRFIDInfo?>,
    refresh: (Boolean) -> Unit,
    skip: Boolean
) {
    val rfidInfo = result.second
    val logs = result.first

    // RSA 加密 RFID 数据后上报
    if (rfidInfo != null && logs.isNotEmpty()) {
        val content = Gson().toJson(rfidInfo)
        val rsaArgs = mapOf("content" to content)
        // The native side encrypts the JSON text. A reply that is not a map is dropped, and so is
        // a channel error.
        MethodChannelManager.invokeMethod(
            "native_rsa_encode", rsaArgs,
            success = { encrypted ->
                if (encrypted is Map<*, *>) {
                    val encryptedStr = encrypted["RSA_CONTENT"] as String
                    scope.flutterApi {
                        url = "/common/antiFake/uploadPrintInfo/v2"
                        method = "POST"
                        // The encrypted string itself is the request body, not a map.
                        params = encryptedStr
                        parser = { it }
                        onSuccess { }
                        onFail { message, _ ->
                            if (message != "不允许重复提交，请稍后再试") {
                                ToastUtils.showLong(message)
                            }
                        }
                        onComplete { }
                    }
                }
            },
            error = { _, _ -> }
        )
    }

    // 上报打印记录列表
    if (logs.isNotEmpty()) {
        val logMaps = logs.map { log ->
            Gson().fromJson<Map<String, Any>>(Gson().toJson(log), object : TypeToken<Map<String, Any>>() {}.type)
        }
        scope.flutterApi { buildLabelRecord(logMaps) { refresh(skip) } }
    } else {
        refresh(skip)
    }
}

/** 通知服务端任务状态发生变化。 */
private fun changeTaskStatus(activity: BaseActivity<*>, scope: AppScope, taskId: String?) {
    // A null or empty task id ends here with a short toast and no request.
    if (taskId.isNullOrEmpty()) {
        Toast.makeText(activity, "taskId不能为空", Toast.LENGTH_SHORT).show()
        return
    }
    scope.flutterApi {
        url = "/app/print/task/continue/changeTaskStatus"
        method = "GET"
        queryParams = mapOf("taskId" to taskId)
        // The response is taken either as a Boolean or as anything Gson can round-trip into one,
        // e.g. the JSON value true.
        parser = { raw ->
            if (raw is Boolean) raw
            else Gson().fromJson(Gson().toJson(raw), Boolean::class.java)
        }
        onSuccess { success ->
            activity.dismissLoading()
            // Only an explicit false stops the resume; true or a null result both reach
            // PrintManager.resumePrint.
            if (success == false) return@onSuccess
            PrintManager.resumePrint()
        }
        onFail { msg, _ ->
            activity.dismissLoading()
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
        onComplete { }
    }
}

// ─── RFID 校验与打印触发 ──────────────────────────────────────────────────

/** 执行打印流程：关闭加载框后启动打印任务。 */
private fun runPrintFlow(
    activity: BaseActivity<*>,
    scope: AppScope,
    printInfo: PrintDefaultInfo,
    taskInfo: PrintInfo,
    refresh: (Boolean) -> Unit,
    repeatCount: Boolean,
    printTemp: () -> Unit
) {
    // The RFID check paths that lead here show the loading dialog, so it is dismissed before the
    // printer job starts.
    activity.dismissLoading()
    // The callbacks carry the rest of the flow. resume re-runs the RFID check. pause uploads logs
    // as unfinished. completed uploads as finished. error shows a confirm dialog. start receives
    // printTemp. repeatCount is passed on as handlePrintResult's printTemp flag, so repeat prints
    // upload nothing.
    PrintManager.startPrintJob(
        activity, taskInfo, printInfo,
        resume = {
            checkPrinterRfid(activity, scope, printInfo, taskInfo, refresh, repeatCount, printTemp)
        },
        pause = { result ->
            handlePrintResult(result, taskInfo, scope, false, refresh, repeatCount)
        },
        cancel = { result ->
            if (!repeatCount) {
                // Cancel bypasses handlePrintResult: a non-repeat job uploads its records and then
                // calls refresh(true), while a repeat job only calls refresh(true).
                uploadPrintRecords(scope, result, refresh, true)
            } else {
                refresh(true)
            }
        },
        completed = { result ->
            handlePrintResult(result, taskInfo, scope, true, refresh, repeatCount)
        },
        error = { title, payload ->
            showPrintTipDialog(activity, taskInfo, scope, refresh, repeatCount, title, payload)
        },
        start = printTemp
    )
}

/** 打印前校验 RFID 余量。 */
private fun checkPrinterRfid(
    activity: BaseActivity<*>,
    scope: AppScope,
    printInfo: PrintDefaultInfo,
    taskInfo: PrintInfo,
    refresh: (Boolean) -> Unit,
    repeatCount: Boolean,
    printTemp: () -> Unit
) {
    // The loading dialog stays up until changeTaskStatus or the anti-fake path dismisses it.
    activity.showLoading()
    val rfidParam = PrintManager.getFirstRfidParameter()
    // Reads the server answer stored by cacheRfidInfo for the current first RFID uuid; null when
    // none was cached.
    val cachedRfidInfo = parseRfidInfo(rfidParam?.uuid)
    // B32 机型且缓存的碳带信息校验未通过时走抗冒校验，否则直接更新任务状态
    if (PrinterSdk.holder.current().serialNumber().startsWith("B32") &&
        !checkRfidPaperUsed(cachedRfidInfo).first
    ) {
        // For serial numbers starting with B32, a missing or failing cached answer forces a fresh
        // server check with cloudPrint true, which on success ends in changeTaskStatus rather than
        // a new print job. Every other case changes the task status directly.
        encodeAndCheckRfid(activity, scope, printInfo, taskInfo, refresh, true, repeatCount, printTemp)
    } else {
        changeTaskStatus(activity, scope, taskInfo.taskId)
    }
}

/** 显示打印提示弹框，确认后上传打印结果。 */
private fun showPrintTipDialog(
    activity: BaseActivity<*>,
    taskInfo: PrintInfo,
    scope: AppScope,
    refresh: (Boolean) -> Unit,
    repeatCount: Boolean,
    title: String,
    payload: Pair<List<PrintUploadLogInfo>, PrintUploadRFIDInfo?>
) {
    // BadTokenException, thrown when the activity window token is no longer valid, is only logged,
    // so the payload is not uploaded in that case.
    try {
        PrintTipsDialog(activity, title) {
            // Confirming the dialog treats the job as finished, so logs and, unless repeatCount,
            // records are uploaded.
            handlePrintResult(payload, taskInfo, scope, true, refresh, repeatCount)
        }.show()
    } catch (e: WindowManager.BadTokenException) {
        LogUtils.i(e.message.toString())
    }
}

/** 占位空回调，用于 refresh 参数默认值。 */
private fun ignoreBoolResult(@Suppress("UNUSED_PARAMETER") v: Boolean) { }

/** 打印入口：按机型校验 RFID 后触发打印。 */
fun startPrintLabel(
    context: BaseActivity<*>,
    coroutineScope: AppScope,
    config: PrintDefaultInfo,
    info: PrintInfo,
    repeatCount: Boolean = false,
    refresh: (Boolean) -> Unit = ::ignoreBoolResult,
    startPrint: () -> Unit = ::ignoreResult
) {
    // Every call records the click event first, before any printer check.
    AnalyticsTracker.trackEvent(
        AnalyticsEvents.click100001001.eventName,
        AnalyticsEvents.click100001001.viewName,
        AnalyticsEvents.click100001001.properties
    )

    val serialNumber = PrinterSdk.holder.current().serialNumber()
    // The branch depends on the serial prefix and on AnalyticsEvents.isEnabled(); with that flag
    // false, every printer goes straight to runPrintFlow. For example, B32… with the flag on takes
    // the encrypt-and-check path, M2_H… or M3… checks ribbon and cover first, and anything else
    // prints directly.
    when {
        // B32 机型：加密后查询抗冒信息
        serialNumber.startsWith("B32") && AnalyticsEvents.isEnabled() -> {
            encodeAndCheckRfid(context, coroutineScope, config, info, refresh, cloudPrint = false, repeatCount = repeatCount, printTemp = startPrint)
        }
        // M2_H / M3 机型：校验碳带和盒盖状态
        (serialNumber.startsWith("M2_H") || serialNumber.startsWith("M3")) && AnalyticsEvents.isEnabled() -> {
            // Ribbon status 0, or any cover status other than 1, stops the job with a short toast
            // before any network call.
            if (PrintManager.getRibbonRfidStatus() == 0) {
                ToastUtils.showShort("未装入碳带")
                return
            }
            if (PrintManager.getCoverStatus() != 1) {
                ToastUtils.showShort("请关闭盒盖")
                return
            }
            LogUtils.d("printLabel : 调用getRfidParameters")
            val uuidList = mutableListOf<String>()
            val rfidParams = PrintManager.getRfidParameters()
            LogUtils.d("printLabel : 调用getRfidParameters结束")
            rfidParams.forEach { param -> uuidList.add(param.uuid) }
            // Joins all RFID uuids with commas, e.g. [a, b, c] becomes a,b,c; no parameters gives
            // an empty string.
            val joined = uuidList.foldIndexed("") { index, acc, uuid ->
                if (index == 0) acc + uuid else "$acc,$uuid"
            }
            // The joined uuids are sent as one serialNumber value, and checkAntiFakeMaterials then
            // checks the answer per consumable type.
            encodeSerialNumber(context, coroutineScope, config, info, joined, refresh, cloudPrint = false, repeatCount = repeatCount, printTemp = startPrint)
        }
        // 其他情况：直接执行打印
        else -> runPrintFlow(context, coroutineScope, config, info, refresh, repeatCount, startPrint)
    }
}

/**
 * Default for startPrint, which ends up as the start callback of startPrintJob.
 */
private fun ignoreResult() { /* 占位回调，无需处理 */ }

// ─── RSA 加密 + 抗冒校验 ──────────────────────────────────────────────────

/** 处理 encodeAndCheckRfid 的抗冒查询结果。 */
private fun handleAntiFakeResult(
    activity: BaseActivity<*>,
    scope: AppScope,
    printInfo: PrintDefaultInfo,
    taskInfo: PrintInfo,
    antiFakeInfo: ServiceRFIDInfo?,
    refresh: (Boolean) -> Unit,
    cloudPrint: Boolean,
    repeatCount: Boolean,
    printTemp: () -> Unit
) {
    // With enableAnti false, the job proceeds without a usage check; with it true,
    // checkRfidPaperUsed must pass. Proceeding means changeTaskStatus in cloudPrint mode (the
    // resume path) and runPrintFlow otherwise.
    if (antiFakeInfo!!.enableAnti!!) {
        if (checkRfidPaperUsed(antiFakeInfo).first) {
            if (cloudPrint) changeTaskStatus(activity, scope, taskInfo.taskId)
            else runPrintFlow(activity, scope, printInfo, taskInfo, refresh, repeatCount, printTemp)
        } else {
            // A failed check dismisses loading and shows the check's message, as a toast in
            // cloudPrint mode and as a dialog otherwise.
            if (cloudPrint) {
                activity.dismissLoading()
                Toast.makeText(activity, checkRfidPaperUsed(antiFakeInfo).second, Toast.LENGTH_SHORT).show()
            } else {
                activity.dismissLoading()
                PrintTipsDialog(activity, checkRfidPaperUsed(antiFakeInfo).second).show()
            }
        }
    } else {
        if (cloudPrint) changeTaskStatus(activity, scope, taskInfo.taskId)
        else runPrintFlow(activity, scope, printInfo, taskInfo, refresh, repeatCount, printTemp)
    }
}

/** 构建打印参数 JSON。 */
fun buildPrintParams(
    tagId: String?,
    tagMaterialId: String?,
    printConcentration: Int?,
    printType: Int
): JsonObject = JsonObject().apply {
    // Device versions come from whatever PrefsHelper last stored; printer name and serial come
    // from the current SDK device.
    addProperty("appVersion", "3.9.21")
    addProperty("firmwareVersion", PrefsHelper.getString("firmware_version"))
    addProperty("hardwareVersion", PrefsHelper.getString("hardware_version"))
    addProperty("osVersion", Build.VERSION.SDK_INT)
    addProperty("printConcentration", printConcentration)
    addProperty("printSource", 2)
    addProperty("printType", printType)
    addProperty("printerName", DeviceModels.normalizeModel())
    addProperty("printerSerialNo", PrinterSdk.holder.current().serialNumber())
    addProperty("sdkVersion", "3.2.0")
    // Gson stores a null tagId, tagMaterialId or printConcentration as JSON null rather than
    // omitting it.
    addProperty("tagId", tagId)
    addProperty("tagMaterialId", tagMaterialId)
    addProperty("taskType", 1)
    addProperty("terminalBrand", "Android")
    addProperty("terminalType", Build.MODEL)
}

/**
 * 耗材余量校验。全部校验通过后才触发打印。
 * 失败则弹 toast 或弹框，不执行 changeTaskStatus。
 */
private fun checkAntiFakeMaterials(
    activity: BaseActivity<*>,
    scope: AppScope,
    printInfo: PrintDefaultInfo,
    taskInfo: PrintInfo,
    rfidInfo: ServiceRFIDInfo?,
    refresh: (Boolean) -> Unit,
    cloudPrint: Boolean,
    repeatCount: Boolean,
    printTemp: () -> Unit
) {
    // Checks run in this order: ribbon, tag, then entry count. The first failure dismisses
    // loading, shows its message and returns, so changeTaskStatus or runPrintFlow is reached only
    // when every enabled check passes.
    if (rfidInfo!!.enableAnti!!) {
        // Ribbon entries are rawData items with usedType 2; only the first is checked, against the
        // printer's type-6 RFID parameters.
        val ribbonItems = rfidInfo.rawData!!.filter { it.usedType != null && it.usedType!!.toInt() == 2 }
        if (ribbonItems.isEmpty()) {
            activity.dismissLoading()
            if (cloudPrint) Toast.makeText(activity, "请更换星原碳带", Toast.LENGTH_SHORT).show()
            else PrintTipsDialog(activity, "请更换星原碳带").show()
            return
        }
        val (ribbonOk, ribbonMsg) = checkRibbonUsage(ribbonItems.first())
        if (!ribbonOk) {
            activity.dismissLoading()
            if (cloudPrint) Toast.makeText(activity, ribbonMsg, Toast.LENGTH_SHORT).show()
            else PrintTipsDialog(activity, ribbonMsg).show()
            return
        }
    }
    if (rfidInfo.enableTagAnti!!) {
        // Tag entries are rawData items with usedType 1; only the first is checked, against the
        // printer RFID parameters whose uuid equals its serialNumber.
        val tagItems = rfidInfo.rawData!!.filter { it.usedType != null && it.usedType!!.toInt() == 1 }
        if (tagItems.isEmpty()) {
            activity.dismissLoading()
            if (cloudPrint) Toast.makeText(activity, "请更换星原标签", Toast.LENGTH_SHORT).show()
            else PrintTipsDialog(activity, "请更换星原标签").show()
            return
        }
        val (tagOk, tagMsg) = checkTagUsage(tagItems.first())
        if (!tagOk) {
            activity.dismissLoading()
            if (cloudPrint) Toast.makeText(activity, tagMsg, Toast.LENGTH_SHORT).show()
            else PrintTipsDialog(activity, tagMsg).show()
            return
        }
    }
    // With both checks enabled, rawData must also hold at least two entries.
    if (rfidInfo.enableAnti == true && rfidInfo.enableTagAnti == true) {
        if (rfidInfo.rawData!!.size < 2) {
            activity.dismissLoading()
            if (cloudPrint) Toast.makeText(activity, "请更换星原耗材", Toast.LENGTH_SHORT).show()
            else PrintTipsDialog(activity, "请更换星原耗材").show()
            return
        }
    }
    if (cloudPrint) changeTaskStatus(activity, scope, taskInfo.taskId)
    else runPrintFlow(activity, scope, printInfo, taskInfo, refresh, repeatCount, printTemp)
}

/** 校验标签余量是否充足。返回(是否可用, 提示文案)。 */
private fun checkTagUsage(rawData: RawData?): Pair<Boolean, String> {
    val matchedParams = PrintManager.getRfidParameters()
        .filter { rawData!!.serialNumber == it.uuid }
    if (rawData == null) return Pair(false, "检测到打印机未使用星原标签，请使用星原标签")
    val param = matchedParams.first()
    // Tag limits are compared unscaled. Capacity is the largest of fixedAllowNum, allowNum and the
    // printer's allPaperMetres, and usage is the larger of materialUsed and the printer's
    // usedPaperMetres. E.g. allowNum 500, allPaperMetres 300, materialUsed 120, usedPaperMetres
    // 150 gives 500 > 150, enough.
    val maxTotal = listOf(rawData.fixedAllowNum?.toInt() ?: 0, rawData.allowNum?.toInt() ?: 0).max()
    val usedMetres = listOf(rawData.materialUsed!!, param.usedPaperMetres.toFloat()).max()
    val maxAvailable = listOf(maxTotal, (param.allPaperMetres)).max()
    val enough = maxAvailable > usedMetres
    return Pair(enough, "标签已用完")
}

/** 记录一条打印失败的任务。 */
fun savePrintErrorTask(taskId: String) {
    // Failed tasks are stored as one JSON object keyed by task id, with an empty value until
    // updatePrintErrorTask sets an asset id; saving an existing id resets its value to empty.
    val dataString = PrefsHelper.getString("print_error_info")
    if (dataString.isEmpty()) {
        val errorMap = LinkedHashMap<String, String>()
        errorMap[taskId] = ""
        PrefsHelper.putString("print_error_info", Gson().toJson(errorMap))
        return
    }
    val errorMap = Gson().fromJson<MutableMap<String, String>>(dataString, Map::class.java)!!
    errorMap[taskId] = ""
    PrefsHelper.putString("print_error_info", Gson().toJson(errorMap))
}

/** 移除打印失败的任务；clearAll 为 true 时清空全部记录。 */
fun removePrintErrorTask(taskId: String, clearAll: Boolean = false) {
    val dataString = PrefsHelper.getString("print_error_info")
    // With an empty store and clearAll false there is nothing to remove. clearAll writes an empty
    // string, which every reader in this object treats as no records.
    if (dataString.isEmpty() && !clearAll) return
    if (clearAll) {
        PrefsHelper.putString("print_error_info", "")
        return
    }
    val errorMap = Gson().fromJson<MutableMap<String, String>>(dataString, Map::class.java)
    errorMap.remove(taskId)
    PrefsHelper.putString("print_error_info", Gson().toJson(errorMap))
}

/** 更新打印失败的任务信息。 */
fun updatePrintErrorTask(taskId: String, assetsId: String) {
    val dataString = PrefsHelper.getString("print_error_info")
    // Does nothing when no records exist; an unknown task id is added with the asset id rather
    // than ignored.
    if (dataString.isEmpty()) return
    val errorMap = Gson().fromJson<MutableMap<String, String>>(dataString, Map::class.java)!!
    errorMap[taskId] = assetsId
    PrefsHelper.putString("print_error_info", Gson().toJson(errorMap))
}

/** 检查碳带是否还有剩余。返回(是否可用, 提示文案)。 */
private fun checkRfidPaperUsed(rfidInfo: ServiceRFIDInfo?): Pair<Boolean, String> {
    val currentRfid = PrintManager.getFirstRfidParameter()
    // Fails with the not-genuine message when the printer reports no RFID, when there is no server
    // info, or when isCanPrint is false; a null isCanPrint does not fail.
    if (currentRfid == null || rfidInfo == null || rfidInfo.isCanPrint == false) {
        return Pair(false, "检测到打印机未使用星原碳带，请使用星原碳带")
    }
    val uuidData = rfidInfo.uuidData
    // Server counts are multiplied by 10 before they are compared with printer metres. E.g.
    // allowNum 40 gives 400 and materialUsed 35 gives 350; with allPaperMetres 300 and
    // usedPaperMetres 320 the test is 400 > 350, so the ribbon is enough.
    val maxTotal = listOf(uuidData?.fixedAllowNum?.toInt() ?: 0, uuidData?.allowNum?.toInt() ?: 0).max() * 10
    val usedMetres = listOf((uuidData?.materialUsed?.toInt() ?: 0) * 10, currentRfid.usedPaperMetres).max()
    val maxAvailable = listOf(maxTotal, (currentRfid.allPaperMetres)).max()
    val enough = maxAvailable > usedMetres
    return Pair(enough, "碳带已用完")
}

/** RSA 加密后调用服务端完成真伪验证。 */
private fun encodeAndCheckRfid(
    activity: BaseActivity<*>,
    scope: AppScope,
    printInfo: PrintDefaultInfo,
    taskInfo: PrintInfo,
    refresh: (Boolean) -> Unit,
    cloudPrint: Boolean = false,
    repeatCount: Boolean = false,
    printTemp: () -> Unit
) {
    // Ribbon and cover states are checked before encryption, and each failure dismisses loading.
    if (PrintManager.getRibbonRfidStatus() == 0) { activity.dismissLoading(); ToastUtils.showShort("未装入碳带"); return }
    if (PrintManager.getCoverStatus() != 1) { activity.dismissLoading(); ToastUtils.showShort("请关闭盒盖"); return }
    val rfid = PrintManager.getFirstRfidParameter()
    val uuid = rfid?.uuid
    val payload = JsonObject().apply {
        // Only the first RFID parameter's uuid is sent; when there is none, Gson writes JSON null.
        addProperty("serialNumber", uuid)
        addProperty("printerName", PrinterSdk.holder.current().serialNumber())
    }
    val args = mapOf("content" to payload.toString())
    MethodChannelManager.invokeMethod(
        "native_rsa_encode", args,
        success = { encrypted ->
            if (encrypted is Map<*, *>) {
                val encryptedStr = encrypted["RSA_CONTENT"] as String
                scope.flutterApi {
                    url = "/common/antiFake/check/v2"
                    method = "POST"
                    params = encryptedStr
                    parser = { Gson().fromJson(Gson().toJson(it), ServiceRFIDInfo::class.java) }
                    onSuccess { rfidInfo ->
                        cacheRfidInfo(PrintManager.getFirstRfidParameter()?.uuid, rfidInfo)
                        handleAntiFakeResult(activity, scope, printInfo, taskInfo, rfidInfo, refresh, cloudPrint, repeatCount, printTemp)
                    }
                    // A failed check dismisses loading and shows the server message as a long
                    // toast.
                    onFail { msg, _ -> activity.dismissLoading(); ToastUtils.showLong(msg) }
                    onComplete { }
                }
            } else activity.dismissLoading()
        },
        error = { _, _ -> activity.dismissLoading() }
    )
}

/**
 * Stores the server answer as JSON with the uuid itself as the PrefsHelper key; a null or empty
 * uuid, or a null answer, writes nothing.
 */
private fun cacheRfidInfo(uuid: String?, rfidInfo: ServiceRFIDInfo?) {
    if (uuid.isNullOrEmpty() || rfidInfo == null) return
    PrefsHelper.putString(uuid, Gson().toJson(rfidInfo))
}

/**
 * Reverse of cacheRfidInfo: returns null when the uuid is missing or nothing is stored, and
 * checkRfidPaperUsed then fails.
 */
private fun parseRfidInfo(uuid: String?): ServiceRFIDInfo? {
    if (uuid.isNullOrEmpty()) return null
    val raw = PrefsHelper.getString(uuid)
    if (raw.isEmpty()) return null
    return Gson().fromJson(raw, ServiceRFIDInfo::class.java)
}

/** 根据打印数据填充模板 JSON，并收集 id 与打印机信息。 */
fun buildPrintTaskJson(
    printInfo: PrintInfo,
    ids: MutableList<String>,
    printerInfoList: MutableList<Any?>,
    info: AddTaskInfo,
    rawDoc: JsonObject?,
    attrDataList: List<AttrDataItem?>?,
    printList: MutableList<String>,
    printSetting: PrintDefaultInfo?,
    printSource: Boolean?
) {
    // For each data row, records its id (empty if absent) and printer info, then fills a deep copy
    // of the template so rows never share edited elements. The finished document goes into
    // printList, so ids, printerInfoList and printList each grow by one per row.
    printInfo.printDataList?.forEach { dataMap ->
        ids.add(dataMap.get("id")?.asString ?: "")
        printerInfoList.add(
            PrintManager.buildPrinterInfoJson(
                dataMap.get("labelEpcid")?.asString,
                info.label,
                printSetting!!
            )
        )

        val doc = rawDoc?.deepCopy()
        // The template is cast to JsonObject for usedFonts, and ZT001 is registered there because
        // each filled text element is set to that font below.
        val fonts = (doc?.get("usedFonts")) as JsonObject
        fonts.addProperty("ZT001", "ZT001.ttf")
        val elements = doc?.get("elements") as JsonArray?
        if (elements != null) {
            // attrIndex advances only on text elements, so the n-th text element takes the n-th
            // attribute and qrcode elements take none; e.g. elements [text, qrcode, text] use
            // attributes 0 and 1. Other element types are left untouched.
            var attrIndex = 0
            for (idx in 0 until elements.size()) {
                val el = elements.get(idx).asJsonObject
                val type = el.get("type")?.asString
                if (type != "qrcode" && type != "text") continue

                if ((el.get("type")?.asString) == "qrcode") {
                    // The QR value is the row's id when the label's codeVal is empty; otherwise it
                    // is the row field named by codeVal.
                    val barcodeVal = if (info.label?.codeVal.isNullOrEmpty()) {
                        dataMap.get("id")?.asString
                    } else {
                        dataMap.get(info.label?.codeVal)?.asString
                    }
                    el.addProperty("value", barcodeVal)
                } else {
                    // Text elements beyond the end of the attribute list get an empty value.
                    if (attrDataList!!.size <= attrIndex) {
                        el.addProperty("value", "")
                    } else {
                        val attr = attrDataList[attrIndex]
                        attrIndex++
                        if ((el.get("type")?.asString) == "text") {
                            val textContent = when {
                                // companyOwner with companyOwnerVal 2 reads the row's
                                // useOrgCompanyOwner field, customWords uses the attribute's fixed
                                // text, and any other attribute reads the row field named by
                                // attrCode. With isShow true, each value is prefixed by alias (or
                                // attrName when alias is empty) plus the delimiter; e.g. alias
                                // Owner with delimiterType 2 gives Owner: followed by the value.
                                attr != null && attr.companyOwnerVal?.toInt() == 2 &&
                                    attr.attrCode == "companyOwner" -> {
                                    val prefix = if (attr.isShow == true)
                                        "${attr.alias.takeUnless { it.isNullOrEmpty() } ?: attr.attrName}${delimiterSymbol(attr.delimiterType)}"
                                    else ""
                                    prefix + (dataMap.get("useOrgCompanyOwner")?.asString ?: "")
                                }
                                attr?.attrCode == "customWords" -> {
                                    val prefix = if (attr.isShow == true)
                                        "${attr.alias.takeUnless { it.isNullOrEmpty() } ?: attr.attrName}${delimiterSymbol(attr.delimiterType)}"
                                    else ""
                                    prefix + (attr.customWords ?: "")
                                }
                                else -> {
                                    val prefix = if (attr?.isShow == true)
                                        "${attr.alias.takeUnless { it.isNullOrEmpty() } ?: attr.attrName}${delimiterSymbol(attr.delimiterType)}"
                                    else ""
                                    prefix + (dataMap.get(attr?.attrCode ?: "")?.asString ?: "")
                                }
                            }
                            el.addProperty("value", textContent)
                            el.addProperty("lineMode", attr?.lineMode)
                            el.addProperty("fontFamily", "ZT001")
                            // A missing alignment is set to 0 on the shared attribute object
                            // itself, so later rows see 0 as well.
                            if (attr != null && attr.textAlignHorizonral == null) attr.textAlignHorizonral = 0
                            // -1 时不写入对齐方式
                            if (attr != null && attr.textAlignHorizonral != -1) {
                                el.addProperty("textAlignHorizonral", attr.textAlignHorizonral)
                            }
                        }
                    }
                }
            }
        }

        LogUtils.i("变更后JSON$doc")
        printList.add(doc.toString())
    }
}

/** 映射属性分隔符。 */
private fun delimiterSymbol(delimiterType: Int?): String = when (delimiterType) {
    // Types 1 and 2 are a full-width and an ASCII colon, 3 a hyphen, 4 a space and 5 nothing; null
    // or any other value falls back to the full-width colon.
    1 -> "："
    2 -> ":"
    3 -> "-"
    4 -> " "
    5 -> ""
    else -> "："
}

/** 读取本地异常任务信息 JSON。 */
fun getPrintErrorTasksJson(): String {
    val dataString = PrefsHelper.getString("print_error_info")
    if (dataString.isEmpty()) return ""
    // Turns the stored map into a JSON array of lastTaskId/lastAssetId objects, e.g. {"t1":"a9"}
    // becomes [{"lastTaskId":"t1","lastAssetId":"a9"}]. With no records it returns an empty string
    // rather than [].
    val errorMap = Gson().fromJson<Map<String, String>>(dataString, object : TypeToken<Map<String, String>>() {}.type)
    val errorList = mutableListOf<JsonObject>()
    errorMap.keys.forEach { key ->
        val entry = JsonObject().apply {
            addProperty("lastTaskId", key)
            addProperty("lastAssetId", errorMap[key])
        }
        errorList.add(entry)
    }
    return Gson().toJson(errorList)
}

/** RSA 加密耗材信息后调用抗冒校验接口。 */
private fun encodeSerialNumber(
    activity: BaseActivity<*>,
    scope: AppScope,
    printInfo: PrintDefaultInfo,
    taskInfo: PrintInfo,
    uuid: String,
    refresh: (Boolean) -> Unit,
    cloudPrint: Boolean = false,
    repeatCount: Boolean = false,
    printTemp: () -> Unit
) {
    // Sends the same encrypt-then-check request as encodeAndCheckRfid, but with the comma-joined
    // uuids as serialNumber and without caching; the answer goes to checkAntiFakeMaterials.
    val payload = JsonObject().apply {
        addProperty("serialNumber", uuid)
        addProperty("printerName", PrinterSdk.holder.current().serialNumber())
    }
    LogUtils.i("serialNumber $uuid")
    val args = mapOf("content" to payload.toString())
    MethodChannelManager.invokeMethod(
        "native_rsa_encode", args,
        success = { encrypted ->
            if (encrypted is Map<*, *>) {
                val encryptedStr = encrypted["RSA_CONTENT"] as String
                scope.flutterApi {
                    url = "/common/antiFake/check/v2"
                    method = "POST"
                    params = encryptedStr
                    parser = { Gson().fromJson(Gson().toJson(it), ServiceRFIDInfo::class.java) }
                    onSuccess { rfidInfo ->
                        checkAntiFakeMaterials(activity, scope, printInfo, taskInfo, rfidInfo, refresh, cloudPrint, repeatCount, printTemp)
                    }
                    // A failed request shows a short toast; a non-map encryption reply is ignored
                    // and a channel error is only logged.
                    onFail { msg, _ -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show() }
                    onComplete { LogUtils.i("NATIVE_RSA_ENCODE onComplete") }
                }
            }
        },
        error = { _, _ -> LogUtils.i(" NATIVE_RSA_ENCODE  error") }
    )
}

/** 校验碳带是否还有剩余。返回(是否可用, 提示文案)。 */
private fun checkRibbonUsage(rawData: RawData?): Pair<Boolean, String> {
    // Compares against the first printer RFID parameter of type 6, using the same ×10 scaling as
    // checkRfidPaperUsed; e.g. fixedAllowNum 50 gives a capacity of at least 500 against that
    // parameter's allPaperMetres.
    val ribbonList = PrintManager.getRfidParameters().filter { it.type == 6 }
    if (rawData == null) return Pair(false, "检测到打印机未使用星原碳带，请使用星原碳带")
    val param = ribbonList.first()
    val maxTotal = listOf(rawData.fixedAllowNum?.toInt() ?: 0, rawData.allowNum?.toInt() ?: 0).max() * 10
    val usedMetres = listOf((rawData.materialUsed?.toInt() ?: 0) * 10, param.usedPaperMetres).max()
    val maxAvailable = listOf(maxTotal, param.allPaperMetres).max()
    val enough = maxAvailable > usedMetres
    return Pair(enough, "碳带已用完")
}
}
