/*
 * Runs a label print from an almost invisible window: it checks the printer connection, asks the
 * server whether a task can be continued, may show a choice dialog, then fetches print data and
 * hands it to PrintTaskFlow. Each server response is turned into a model class by serialising it
 * back to JSON with Gson. Fields read from the intent in initViews are used by every later step.
 * printFlag and defaultInfo are set in startContinuePrint, so that method must run before
 * dispatchPrint and startPrintJob. Multi-record tasks are fetched in index ranges chained through
 * callbacks: a first range of up to 50 indices starts the job, and later ranges of up to 500 are
 * queued.
 */
package com.ixlebex.fixed_assets.activity

import analytics.DeviceModels
import android.os.Bundle
import android.view.Gravity
import app.databinding.LinearRootBinding
import app.flutter.MethodChannelManager
import app.printer.PrintManager
import app.printer.PrintTaskFlow
import app.ui.BaseActivity
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlebex.fixed_assets.activity.model.AddTaskInfo
import com.ixlebex.fixed_assets.activity.model.CheckTaskInfo
import com.ixlebex.fixed_assets.activity.model.PrintDefaultInfo
import com.ixlebex.fixed_assets.activity.model.PrintInfo
import com.ixlebex.fixed_assets.activity.model.PrintTaskInfo
import com.ixlebex.fixed_assets.net.flutterApi
import com.ixlebex.fixed_assets.view.PrintTipsDialog
import com.ixlebex.fixed_assets.view.TaskPrintTipsDialog
import java.lang.reflect.Type
import navigation.ActivityLauncher
import com.google.gson.reflect.TypeToken
import scope.createAppScope
import scope.scopeContext
import sdk.PrinterSdk

/**
 * 打印控制 Activity
 *
 * 只处理「检查任务 → 展示弹窗 → 派发打印」流程，窗口缩为 1 像素。
 */
class PrintOnePixelActivity : BaseActivity<LinearRootBinding>() {
    /**
     * Task passed in the intent under "task"; its id, printType and taskStatus choose the requests
     * and endpoints used below.
     */
    private var printTask: PrintTaskInfo? = null
    private var dataId: String? = null
    private var repositoryId: String? = null
    /**
     * Taken from the "single" extra; it selects the one-record request in startContinuePrint and
     * is passed to startPrintLabel.
     */
    private var single = false
    /**
     * Stays null until startContinuePrint sets it to whether the server task's printType is 2.
     */
    private var printFlag: Boolean? = null
    /**
     * Built in startContinuePrint from the server's task settings; startPrintJob dereferences it
     * with !!, so it must be set before printing starts.
     */
    private var defaultInfo: PrintDefaultInfo? = null

    override fun initViews(savedInstanceState: Bundle?) {
        // Shrinks the window to 1×1 pixel at the top-left corner, so the activity only hosts
        // dialogs, toasts and loading indicators.
        window.apply {
            setGravity(Gravity.START or Gravity.TOP)
            val lp = attributes
            lp.x = 0
            lp.y = 0
            lp.height = 1
            lp.width = 1
            attributes = lp
        }
        printTask = intent.getParcelableExtra<PrintTaskInfo>("task")
        dataId = intent.getStringExtra("dataId")
        repositoryId = intent.getStringExtra("repositoryId")
        single = intent.getBooleanExtra("single", false)

        // The flow starts as soon as the extras are read.
        checkPrinterConnection()
    }

    override fun createViewBinding(): LinearRootBinding {
        return LinearRootBinding.inflate(layoutInflater)
    }

    fun checkPrinterConnection() {
        // Without a connected printer, the Bluetooth screen opens instead and this activity closes
        // before any request is sent.
        if (!PrinterSdk.instance.isConnected()) {
            ActivityLauncher.start(this, BluetoothActivity::class.java)
            finish()
            return
        }
        showLoading()
        // When printTask or its id is null, 1 is sent as taskId.
        val params: Map<String, Any> = mapOf(
            "taskId" to (printTask?.id ?: 1),
            "printerName" to DeviceModels.normalizeModel(),
        )
        flutterApi {
            url = "/common/print/task/continue/check"
            method = "GET"
            queryParams = params
            // Gson round trip: the parsed response is written back to JSON and read as
            // CheckTaskInfo.
            parser = { Gson().fromJson(Gson().toJson(it), CheckTaskInfo::class.java) }
            onSuccess {
                dismissLoading()
                onCheckResult(it)
            }
            // On failure the server message is toasted and the activity finishes, which ends the
            // flow.
            onFail { msg, _ ->
                dismissLoading()
                val toast = android.widget.Toast.makeText(this@PrintOnePixelActivity, msg, android.widget.Toast.LENGTH_SHORT)
                toast.show()
                finish()
            }
        }
    }

