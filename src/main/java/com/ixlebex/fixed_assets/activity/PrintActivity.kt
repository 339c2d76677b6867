/*
 * Screen for printing a batch of asset or consumable labels on a connected printer. It reads the
 * selection from the intent, loads the printer's default template from the server, lets the user
 * change material, template, density and offset, then creates or continues a print task on the
 * server. Printing runs from startPrintFlow through requestAddTask (or requestContinueConfig and
 * then requestContinueTask) to requestPrintBatch and fillPrintData. The first batch of up to 50
 * labels opens the progress UI, and each later batch of up to 500 is queued in PrintManager before
 * the next one is fetched. printDefault is the state shared by the print requests, the density
 * buttons and the form, and it is replaced on each template reload, which only happens while the
 * printer is connected.
 */
package com.ixlebex.fixed_assets.activity

import sdk.PrinterSdk
import scope.ScopeFactory
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.databinding.DetailFormBinding
import app.device.AnalyticsTracker
import app.flutter.MethodChannelManager
import app.flutter.PluginChannel
import app.printer.PrintManager
import app.printer.PrintTaskFlow
import app.ui.BaseActivity
import app.ui.setThrottledClick
import app.ui.setThrottledClickWithInterval
import analytics.AnalyticsEvents
import analytics.DeviceModels
import image.ImageLoader
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixlebex.fixed_assets.R
import com.ixlebex.fixed_assets.activity.model.AddTaskInfo
import com.ixlebex.fixed_assets.activity.model.CheckTaskInfo
import com.ixlebex.fixed_assets.activity.model.PrintDefaultInfo
import com.ixlebex.fixed_assets.activity.model.PrintInfo
import com.ixlebex.fixed_assets.activity.model.PrintTaskInfo
import com.ixlebex.fixed_assets.net.flutterApi
import com.ixlebex.fixed_assets.view.CheckRfidPrintTipsDialog
import com.ixlebex.fixed_assets.view.PrintTipsDialog
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PrintActivity : BaseActivity<DetailFormBinding>() {

    companion object {
        /**
         * Sent as pageSize, with pageNum 1, in every query DTO that startPrintFlow builds.
         */
        private const val DEFAULT_MATERIAL_MAX = 10000
        private const val DEFAULT_PAGE_NUM = 1
        /**
         * Upper bound on labels per follow-up batch in requestPrintBatch; the first batch is
         * capped separately at 50.
         */
        private const val MAX_BATCH_SIZE = 500
    }

    /**
     * Ids selected for printing; for an existing task initViews replaces them with the task's
     * asset list.
     */
    private var ids: List<String>? = null
    /**
     * Ids the user deselected; only sent when printing by query (totalCount non-zero), as
     * excludeAssetIds or excludeMaterialIds.
     */
    private var excludedIds: List<String>? = null
    /**
     * When set, startPrintFlow takes the continue-settings path (unless totalCount is non-zero)
     * and the header shows the task's settings instead of a count.
     */
    private var checkTask: CheckTaskInfo? = null
    /**
     * Task being continued; a taskStatus of 5 switches requestContinueTask to the againTask
     * endpoint and restarts at index 1.
     */
    private var origTask: PrintTaskInfo? = null
    /**
     * Template and settings from requestPrintDefault; null until a load succeeds or when the
     * server returns no data.
     */
    private var printDefault: PrintDefaultInfo? = null
    /**
     * Filter of the source list (order, sidx, kw, conditions, repositoryId), copied into the query
     * DTO when printing by query.
     */
    private var queryParams: Map<String, Any?>? = null
    /**
     * Read with a default of 0, so it is not null after initViews; zero selects printing by
     * explicit ids rather than by query.
     */
    private var totalCount: Int? = null
    /**
     * Read with a default of false in initViews; later code dereferences it with !!, so it must
     * not be read before initViews.
     */
    private var isFromConsumable: Boolean? = null
    private var repositoryId: String? = null
    private var emptyView: RelativeLayout? = null
    private var taskLayout: RelativeLayout? = null
    /**
     * Set to true on the first successful template response and not reset, so the network callback
     * only retries until one load succeeds.
     */
    private var printInfoLoaded = false
    private var connectivityManager: ConnectivityManager? = null
    private var requestStartTime: Long = 0
    /**
     * Network callbacks arrive off the main thread, and this handler moves the reload onto it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 网络恢复时，若打印模板尚未加载则重新加载
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            mainHandler.post {
                if (!printInfoLoaded) {
                    refreshPrinterStatus(true)
                }
            }
        }
    }

    /**
     * The launchers are registered as field initializers because the Activity Result API requires
     * registration before the activity is started. This one handles the printer list, and
     * cancelling that list closes this screen.
     */
    private val bluetoothLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onPrinterResult(it) }
    /**
     * Template screen; its result goes to onBluetoothResult, which reloads without resetting the
     * displayed density.
     */
    private val stencilLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onBluetoothResult(it) }
    /**
     * Material screen; on RESULT_OK the template reloads with density true, so the concentration
     * shown is reset to the loaded default.
     */
    private val materialLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onMaterialResult(it) }

    /**
     * Loads the printer's default template and renders it. density decides whether the displayed
     * concentration is overwritten with the loaded default.
     */
    private fun requestPrintDefault(density: Boolean) {
        // Dismisses any current loading indicator before showing one for this request.
        dismissLoading()
        showLoading()

        flutterApi<PrintDefaultInfo?> {
            // Consumables and assets use different template endpoints; the request carries only
            // the printer name prefix from getPrinterName.
            url = if (isFromConsumable == true) {
                "/common/print/material/getPrintTpl"
            } else {
                "/common/print/getPrintTpl"
            }
            method = "GET"
            queryParams = mapOf(
                "printerName" to getPrinterName()
            )

            // 手动解析 Data 对象
            parser = { dataObj ->
                val gson = Gson()
                val json = gson.toJson(dataObj)
                gson.fromJson(json, PrintDefaultInfo::class.java)
            }

            onSuccess {
                // Set even when the data is null, so an empty response also stops the
                // network-triggered retries.
                printInfoLoaded = true
                // With no template the form is hidden and the empty view shown.
                // initPrintCommonViews still runs and fills the name rows with "--". emptyView
                // must already be set by initViews.
                if (it == null) {
                    viewBinding.scrollView.visibility = View.GONE
                    emptyView!!.visibility = View.VISIBLE
                }
                printDefault = it
                initPrintCommonViews(density)
            }

            // Only shows the message. The loading indicator is cleared by onComplete, and
            // printInfoLoaded stays false, so a later network recovery retries.
            onFail { message, _ ->
                Toast.makeText(this@PrintActivity, message, Toast.LENGTH_SHORT).show()
            }

            onComplete {
                dismissLoading()
            }
        }
    }

    private fun getPrinterName(): String {
        val name = PrinterSdk.getInstance().getDeviceName()
        // Keeps the device name up to its first hyphen, e.g. "ABC-123" becomes "ABC"; a name
        // without a hyphen is returned whole.
        return if (name.contains("-")) name.split("-")[0] else name
    }

    override fun createViewBinding(): DetailFormBinding {
        return DetailFormBinding.inflate(layoutInflater)
    }

    /**
     * Reads the launch extras, fills the header and wires the row clicks. It then asks Flutter
     * whether the template-editor link may be shown, loads the printer status and template, and
     * registers the network and EventBus listeners.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        AnalyticsTracker.trackEvent(
            AnalyticsEvents.view100.eventName,
            AnalyticsEvents.view100.viewName,
            AnalyticsEvents.view100.properties
        )

        // 布局控件初始化
        viewBinding.run {
            // These two views are looked up directly rather than through viewBinding;
            // requestPrintDefault dereferences emptyView with !!.
            emptyView = findViewById(R.id.empty_data_relative)
            taskLayout = findViewById(R.id.task_relative)

            // 数据获取
            ids = intent.getStringArrayListExtra("ids")
            excludedIds = intent.getStringArrayListExtra("excludeIds")
            checkTask = intent.getParcelableExtra("task")
            origTask = intent.getParcelableExtra("origTask")
            queryParams = intent.getSerializableExtra("map") as MutableMap<String, Any?>?
            totalCount = intent.getIntExtra("total", 0)
            repositoryId = intent.getStringExtra("repositoryId")
            isFromConsumable = intent.getBooleanExtra("isFromCons", false)

            // 头部部分
            checkTask?.let {
                // An existing task supplies its own ids, and the header shows its printer, size
                // and template. Otherwise the header counts ids and falls back to totalCount, e.g.
                // 3 asset ids show 打印3条资产.
                ids = it.taskInfo?.assets
                noteText.text = "更改打印设置"
                row4Layout.visibility = View.VISIBLE
                dateText.text = checkTask?.taskInfo?.printerName
                quantityText.text = "${checkTask?.taskInfo?.sizeWide}x${checkTask?.taskInfo?.sizeLong}mm"
                priceText.text = checkTask?.taskInfo?.tagName
                ImageLoader.loadImage(
                    photoView,
                    checkTask?.taskInfo?.tagUrl.orEmpty(),
                    R.mipmap.ic_photo_gray,
                    R.mipmap.ic_photo_gray
                )
            } ?: run {
                // 显示待打印数量
                noteText.text = "打印${ids?.size ?: totalCount}条${if (isFromConsumable == true) "耗材" else "资产"}"
            }

            // 返回按钮
            titleText.setThrottledClick { finish() }
            // 打印机列表按钮
            row5Layout.setThrottledClickWithInterval {
                // Opens the printer list; its result goes to onPrinterResult.
                bluetoothLauncher.launch(
                    Intent(
                        this@PrintActivity, BluetoothActivity::class.java
                    )
                )
            }

            // The material, template and print actions each require a connected printer and stop
            // with a toast otherwise.
            row1Layout.setThrottledClickWithInterval {
                if (!PrinterSdk.getInstance().isConnected()) {
                    Toast.makeText(this@PrintActivity, "请先连接打印机", Toast.LENGTH_SHORT).show()
                    return@setThrottledClickWithInterval
                }
                // Passes the current default material id, which is null while no template is
                // loaded.
                materialLauncher.launch(
                    Intent(
                        this@PrintActivity, LabelMaterialListActivity::class.java
                    ).putExtra(
                        "id", printDefault?.defaultMaterialId
                    )
                )
            }

            row2Layout.setThrottledClickWithInterval {
                if (!PrinterSdk.getInstance().isConnected()) {
                    Toast.makeText(this@PrintActivity, "请先连接打印机", Toast.LENGTH_SHORT).show()
                    return@setThrottledClickWithInterval
                }
                stencilLauncher.launch(
                    Intent(
                        this@PrintActivity,
                        LabelStencilActivity::class.java
                    ).apply {
                        putExtra("id", printDefault?.id)
                        putExtra("sizeId", printDefault?.sizePid)
                        putExtra("isFromCons", isFromConsumable)
                    })
            }
            actionButton.setThrottledClickWithInterval {
                if (!PrinterSdk.getInstance().isConnected()) {
                    Toast.makeText(this@PrintActivity, "请先连接打印机", Toast.LENGTH_SHORT).show()
                    return@setThrottledClickWithInterval
                }
                // On a B32R printer the RFID check may ask the user first, and may switch the
                // material, before the flow starts.
                checkRfidMaterial {
                    startPrintFlow()
                }
            }

            // Launched without a result callback, so returning from the offset screen does not
            // reload the template.
            row3Layout.setThrottledClickWithInterval {
                startActivity(
                    Intent(
                        this@PrintActivity, OffsetActivity::class.java
                    )
                )
            }
            // 链接标签印刷模板按钮
            statusText.setThrottledClickWithInterval {
                // Type "2" marks consumables and "1" assets in the editor route. Nothing opens
                // until the template id and its sizeId are loaded.
                val type = if (isFromConsumable!!) "2" else "1"
                val templateId = printDefault?.id ?: return@setThrottledClickWithInterval
                val templateSizeId = printDefault?.sizeId ?: return@setThrottledClickWithInterval
                openLabelEditor(templateId, templateSizeId, type)
            }
        }

        // 获取权限并默认展示权限
        var args: MutableMap<String, Any?> = mutableMapOf()

        // The permission that is checked depends on the source, and Flutter's reply toggles the
        // template-editor link (statusText).
        if (isFromConsumable!!) {
            args["permission_name"] = "print-template-material"
        } else {
            args["permission_name"] = "print-template-asset"
        }

        MethodChannelManager.invokeMethod("permission_name", args,
            { result ->
                if (result is Map<*, *>) {
                    // The reply must be a map holding a Boolean under is_have_permission. Other
                    // reply types leave the link's visibility unchanged, and errors are ignored.
                    val isHavePermission = result["is_have_permission"] as Boolean
                    viewBinding.statusText.visibility = if (isHavePermission) View.VISIBLE else View.GONE

                    LogUtils.i("isHavePermission $isHavePermission")
                }
            }, { _, _ -> })

        initDensityButtons()

        // 刷新打印机状态与打印模板
        refreshPrinterStatus(true)

        // Registered after the first load attempt. If no template has loaded yet, an available
        // network triggers another attempt.
        registerNetworkCallback()
        // 注册EventBus
        EventBus.getDefault().register(this)
        // With no printer connected the printer list opens at once, and cancelling it closes this
        // screen through onPrinterResult.
        if (!PrinterSdk.getInstance().isConnected()) {
            bluetoothLauncher.launch(Intent(this, BluetoothActivity::class.java))
        }
    }

    /**
     * subtitleText holds the density as an integer string: moreButton lowers it and backButton
     * raises it. Each change stays within the template's min and max (1 and 15 when none is
     * loaded) and is written back to printDefault.defaultConcentration, which the print request
     * sends.
     */
    private fun initDensityButtons() {
        viewBinding.moreButton.setThrottledClick {
            if (!PrinterSdk.getInstance().isConnected()) {
                Toast.makeText(this@PrintActivity, "请先连接打印机", Toast.LENGTH_SHORT).show()
                return@setThrottledClick
            }
            // E.g. with minConcentration 3 and the text "3", the decrement is refused and a toast
            // reports the minimum.
            if (viewBinding.subtitleText.text.toString().toInt() > (printDefault?.minConcentration ?: 1)) {
                viewBinding.subtitleText.text = (viewBinding.subtitleText.text.toString().toInt() - 1).toString()
                printDefault?.defaultConcentration = viewBinding.subtitleText.text.toString().toInt()
            } else {
                Toast.makeText(
                    this@PrintActivity,
                    "打印浓度不能低于${printDefault?.minConcentration ?: 1}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        viewBinding.backButton.setThrottledClick {
            if (!PrinterSdk.getInstance().isConnected()) {
                Toast.makeText(this@PrintActivity, "请先连接打印机", Toast.LENGTH_SHORT).show()
                return@setThrottledClick
            }
            // E.g. with maxConcentration 15 and the text "14", one tap shows 15 and the next tap
            // is refused.
            if (viewBinding.subtitleText.text.toString().toInt() < (printDefault?.maxConcentration ?: 15)) {
                viewBinding.subtitleText.text = (viewBinding.subtitleText.text.toString().toInt() + 1).toString()
                printDefault?.defaultConcentration = viewBinding.subtitleText.text.toString().toInt()
            } else {
                Toast.makeText(
                    this@PrintActivity,
                    "打印浓度不能高于${printDefault?.maxConcentration ?: 15}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Builds the task body from the template settings and picks one of three paths, in this order:
     * query printing when totalCount is non-zero, continuing an existing task when checkTask is
     * set, and otherwise printing the selected ids.
     */
    private fun startPrintFlow() {
        // Reaching here without a printer reopens the printer list instead of printing.
        if (!PrinterSdk.getInstance().isConnected()) {
            bluetoothLauncher.launch(Intent(this, BluetoothActivity::class.java))
            return
        }
        // Type code 2 marks consumables and 1 assets.
        val jsonObject = PrintTaskFlow.buildPrintParams(
            printDefault?.id,
            printDefault?.defaultMaterialId,
            printDefault?.defaultConcentration,
            if (isFromConsumable == true) 2 else 1
        )
        // 按查询条件打印：排除指定的 id
        if (totalCount != 0) {
            // Query printing repeats the source list's filter and excludes deselected ids. This
            // branch is checked before checkTask, so a non-zero total takes precedence over a
            // continued task.
            val map: MutableMap<String, Any?> = LinkedHashMap()
            val idsJson = JsonArray()
            excludedIds?.forEach { element -> idsJson.add(element) }
            // Consumables also send the repository id from the query and nest the filter under
            // materialQueryDto; assets use queryDto.
            if (isFromConsumable == true) {
                map["repositoryId"] = queryParams?.get("repositoryId")
                map["order"] = queryParams?.get("order")
                map["sidx"] = queryParams?.get("sidx")
                map["conditions"] = queryParams?.get("conditions")
                map["kw"] = queryParams?.get("kw")
                map["autoStart"] = true
                map["pageNum"] = DEFAULT_PAGE_NUM
                map["pageSize"] = DEFAULT_MATERIAL_MAX
                map["excludeMaterialIds"] = idsJson
                jsonObject.add("materialQueryDto", Gson().toJsonTree(map))
            } else {
                map["order"] = queryParams?.get("order")
                map["sidx"] = queryParams?.get("sidx")
                map["kw"] = queryParams?.get("kw")
                map["pageNum"] = DEFAULT_PAGE_NUM
                map["pageSize"] = DEFAULT_MATERIAL_MAX
                map["autoStart"] = true
                map["conditions"] = queryParams?.get("conditions")
                map["excludeAssetIds"] = idsJson
                jsonObject.add("queryDto", Gson().toJsonTree(map))
            }
            requestAddTask(jsonObject)
            return
        }
        // Paging and autoStart, shared by the continue path and the explicit-id path.
        val map: MutableMap<String, Any?> = LinkedHashMap()
        map["autoStart"] = true
        map["pageNum"] = DEFAULT_PAGE_NUM
        map["pageSize"] = DEFAULT_MATERIAL_MAX
        // 传 id，在旧任务基础上继续，属于更改打印设置
        if (checkTask != null) {
            // Continuing reuses the existing task id and drops any assets field from the body. The
            // paging map is sent as query parameters rather than as a DTO.
            jsonObject.addProperty("id", checkTask?.taskInfo?.id)
            jsonObject.remove("assets")
            requestContinueConfig(map, jsonObject)
            return
        }
        // 按选中的 id 打印
        val idsJson = JsonArray()
        // Explicit ids go into includeAssetIds or includeMaterialIds; a null ids list sends an
        // empty array.
        ids?.forEach { element -> idsJson.add(element) }
        if (isFromConsumable == true) {
            map["repositoryId"] = repositoryId
            map["includeMaterialIds"] = idsJson
            jsonObject.add("materialQueryDto", Gson().toJsonTree(map))
        } else {
            map["includeAssetIds"] = idsJson
            jsonObject.add("queryDto", Gson().toJsonTree(map))
        }
        requestAddTask(jsonObject)
    }

    /**
     * Saves the new settings for an existing task. Only a non-null response leads on to
     * requestContinueTask, which fetches and prints the remaining labels.
     */
    private fun requestContinueConfig(map: Map<String, Any?>, temJson: JsonObject) {
        showLoading()
        // The JsonObject is turned into a plain map for the request, and Gson reads its numbers
        // back as Double.
        val params = Gson().fromJson<Map<String, Any>>(
            temJson.toString(),
            object : TypeToken<Map<String, Any>>() {}.type
        )
        flutterApi<Any?> {
            url = "/app/print/task/config/continue"
            method = "POST"
            queryParams = map as Map<String, Any>
            this.params = params

            parser = { dataObj -> dataObj }

            onSuccess {
                dismissLoading()
                // A null result ends here, with loading already dismissed and no message shown.
                if (it == null) return@onSuccess
                requestContinueTask()
            }

            onFail { message, _ ->
                dismissLoading()
                Toast.makeText(this@PrintActivity, message, Toast.LENGTH_SHORT).show()
            }

            onComplete { }
        }
    }

    /**
     * Creates a new print task from the body built by startPrintFlow and starts fetching its first
     * batch.
     */
    private fun requestAddTask(temJson: JsonObject) {
        showLoading()
        requestStartTime = System.currentTimeMillis()
        val params = Gson().fromJson<Map<String, Any>>(
            temJson.toString(),
            object : TypeToken<Map<String, Any>>() {}.type
        )
        flutterApi<AddTaskInfo?> {
            url = "/common/print/task/add"
            method = "POST"
            this.params = params

            // 手动解析 Data 对象
            parser = { dataObj ->
                val gson = Gson()
                val json = gson.toJson(dataObj)
                gson.fromJson(json, AddTaskInfo::class.java)
            }

            onSuccess {
                dismissLoading()
                if (it == null) {
                    Toast.makeText(this@PrintActivity, "新建打印任务失败", Toast.LENGTH_SHORT).show()
                    return@onSuccess
                }

                // A response without taskSize creates no batch, so nothing is printed and no
                // message is shown.
                if (it.taskSize != null) {
                    showLoading()
                    // 首批只取前 50 条
                    val endIndex =
                        if ((it.taskSize ?: 0) > 50) 50 else
                            it.taskSize ?: 0
                    // Loading is shown again while the first batch loads. The batch covers indices
                    // 1 to min(taskSize, 50), e.g. taskSize 30 gives 1..30 and taskSize 1200 gives
                    // 1..50.
                    requestPrintBatch(it, 1, endIndex, true)
                }
            }

            onFail { message, _ ->
                dismissLoading()
                Toast.makeText(this@PrintActivity, message, Toast.LENGTH_SHORT).show()
            }

            onComplete { }
        }
    }

    /**
     * Fetches the print data for labels startIndex..endIndex (1-based, inclusive) and hands it to
     * fillPrintData. notifyPrint is true only for the first batch, which owns the loading
     * indicator and the progress UI.
     */
    private fun requestPrintBatch(
        task: AddTaskInfo,
        startIndex: Int,
        endIndex: Int,
        notifyPrint: Boolean
    ) {
        val json = JsonObject()
        json.addProperty("id", task.taskId)
        json.addProperty("startIndex", startIndex)
        json.addProperty("endIndex", endIndex)
        val params = Gson().fromJson<Map<String, Any>>(
            json.toString(),
            object : TypeToken<Map<String, Any>>() {}.type
        )

        flutterApi<PrintInfo?> {
            url = "/common/print/task/start"
            method = "POST"
            this.params = params

            // 手动解析 Data 对象
            parser = { dataObj ->
                val gson = Gson()
                val json = gson.toJson(dataObj)
                gson.fromJson(json, PrintInfo::class.java)
            }

            onSuccess { printInfo ->
                if (printInfo == null) {
                    if (notifyPrint) {
                        dismissLoading()
                    }
                    return@onSuccess
                }
                // The continuation requests another batch only while labels remain. With taskSize
                // 1200 the batches are 1..50, 51..550, 551..1050 and 1051..1200.
                fillPrintData(task, printInfo, notifyPrint) {
                    val taskSize = task.taskSize ?: 0
                    if (taskSize > endIndex) {
                        val nextStart = endIndex + 1
                        val nextEnd = (nextStart + MAX_BATCH_SIZE - 1).coerceAtMost(taskSize)
                        requestPrintBatch(task, nextStart, nextEnd, false)
                    }
                }
            }

            // A failed batch stops the chain. Later batches only toast, since they never showed
            // loading.
            onFail { message, _ ->
                if (notifyPrint) {
                    dismissLoading()
                }
                Toast.makeText(this@PrintActivity, message, Toast.LENGTH_SHORT).show()
            }

            onComplete { }
        }
    }


    /**
     * Turns one batch into printer data through PrintTaskFlow.buildPrintTaskJson, which fills the
     * three lists passed in. The first batch attaches them to printInfo and opens the progress UI,
     * handing it onMore as the start callback. Later batches append them to PrintManager's queue
     * and call onMore immediately.
     */
    private fun fillPrintData(
        task: AddTaskInfo,
        printInfo: PrintInfo,
        notifyPrint: Boolean,
        onMore: () -> Unit
    ) {
        val attrItems = task.attrData
        val labelJson: JsonObject? = task.templateJson
        val printDataList: MutableList<String> = mutableListOf()
        val printInfoList: MutableList<String> = mutableListOf()
        val labelIdList: MutableList<String> = mutableListOf()
        PrintTaskFlow.buildPrintTaskJson(
            printInfo = printInfo,
            ids = labelIdList,
            printerInfoList = printInfoList as MutableList<Any?>,
            info = task,
            rawDoc = labelJson,
            attrDataList = attrItems,
            printList = printDataList,
            printSetting = printDefault,
            printSource = isFromConsumable
        )

        if (notifyPrint) {
            dismissLoading()
            printInfo.printList = printDataList
            printInfo.printerInfoList = printInfoList
            printInfo.idList = labelIdList
            // For a continued task whose original status is not 5, the total counts from
            // notPrintId to the end, e.g. taskSize 300 and notPrintId 120 give 181. In every other
            // case it is the whole taskSize.
            val total = if (checkTask != null) {
                if (origTask?.taskStatus == 5) {
                    task.taskSize
                } else {
                    val taskSize = task.taskSize ?: 0
                    val notPrintId = task.notPrintId ?: 0
                    taskSize - notPrintId + 1
                }
            } else {
                task.taskSize
            }
            printInfo.totalSize = total
            showPrintProgress(printInfo) {
                onMore()
            }
        } else {
            PrintManager.addPrintTasks(printDataList, printInfoList, labelIdList)
            onMore()
        }
    }

    /**
     * Runs PrintTaskFlow.startPrintLabel in a scope tied to this activity's lifecycle.
     * printDefault must be loaded here because it is passed with !!. On refresh, Flutter is told
     * to reload its task list, and with showDialog true a completion dialog closes this screen.
     */
    private fun showPrintProgress(printInfo: PrintInfo, callback: () -> Unit) {
        PrintTaskFlow.startPrintLabel(
            this,
            ScopeFactory.create(lifecycle),
            printDefault!!,
            printInfo,
            refresh = { showDialog ->
                LogUtils.i("打印完成发送刷新消息")
                // 通知Flutter刷新打印任务
                MethodChannelManager.invokeMethod("refresh_print_task", mutableMapOf<String, Any?>())
                if (showDialog) {
                    PrintTipsDialog(this, "打印完成", "好的") { finish() }.show()
                }
            },
            startPrint = callback
        )
    }

    /**
     * Fetches the continued or repeated task after its settings are saved, and prints it starting
     * from the first unprinted label.
     */
    private fun requestContinueTask() {
        showLoading("获取打印数据")
        val jsonObject = PrintTaskFlow.buildPrintParams(
            printDefault?.id,
            printDefault?.defaultMaterialId,
            printDefault?.defaultConcentration,
            if (isFromConsumable == true) 2 else 1
        )
        // The task id comes from origTask here, whereas requestContinueConfig sent checkTask's
        // task id.
        jsonObject.addProperty("id", origTask?.id)
        // 重新打印时只带 autoStart
        if (origTask?.taskStatus == 5) {
            // The DTO key follows printType: 1 uses queryDto and any other value uses
            // materialQueryDto.
            val key = if (origTask?.printType == 1) "queryDto" else "materialQueryDto"
            jsonObject.add(key, Gson().toJsonTree(JsonObject().apply {
                addProperty("autoStart", true)
            }))
        }
        val params = Gson().fromJson<Map<String, Any>>(
            jsonObject.toString(),
            object : TypeToken<Map<String, Any>>() {}.type
        )
        // Status 5 posts to againTask; any other status posts to continue.
        val taskUrl = if (origTask?.taskStatus == 5) {
            "/common/print/task/againTask"
        } else {
            "/common/print/task/continue"
        }
        flutterApi<AddTaskInfo?> {
            url = taskUrl
            method = "POST"
            this.params = params

            // 手动解析 Data 对象
            parser = { dataObj ->
                val gson = Gson()
                val json = gson.toJson(dataObj)
                gson.fromJson(json, AddTaskInfo::class.java)
            }

            onSuccess {
                dismissLoading()
                if (it == null) return@onSuccess
                if (origTask?.taskStatus == 5) {
                    // A repeated task restarts at index 1, which matches fillPrintData using the
                    // full taskSize as its total.
                    it.notPrintId = 1
                }
                // The first batch starts at notPrintId and covers up to 50 labels, e.g. start 120
                // with taskSize 300 gives 120..169. Without notPrintId nothing is printed.
                it.notPrintId?.let { start ->
                    val startIndex = start.toInt()
                    val endIndex = if ((it.taskSize ?: 0) > startIndex + 49) {
                        startIndex + 49
                    } else {
                        it.taskSize ?: 0
                    }
                    requestPrintBatch(it, startIndex, endIndex, true)
                }
            }

            onFail { message, _ ->
                dismissLoading()
                Toast.makeText(this@PrintActivity, message, Toast.LENGTH_SHORT).show()
                // A failure here also closes the screen, unlike the other print requests.
                finish()
            }

            onComplete { }
        }
    }

    /**
     * Handles the template screen's result. RESULT_OK reloads without density, so the
     * concentration on screen is kept.
     */
    private fun onBluetoothResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            refreshPrinterStatus()
        }
    }

    /**
     * 处理打印机页面返回结果
     * - 成功（RESULT_OK）：刷新打印机状态
     * - 取消（RESULT_CANCELED）：关闭当前页面
     *
     * @param result 启动页面返回的结果
     */
    private fun onPrinterResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            refreshPrinterStatus(true)
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            finish()
        }
    }

    /**
     * 处理材质页面返回结果，成功时刷新打印机状态
     *
     * @param result 启动页面返回的结果
     */
    private fun onMaterialResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            refreshPrinterStatus(true)
        }
    }

    /**
     * 处理标签编辑器的启动逻辑
     *
     * @param id 资产/耗材标签拼接所需的标识
     * @param sizeId 尺寸所需的标识
     * @param type 标签类型
     */
    private fun openLabelEditor(id: String, sizeId: String, type: String) {
        // The initial route has to be set before the Dart entrypoint runs, because Flutter reads
        // it at startup. It carries the template, size, type and printer model.
        val flutterEngine = FlutterEngine(this).apply {
            val gson = Gson()
            navigationChannel.setInitialRoute("label_edit?id=$id&sizeID=$sizeId&type=$type&printerName=${DeviceModels.normalizeModel()}")
            dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())

        }
        val engineCache = FlutterEngineCache.getInstance()
        val engineKey = "upload"
        // An engine already cached under "upload" is destroyed before the new one is put, and
        // withCachedEngine looks the new one up by this same key.
        destroyCachedEngine(engineKey)
        engineCache.put(engineKey, flutterEngine)

        // 设置 channel
        PluginChannel.setup(
            flutterEngine
        ) { call ->
            if (call.method == "success") {
                // When the editor reports success the template reloads with density false, keeping
                // the density the user set.
                requestPrintDefault(false)
            }
        }

        // Opens a FlutterActivity bound to the engine cached under the same key.
        val cachedEngineIntent = FlutterActivity.withCachedEngine(engineKey).build(this)
        startActivity(cachedEngineIntent)
    }

    /**
     * Does nothing while the printer is disconnected. Otherwise the printer label updates after
     * 500 ms and the template reloads.
     */
    private fun refreshPrinterStatus(density: Boolean = false) {
        if (PrinterSdk.getInstance().isConnected()) {
            Handler().postDelayed({
                viewBinding.row5Label.text = DeviceModels.normalizeModel()
            }, 500L)
            requestPrintDefault(density)
        }
    }

    /**
     * Fills the material, template, image and size rows, using "--" for missing names. The density
     * text is only overwritten when density is true, and it falls back to 1.
     */
    private fun initPrintCommonViews(density: Boolean) {
        viewBinding.row1Label.text = printDefault?.defaultMaterialName ?: "--"
        viewBinding.row2Label.text = printDefault?.tagName ?: "--"
        ImageLoader.loadImage(
            viewBinding.row1Icon,
            printDefault?.tagUrl ?: "",
            R.mipmap.ic_photo_gray,
            R.mipmap.ic_photo_gray
        )
        viewBinding.row1Value.text = "${printDefault?.sizeWide}mm*${printDefault?.sizeLong}mm"
        if (density) {
            viewBinding.subtitleText.text =
                (printDefault?.defaultConcentration ?: 1).toString()
        }
    }

    /**
     * Only device names starting with B32R are checked. If the default material is not "5", a
     * dialog either continues as is or first switches the material through setDefaultMaterial. Any
     * other printer, or material "5", continues at once.
     */
    private fun checkRfidMaterial(onCallBack: () -> Unit) {
        val bluetoothDeviceName = PrinterSdk.getInstance().getDeviceName()
        if (bluetoothDeviceName.startsWith("B32R")) {
            if (printDefault?.defaultMaterialId != "5") {
                CheckRfidPrintTipsDialog(
                    context = this,
                    positiveButtoningListener = {
                        onCallBack()
                    },
                    negativeButtonListener = {
                        setDefaultMaterial(onCallBack)
                    }
                ).show()
            } else {
                onCallBack()
            }
        } else {
            onCallBack()
        }
    }

    /**
     * Sets material "5" as the printer's default on the server. Only on success are the local
     * template and material row updated and the callback run; on failure the print is not started.
     */
    private fun setDefaultMaterial(onCallBack: () -> Unit) {
        showLoading("设置材质...")
        flutterApi<Any?> {
            url = "/common/print/setDefaultMaterial"
            method = "PUT"
            this.params = mapOf(
                "materialId" to "5",
                "printerName" to getPrinterName()
            )

            parser = { dataObj -> dataObj }

            onSuccess {
                printDefault?.defaultMaterialId = "5"
                printDefault?.defaultMaterialName = "RFID标签"
                viewBinding.row1Label.text = printDefault?.defaultMaterialName
                dismissLoading()
                onCallBack()
            }

            onFail { message, _ ->
                Toast.makeText(this@PrintActivity, message, Toast.LENGTH_SHORT).show()

            }

            onComplete {
                dismissLoading()
            }
        }
    }

    /**
     * 注册网络回调
     */
    private fun registerNetworkCallback() {
        // Asks for any network with internet capability; the callback is unregistered in
        // onDestroy.
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val builder = NetworkRequest.Builder()
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        connectivityManager?.registerNetworkCallback(builder.build(), networkCallback)
    }

    override fun onDestroy() {
        // The cached editor engine is destroyed only when the activity is finishing, so it
        // survives a configuration change.
        connectivityManager?.unregisterNetworkCallback(networkCallback)
        super.onDestroy()
        // 注销EventBus
        EventBus.getDefault().unregister(this)
        if (isFinishing) {
            destroyCachedEngine("upload")
        }
    }

    /**
     * 订阅事件，刷新打印机连接状态的显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        // Any String posted on EventBus triggers this. Its content is ignored, and only
        // PrintManager's connection state decides the label.
        if (PrintManager.isConnected()) {
            viewBinding.row5Label.text = DeviceModels.normalizeModel()
        } else {
            viewBinding.row5Label.text = "未连接设备"
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the printer label each time the screen returns to the foreground, e.g. after
        // the printer list closes.
        if (PrintManager.isConnected()) {
            viewBinding.row5Label.text = DeviceModels.normalizeModel()
        } else {
            viewBinding.row5Label.text = "未连接设备"
        }
    }
}