    fun onCheckResult(checkInfo: CheckTaskInfo?) {
        // A matching task continues at once. A null result or isMatch false shows the dialog with
        // the server message, or with an empty string if there is none.
        if (checkInfo?.isMatch == true) {
            startContinuePrint(printTask, checkInfo)
        } else {
            TaskPrintTipsDialog(
                this,
                checkInfo?.message ?: "",
                {
                    // First dialog action opens PrintActivity with the check result and the
                    // original task; isFromCons is true when the original printType is 2.
                    ActivityLauncher.start(
                        this@PrintOnePixelActivity, PrintActivity::class.java,
                        "task" to checkInfo,
                        "origTask" to printTask,
                        "repositoryId" to repositoryId,
                        "isFromCons" to (printTask?.printType == 2),
                    )
                    finish()
                },
                {
                    // Second action prints despite the mismatch; the third only closes the
                    // activity.
                    startContinuePrint(printTask, checkInfo)
                },
                {
                    finish()
                },
            ).show()
        }
    }

    /**
     * 开始继续打印
     */
    fun startContinuePrint(task: PrintTaskInfo?, checkTaskInfo: CheckTaskInfo?) {
        // These settings come from the server's taskInfo, not from the task in the intent.
        printFlag = checkTaskInfo?.taskInfo?.printType == 2
        val concent = checkTaskInfo?.taskInfo?.printConcentration
        val tagId = checkTaskInfo?.taskInfo?.tagId
        val tagMaterialId = checkTaskInfo?.taskInfo?.tagMaterialId
        val sizeId = checkTaskInfo?.taskInfo?.sizeId
        val sdkType = checkTaskInfo?.taskInfo?.sdkType
        defaultInfo = PrintDefaultInfo(
            defaultSdkType = sdkType,
            defaultConcentration = concent,
            id = tagId,
            defaultMaterialId = tagMaterialId,
            sizeId = sizeId
        )
        showLoading("获取打印数据")
        // Single mode fetches one record by task id and dataId. It prints that record as a first
        // page with an empty callback, so no further ranges are requested.
        if (single) {
            val params = JsonObject().apply {
                addProperty("id", task?.id)
                addProperty("dataId", dataId)
            }
            // The JsonObject becomes a Map<String, Any> through Gson, which reads JSON numbers in
            // such a map as Double.
            val continueDataParams: Map<String, Any> = Gson().fromJson(params.toString(), object : TypeToken<Map<String, Any>>() {}.type)
            flutterApi {
                url = "/common/print/task/continueTaskPrintOne"
                method = "POST"
                this.params = continueDataParams
                parser = { Gson().fromJson(Gson().toJson(it), AddTaskInfo::class.java) }
                onSuccess {
                    dismissLoading()
                    it ?: return@onSuccess
                    // The PrintInfo carries only the returned printDataList, taskId and taskSize;
                    // its other constructor arguments are null.
                    dispatchPrint(it, PrintInfo(null, it.printDataList, it.taskId, null, null, null, it.taskSize), isFirstPage = true, isSingle = single) {
                    }
                }
                onFail { msg, _ ->
                    dismissLoading()
                    val toast = android.widget.Toast.makeText(this@PrintOnePixelActivity, msg, android.widget.Toast.LENGTH_SHORT)
                    toast.show()
                    finish()
                }
            }
            return
        }
        // printType falls back to 1 for the base parameters. For taskStatus 5, an autoStart flag
        // is added under queryDto when printType is 1 and under materialQueryDto otherwise, and
        // the againTask endpoint is used.
        val printType = task?.printType ?: 1
        val queryParams = PrintTaskFlow.buildPrintParams(tagId, tagMaterialId, concent, printType)
        queryParams.addProperty("id", task?.id)
        printTask?.let {
            if (it.taskStatus == 5) {
                val key = if (it.printType == 1) "queryDto" else "materialQueryDto"
                queryParams.add(key, Gson().toJsonTree(JsonObject().apply { addProperty("autoStart", true) }))
            }
        }
        val continueQueryParams: Map<String, Any> = Gson().fromJson(queryParams.toString(), object : TypeToken<Map<String, Any>>() {}.type)
        val url = if (printTask?.taskStatus == 5) "/common/print/task/againTask" else "/common/print/task/continue"
        flutterApi {
            this.url = url
            method = "POST"
            params = continueQueryParams
            parser = { Gson().fromJson(Gson().toJson(it), AddTaskInfo::class.java) }
            onSuccess {
                dismissLoading()
                it ?: return@onSuccess
                // For taskStatus 5, printing restarts from index 1. Otherwise notPrintId from the
                // server is the first index to print, and a null value means no range is
                // requested.
                if (printTask?.taskStatus == 5) it.notPrintId = 1
                it.notPrintId?.let { above1 ->
                    val startIndex = above1.toInt()
                    val endTo = it.taskSize ?: 0
                    // The first range spans at most 50 indices. With notPrintId 10 and taskSize
                    // 200 it is 10..59; with taskSize 30 it is 10..30.
                    val endIndex = if (endTo > startIndex + 49) startIndex + 49 else it.taskSize ?: 0
                    requestPrintSegment(it, startIndex, endIndex, true)
                }
            }
            onFail { msg, _ ->
                dismissLoading()
                val toast = android.widget.Toast.makeText(this@PrintOnePixelActivity, msg, android.widget.Toast.LENGTH_SHORT)
                toast.show()
                finish()
            }
        }
    }

    /**
     * 按索引范围请求打印数据
     */
    private fun requestPrintSegment(info: AddTaskInfo, startIndex: Int, endIndex: Int, isFirstPage: Boolean) {
        val params = JsonObject().apply {
            addProperty("id", info.taskId)
            addProperty("startIndex", startIndex)
            addProperty("endIndex", endIndex)
        }
        // Same JSON-to-map conversion as in startContinuePrint.
        val type: Type = object : TypeToken<Map<String, Any>>() {}.type
        val queryParams: Map<String, Any> = Gson().fromJson(params.toString(), type)
        flutterApi {
            url = "/common/print/task/start"
            method = "POST"
            this.params = queryParams
            parser = { Gson().fromJson(Gson().toJson(it), PrintInfo::class.java) }
            onSuccess { printInfo ->
                if (printInfo == null) {
                    if (isFirstPage) dismissLoading()
                    return@onSuccess
                }
                dispatchPrint(info, printInfo, isFirstPage) {
                    val taskSize = info.taskSize ?: 0
                    // Each following range holds up to 500 indices. With endIndex 59 and taskSize
                    // 1200, the ranges are 60..559, 560..1059, then 1060..1200, and recursion
                    // stops once endIndex reaches taskSize.
                    if (taskSize > endIndex) {
                        val nextStart = endIndex + 1
                        val nextEnd = if (endIndex + 500 > taskSize) taskSize else endIndex + 500
                        requestPrintSegment(info, nextStart, nextEnd, false)
                    }
                }
            }
            // A failure after the first page only shows a toast and does not finish the activity.
            onFail { msg, _ ->
                if (isFirstPage) dismissLoading()
                val toast = android.widget.Toast.makeText(this@PrintOnePixelActivity, msg, android.widget.Toast.LENGTH_SHORT)
                toast.show()
                if (isFirstPage) finish()
            }
            onComplete {}
        }
    }

    /**
     * 统一派发打印逻辑
     */
    fun dispatchPrint(
        info: AddTaskInfo,
        printInfo: PrintInfo,
        isFirstPage: Boolean,
        isSingle: Boolean = false,
        callback: () -> Unit
    ) {
        val printAttrData = info.attrData
        val buildPrintContent = info.templateJson
        val printerInfoList = ArrayList<String>()
        val idList = ArrayList<String>()
        val printList = ArrayList<String>()
        // buildPrintTaskJson fills the three lists in place from the page data, template,
        // attributes and default settings.
        PrintTaskFlow.buildPrintTaskJson(printInfo, idList, printerInfoList as MutableList<Any?>, info, buildPrintContent, printAttrData, printList, defaultInfo, printFlag)
        // The first page starts a print job that carries the lists. Later pages are appended
        // through PrintManager, and the callback runs at once to fetch the next range.
        if (isFirstPage) {
            dismissLoading()
            printInfo.printList = printList
            printInfo.printerInfoList = printerInfoList
            printInfo.idList = idList
            // For a continued task, the total counts from notPrintId to taskSize inclusive:
            // taskSize 200 and notPrintId 10 give 191. For taskStatus 5 it is taskSize itself.
            if (!isSingle) printInfo.totalSize = if (printTask?.taskStatus == 5) info.taskSize else ((info.taskSize ?: 0) - (info.notPrintId?.toInt() ?: 0)) + 1
            startPrintJob(printInfo) { callback() }
        } else {
            PrintManager.addPrintTasks(printList, printerInfoList, idList)
            callback()
        }
    }

    /**
     * 启动打印 Flow
     */
    private fun startPrintJob(printInfo: PrintInfo, callback: () -> Unit) {
        PrintTaskFlow.startPrintLabel(
            this,
            createAppScope(scopeContext()),
            defaultInfo!!,
            printInfo,
            single,
            { stateVisible ->
                LogUtils.i("打印完成发送刷新消息")
                // On completion, Flutter is told to refresh print tasks and receives an OK reply.
                // The activity then closes, after a completion dialog if stateVisible is true,
                // otherwise at once.
                MethodChannelManager.invokeMethod("refresh_print_task", LinkedHashMap())
                MethodChannelManager.replyResult(mutableMapOf("printTask" to "OK"))
                if (stateVisible) {
                    PrintTipsDialog(this, "打印完成", "好的") { finish() }.show()
                } else {
                    finish()
                }
            },
            {
                // Forwards to dispatchPrint's callback, which for a multi-range task requests the
                // next range.
                callback()
            },
        )
    }
}
