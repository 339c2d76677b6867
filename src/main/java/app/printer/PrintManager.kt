/*
 * Runs label print jobs on a printer SDK held in a single shared handle. init registers one
 * callback that sends every SDK event to onPrintCallback. startPrintJob loads the per-page data,
 * reads the starting RFID consumable readings, shows a progress dialog and starts an SDK job. The
 * SDK then asks for each page with buffer events, and each one is rendered from its JSON to an
 * image and committed. Progress, error, pause and resume events update one shared upload-log list
 * and an RFID usage snapshot, then pass both to the caller's callbacks. All job state lives in
 * fields, so only one job is tracked at a time, and init must run before startPrintJob.
 */
package app.printer

import sdk.PrinterSdk
import assets.FontAssets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import app.device.DeviceIdProvider
import app.device.PrefsHelper
import app.device.ScaleUtils
import app.dialog.ThreadUtils
import app.flutter.NotifyChannel
import com.blankj.utilcode.util.LogUtils
import com.melbebex.www.jcprintersdk.JCAPI
import com.melbebex.www.jcprintersdk.bean.CommitJobParameter
import com.melbebex.www.jcprintersdk.bean.OnBaseData
import com.melbebex.www.jcprintersdk.bean.OnCoverStatus
import com.melbebex.www.jcprintersdk.bean.OnDisconnect
import com.melbebex.www.jcprintersdk.bean.OnFirmwareUpgrade
import com.melbebex.www.jcprintersdk.bean.OnPrintBuffer
import com.melbebex.www.jcprintersdk.bean.OnPrintError
import com.melbebex.www.jcprintersdk.bean.OnPrintPause
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress
import com.melbebex.www.jcprintersdk.bean.OnPrintResume
import com.melbebex.www.jcprintersdk.bean.OnRibbonRfidStatus
import com.melbebex.www.jcprintersdk.bean.RfidParameterResult
import com.melbebex.www.jcprintersdk.bean.StartJobParameter
import com.google.gson.Gson
import com.ixlebex.canvas.image.NBCanvasImageApi
import com.ixlebex.fixed_assets.activity.model.Labels
import com.ixlebex.fixed_assets.activity.model.ModelsItem
import com.ixlebex.fixed_assets.activity.model.PrintDefaultInfo
import com.ixlebex.fixed_assets.activity.model.PrintInfo
import com.ixlebex.fixed_assets.activity.model.PrintUploadLogInfo
import com.ixlebex.fixed_assets.activity.model.PrintUploadRFIDInfo
import com.ixlebex.fixed_assets.activity.model.PrinterImageProcessingInfo
import com.ixlebex.fixed_assets.activity.model.PrinterInfo
import com.ixlebex.fixed_assets.view.PrintProgressDialog
import org.json.JSONObject
import event.EventHub
import java.io.File

object PrintManager {


    /**
     * Set in init. Most wrappers do nothing or return a default while it is null, but
     * isSupportRFID, the version getters and getRfidParameters use !! and throw.
     */
    private var api: JCAPI? = null
    /**
     * Reset in startPrintJob and incremented once per progress event. buildRfidUploadInfo reports
     * it as the label quantity.
     */
    private var printedCount = 0
    /**
     * Sum of the ribbonUsed values from progress events. It is divided by 10 when reported.
     */
    private var ribbonUsed = 0.0
    /**
     * Caller callbacks stored by startPrintJob. Being lateinit, any routing to them before the
     * first job throws UninitializedPropertyAccessException. onPrintFinished swaps them for
     * no-ops.
     */
    private lateinit var errorFunction: (String, Pair<MutableList<PrintUploadLogInfo>, PrintUploadRFIDInfo?>) -> Unit
    private lateinit var pauseFunction: (Pair<MutableList<PrintUploadLogInfo>, PrintUploadRFIDInfo?>) -> Unit
    private lateinit var completedFuction: (Pair<MutableList<PrintUploadLogInfo>, PrintUploadRFIDInfo?>) -> Unit
    /**
     * Description of the current job. The event handlers dereference it with !!, so page events
     * must not arrive before startPrintJob.
     */
    private var printInfo: PrintInfo? = null

    /**
     * Created in initProgressDialog and set to null in onPrintFinished. Every use checks isShowing
     * first.
     */
    private var progressDialog: PrintProgressDialog? = null
    /**
     * RFID usage snapshot. It is rebuilt at job start, on error, on resume and on finish, and
     * before dialog cancel or pause, so callbacks receive current readings.
     */
    private var rfidUploadInfo: PrintUploadRFIDInfo? = null
    /**
     * Last values reported by the SDK. Both stay 0 until the matching event arrives.
     */
    private var ribbonRfidStatus = 0
    private var coverStatus = 0

    //升级回调
    private lateinit var updateFirmwareUpgradeProgress: (Int) -> Unit
    /**
     * Set by updateFirmware. They must be assigned before any OnFirmwareUpgrade event, or the
     * lateinit access throws.
     */
    private lateinit var updateFirmwareUpgradeSuccess: () -> Unit
    private lateinit var updateFirmwareUpgradeError: (Int) -> Unit
    /**
     * Zero-based index of the last page reported by a progress event. Error, pause and resume use
     * it to position the dialog and the failure log.
     */
    private var currentPageIndex = 0
    /**
     * Captured in startPrintJob from the first RFID parameter of type 6 (ribbon) and of type 1
     * (label).
     */
    private var initialRibbonMetres = 0
    private var initialLabelMetres = 0
    /**
     * Gets one entry per progress event and one extra failed entry per qualifying error.
     * startPrintJob clears it and then replaces it with a new list.
     */
    private var uploadLogs = mutableListOf<PrintUploadLogInfo>()
    /**
     * Parallel lists: element i of each describes page i+1. They are filled by startPrintJob and
     * extended by addPrintTasks, so they must stay the same length and order.
     */
    private val printerInfoList = mutableListOf<String>()
    private val printList = mutableListOf<String>()
    private val idList = mutableListOf<String>()


    /**
     * 标签打印回调
     */
    private fun onPrintCallback(context: Application, onBaseData: OnBaseData) {
        // Runs on whichever thread the SDK calls back on, so all dialog and callback work is
        // posted through ThreadUtils.runOnUiThread. Event types not listed here are ignored.
        when (onBaseData) {
            is OnDisconnect -> {
                LogUtils.i("OnDisconnect:  ")
                // The disconnect notice is posted to the UI thread. The job state is left as it
                // is.
                ThreadUtils.runOnUiThread(context) {
                    notifyDisconnected(context)
                }
            }

            is OnPrintBuffer -> {
                LogUtils.d("printCallBack OnPrintBuffer:  index:${onBaseData.index}.   printerInfoList ${printerInfoList.size}  ")
                // SDK page indices are one-based, so index 3 reads element 2 of printerInfoList
                // and printList. Requests beyond the loaded pages are dropped. Pages appended
                // later by addPrintTasks become available to later requests.
                if (onBaseData.index <= printerInfoList.size) {
                    val printerInfo = printerInfoList[onBaseData.index - 1]
                    val json = printList[onBaseData.index - 1]
                    val info = Gson().fromJson(
                        printerInfo, PrinterInfo::class.java
                    )
                    // A page whose printer info lacks processing info or orientation throws here.
                    val imageProcessingInfo = info.printerImageProcessingInfo!!
                    val printOrientation = imageProcessingInfo.orientation!!//打印的方向
                    val margin = imageProcessingInfo.margin
                    // Margins default to four zeros and are replaced only when exactly four values
                    // are given. For example, [1, 2, 0, 0] becomes 1f, 2f, 0f, 0f. Any other
                    // length keeps all zeros.
                    val floatArray = FloatArray(4) { 0f }
                    if (margin != null && margin.size == 4) {
                        for (index in margin.indices) {
                            floatArray[index] = margin[index].toString().toFloat()
                        }
                    }
                    val horizontalOffset = imageProcessingInfo.horizontalOffset
                    // The page offset is added to the stored user calibration, so 0.5 plus a
                    // stored 1.0 gives 1.5. When the page has no offset, the calibration is
                    // skipped as well and that axis shifts by 0.
                    val offsetHorizontal = if (horizontalOffset != null) {
                        horizontalOffset + PrefsHelper.instance.getDouble("print_horizontal_offset")
                    } else {
                        null
                    }
                    val verticalOffset = imageProcessingInfo.verticalOffset
                    val offsetVertical = if (verticalOffset != null) {
                        verticalOffset + PrefsHelper.instance.getDouble("print_vertical_offset")
                    } else {
                        null
                    }
                    // The renderer receives the vertical shift first and the horizontal shift
                    // second.
                    val shift = floatArrayOf(
                        (offsetVertical ?: 0.0).toFloat(),
                        (offsetHorizontal ?: 0.0).toFloat()
                    )
                    val rgb = arrayListOf(255, 0, 0, 0)

                    // The page JSON must hold integer width and height, or getInt throws
                    // JSONException. Both are used only to derive the display scale.
                    val jsonObject = JSONObject(json)
                    val width = jsonObject.getInt("width")
                    val height = jsonObject.getInt("height")
                    val displayScale = ScaleUtils.getDisplayScale(width.toFloat(), height.toFloat())
                    // Renders the page JSON into image bytes using the orientation, display scale,
                    // device multiple, margins, shift and fixed color array.
                    val byteJPEGData = NBCanvasImageApi.nPrintDrawMargin(
                        printOrientation,
                        json,
                        displayScale,
                        getMultiple(),
                        false,
                        floatArray,
                        shift,
                        rgb.toIntArray()
                    )
                    val data = byteJPEGData.data

                    // printQuantity must be present. A missing epc is sent as an empty string, so
                    // non-RFID pages commit with no tag data.
                    commitJob(
                        data,
                        byteJPEGData.width,
                        byteJPEGData.height,
                        imageProcessingInfo.printQuantity!!,
                        imageProcessingInfo.epc ?: ""
                    )
                }
            }

            is OnPrintProgress -> {
                LogUtils.d(
                    "printCallBack OnPrintProgress pageIndex: ${onBaseData.pageIndex}  printInfo!!.totalSize${printInfo!!.totalSize} "
                )
                // Counted for every progress event, so the reported quantity follows events rather
                // than distinct pages.
                printedCount++
                ribbonUsed += onBaseData.ribbonUsed.toDouble()

                // Converts the SDK's one-based page number to a zero-based index into idList.
                val pageIndex = onBaseData.pageIndex - 1
                ThreadUtils.runOnUiThread(context) {
                    updateProgressDialog(onBaseData, context)
                }
                currentPageIndex = pageIndex

                // Logs the page as printed (status 1), using the event's rfid, which must be
                // non-null, and the asset id at the same index.
                addUploadLog(
                    onBaseData.rfid!!, idList[pageIndex], printInfo!!, uploadLogs
                )

                // A null totalSize is treated as 0, so no task update happens then. Each page up
                // to the total updates the saved error-task record.
                if (onBaseData.pageIndex <= printInfo!!.totalSize ?: 0) {
                    PrintTaskFlow.updatePrintErrorTask(printInfo!!.taskId!!, idList[pageIndex])
                }
                // With totalSize 5, the event for page 5 ends the SDK job, posts onPrintFinished
                // and removes the saved task record.
                if (onBaseData.pageIndex == printInfo!!.totalSize ?: 0) {
                    endJob()
                    ThreadUtils.runOnUiThread(context) {
                        onPrintFinished(context)
                    }
                    PrintTaskFlow.removePrintErrorTask(printInfo!!.taskId!!)
                }
            }

            is OnRibbonRfidStatus -> {
                //碳带是否含有RFID芯片
                LogUtils.d("OnRibbonRfidStatus ${onBaseData.ribbonRfidStatus}")
                ribbonRfidStatus = onBaseData.ribbonRfidStatus
            }

            is OnPrintError -> {
                LogUtils.d("OnPrintError ${onBaseData.errorCode}.  ${onBaseData.printState}")
                // Returns an android.util.Pair of (kind, message). Kind 1 is handled as an error
                // and kind 2 as a pause. Other kinds only update the logs and the snapshot.
                val errorResult = PrintErrorMapper.instance.map(onBaseData.errorCode)
                // Adds a failed entry for the page after the last one printed. For example, with
                // currentPageIndex 2, three logs and five ids, idList[3] is logged with status 2
                // and the mapped message.
                if (uploadLogs.size > currentPageIndex && printInfo!!.totalSize!! >= currentPageIndex && idList.size > currentPageIndex + 1) {
                    addUploadLog("", idList[currentPageIndex + 1], printInfo!!, uploadLogs)
                    val log = uploadLogs.last()
                    log.failReason = errorResult.second
                    log.printStatus = 2
                }

                // Refreshed before the UI callbacks so they report consumption at the moment of
                // the error.
                rfidUploadInfo = buildRfidUploadInfo()
                when (errorResult.first) {
                    1 -> {
                        ThreadUtils.runOnUiThread(context) {
                            onPrintErrorDialog(errorResult, context)
                        }
                    }

                    2 -> {
                        ThreadUtils.runOnUiThread(context) {
                            onPrintPauseDialog(errorResult, context)
                        }
                    }
                }

            }

            is OnPrintPause -> {
                //暂停回调
                Log.d("asset ", "OnPrintPause")
                // Only a confirmed pause moves the dialog forward. An unpause report does nothing.
                if (onBaseData.isPaused) {
                    ThreadUtils.runOnUiThread(context) {
                        onPrintResumeDialog(context)
                    }
                }
            }

            is OnPrintResume -> {
                //继续打印回调
                Log.d("asset ", "OnPrintResume $onBaseData")
                // On a confirmed resume, every log entry, including a failure added by an error,
                // goes back to status 1 with no reason.
                if (onBaseData.isResumed == true) {
                    uploadLogs.forEach { log ->
                        log.failReason = ""
                        log.printStatus = 1
                    }
                }
            }

            is OnFirmwareUpgrade -> {
                //设备升级回调
                Log.d("asset ", "OnFirmwareUpgrade $onBaseData")
                ThreadUtils.runOnUiThread(context) {
                    onFirmwareUpgradeDialog(onBaseData, context)
                }
            }

            is OnCoverStatus -> {
                coverStatus = onBaseData.coverStatus
            }
        }
    }

    /**
     * Sends a payload with an empty printer value over NotifyChannel and raises a "disconnect"
     * event on EventHub.
     */
    private fun notifyDisconnected(context: Context) {
        val payload = mutableMapOf<String, String>().apply {
            put("printer", "")
        }

        NotifyChannel.send(payload)
        EventHub.instance().send("disconnect")
    }


    /**
     * The cast assumes the method is called only from the OnPrintProgress branch. The dialog shows
     * the one-based page number.
     */
    private fun updateProgressDialog(onBaseData: OnBaseData, context: Context) {
        // progressDialog is created only in startPrintJob and cleared when the job finishes, so
        // events outside a job leave it alone.
        if (progressDialog?.isShowing == true) {
            progressDialog!!.setProgress(
                (onBaseData as OnPrintProgress).pageIndex
            )
        }
    }

    /**
     * Sends the final logs and a fresh snapshot to the completion callback. It then drops the
     * dialog and replaces all three job callbacks with no-ops, so late events from this job do not
     * reach the caller.
     */
    private fun onPrintFinished(context: Context) {

        if (progressDialog?.isShowing == true) {
            progressDialog!!.dismiss()
        }

        /** 完结任务时候填写 已使用的耗材长度  **/
        rfidUploadInfo = buildRfidUploadInfo()

        LogUtils.i("log数据uploadRfidInfo : ${Gson().toJson(rfidUploadInfo)}")
        completedFuction.invoke(Pair(uploadLogs, rfidUploadInfo))
        progressDialog = null
        errorFunction = { _, _ -> }
        pauseFunction = {}
        completedFuction = {}


    }

    /**
     * Dismisses the dialog but keeps the reference, then passes the mapped message with the
     * current logs and snapshot to the error callback.
     */
    private fun onPrintErrorDialog(
        errorResult: android.util.Pair<Int, String>, context: Context
    ) {

        if (progressDialog?.isShowing == true) {
            progressDialog!!.dismiss()
        }
        errorFunction.invoke(errorResult.second, Pair(uploadLogs, rfidUploadInfo))

    }

    /**
     * Shows the dialog paused at the last printed page with the mapped message, then calls the
     * pause callback.
     */
    private fun onPrintPauseDialog(
        errorResult: android.util.Pair<Int, String>, context: Context
    ) {

        if (progressDialog?.isShowing == true) {
            progressDialog!!.setProgress(currentPageIndex, false)
            progressDialog!!.setPauseInfo(errorResult.second)
        }
        pauseFunction.invoke(Pair(uploadLogs, rfidUploadInfo))

    }

    /**
     * Moves the dialog to the page after the last one printed. The caller's resume callback is not
     * invoked here.
     */
    private fun onPrintResumeDialog(context: Context) {
        rfidUploadInfo = buildRfidUploadInfo()
        if (progressDialog?.isShowing == true) {
            progressDialog!!.setProgress(currentPageIndex + 1, false)
        }

    }

    /**
     * Error code 8 is reported as success and 0 as progress. Every other code goes to the error
     * callback.
     */
    private fun onFirmwareUpgradeDialog(onBaseData: OnBaseData, context: Context) {
        val firmwareUpgrade = onBaseData as OnFirmwareUpgrade
        when (firmwareUpgrade.errorCode) {
            8 -> {
                updateFirmwareUpgradeSuccess.invoke()
            }

            0 -> {
                updateFirmwareUpgradeProgress.invoke(firmwareUpgrade.progress)
            }

            else -> {
                updateFirmwareUpgradeError.invoke(firmwareUpgrade.errorCode)
            }
        }
    }

    /**
     * Reports the logs and a fresh snapshot before cancelling, so the caller sees consumption
     * measured before the job stops.
     */
    private fun cancelPrintFromDialog(function: ((Pair<MutableList<PrintUploadLogInfo>, PrintUploadRFIDInfo?>) -> Unit)) {
        rfidUploadInfo = buildRfidUploadInfo()

        function.invoke(Pair(uploadLogs, rfidUploadInfo))
        cancelPrint()

    }

    /**
     * Same order as cancel: report first, then ask the SDK to pause.
     */
    private fun pausePrintFromDialog(function: ((Pair<MutableList<PrintUploadLogInfo>, PrintUploadRFIDInfo?>) -> Unit)) {
        rfidUploadInfo = buildRfidUploadInfo()
        function.invoke(Pair(uploadLogs, rfidUploadInfo))
        pausePrint()

    }

    /**
     * Runs only the caller's resume. The SDK is resumed only if that callback calls resumePrint.
     */
    private fun resumePrintFromDialog(function: () -> Unit) {
        function.invoke()


    }


    /**
     * The callback is registered before the SDK is initialised. It captures the Application
     * context, which every later UI post uses.
     */
    fun init(context: Application) {
        api = JCAPI.getInstance()
        api?.registCallback { onBaseData ->
            onPrintCallback(context, onBaseData)
        }
        api?.init(context)
        initFontFiles(context)
    }

    /**
     * 初始化字体文件
     */
    fun initFontFiles(context: Context) {
        // Fonts live in a fixed folder under the app's private files directory.
        val fontPath =
            context.applicationContext.filesDir.absolutePath + "/font_manager/custom/"
        val fontFile = File(fontPath)
        val defaultFontFile = File(fontPath, "ZT001.ttf")

        // Copies the bundled font on a background dispatcher, then registers the font folder
        GlobalScope.launch(Dispatchers.IO) {
            if (!defaultFontFile.exists()) {
                FontAssets.copyAsset(
                    "ZT001.ttf",
                    defaultFontFile.path
                )
            }
            // Registration failures are printed and swallowed, so rendering then continues without
            // the custom font folder.
            try {
                NBCanvasImageApi.initFontPath(fontFile.path)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    fun isConnected(): Boolean {
        // Returns false before init.
        return api?.isConnection() ?: false
    }

    fun isSupportRFID(): Boolean {
        return api!!.isSupportRFID()
    }

    fun getRibbonRfidStatus(): Int {
        return ribbonRfidStatus
    }

    fun getCoverStatus(): Int {
        return coverStatus
    }

    fun getSoftwareVersion(): String {
        return api!!.softWareVersion.version
    }

    fun getHardwareVersion(): String {
        return api!!.hardWareVersion.version ?: ""
    }

    fun getMultiple(): Float {
        // Defaults to 1 when the SDK is not initialised. It is passed to the renderer for each
        // page.
        return api?.multiple ?: 1F
    }

    fun updateFirmware(
        version: String,
        fileData: ByteArray,
        md5: String,
        progress: (Int) -> Unit,
        success: () -> Unit,
        error: (Int) -> Unit
    ) {
        // The callbacks are stored before the request is sent so the first upgrade event can reach
        // them.
        updateFirmwareUpgradeProgress = progress
        updateFirmwareUpgradeSuccess = success
        updateFirmwareUpgradeError = error
        api?.setUpdateFirmwareRequest(version, fileData, md5)
    }

    /**
     * Resets counters and lists and copies the job's pages, reads the starting consumption, builds
     * the snapshot, shows the dialog, saves the task record and then starts the SDK job. totalSize
     * and taskId must be non-null. start runs after startJob is requested, not after printing.
     */
    fun startPrintJob(
        context: Activity,
        printInfo: PrintInfo,
        printConfig: PrintDefaultInfo,
        resume: () -> Unit,
        pause: (Pair<MutableList<PrintUploadLogInfo>, PrintUploadRFIDInfo?>) -> Unit,
        completed: (Pair<MutableList<PrintUploadLogInfo>, PrintUploadRFIDInfo?>) -> Unit,
        cancel: (Pair<MutableList<PrintUploadLogInfo>, PrintUploadRFIDInfo?>) -> Unit,
        error: (String, Pair<MutableList<PrintUploadLogInfo>, PrintUploadRFIDInfo?>) -> Unit,
        start: () -> Unit
    ) {
        printedCount = 0
        ribbonUsed = 0.0
        errorFunction = error
        pauseFunction = pause
        completedFuction = completed

        this.printInfo = printInfo

        uploadLogs.clear()
        printerInfoList.clear()
        printList.clear()
        idList.clear()
        currentPageIndex = 0
        initialRibbonMetres = 0
        initialLabelMetres = 0


        // A null list leaves the matching field empty, so buffer requests for those pages are
        // dropped.
        printInfo.printerInfoList?.let { printerInfoList.addAll(it) }
        printInfo.printList?.let { printList.addAll(it) }
        printInfo.idList?.let { idList.addAll(it) }

        // Throws if the SDK is not initialised or returns no parameter data.
        val rfidParams = getRfidParameters()

        // The first parameter of type 6 gives the ribbon's starting metres, and the first of type
        // 1 gives the label's.
        if (rfidParams.isNotEmpty()) {
            rfidParams.filter {
                it.type == 6
            }.toList().apply {
                if (isNotEmpty()) {
                    initialRibbonMetres = this[0].usedPaperMetres
                }
            }
            rfidParams.filter {
                it.type == 1
            }.toList().apply {
                if (isNotEmpty()) {
                    initialLabelMetres = this[0].usedPaperMetres
                }

            }
        }
        uploadLogs = mutableListOf()
        rfidUploadInfo = buildRfidUploadInfo()
        initProgressDialog(context, printInfo, cancel, pause, resume)

        PrintTaskFlow.savePrintErrorTask(printInfo.taskId!!)

        LogUtils.d("调用startJob")
        LogUtils.d("调用startJob printerInfoList :${printerInfoList.size}  list :${printList.size} ")
        // Asks for totalSize pages. The SDK then requests each page through OnPrintBuffer.
        api?.startJob(StartJobParameter(0, 0, 0, printInfo.totalSize!!))
        start.invoke()
    }

    /**
     * Needs an Activity to show the dialog. A null total is shown as 0. Each dialog button goes
     * through the matching FromDialog method.
     */
    private fun initProgressDialog(
        context: Activity,
        printInfo: PrintInfo,
        cancel: (Pair<MutableList<PrintUploadLogInfo>, PrintUploadRFIDInfo?>) -> Unit,
        pause: (Pair<MutableList<PrintUploadLogInfo>, PrintUploadRFIDInfo?>) -> Unit,
        resume: () -> Unit
    ) {
        progressDialog = PrintProgressDialog(
            context,
            printInfo.totalSize ?: 0,
            {
                cancelPrintFromDialog(cancel)
            },
            {
                pausePrintFromDialog(pause)
            },
            {
                resumePrintFromDialog(resume)
            }
        )

        progressDialog!!.show()
    }

    /**
     * Appends pages to the running job. The three lists are paired by index, so they must be the
     * same length and in the same order.
     */
    fun addPrintTasks(
        printList: List<String>, printerList: List<String>, idList: List<String>
    ) {
        LogUtils.d(
            "添加打印任务前  printerInfoList: ${printerInfoList.size}   list:${this.printList.size}   ids: ${this.idList.size} "
        )
        LogUtils.d(
            "添加打印任务  printList: ${printList.size}   printerList:${printerList.size}   idList: ${idList.size} "
        )
        this.printList.addAll(printList)
        this.printerInfoList.addAll(printerList)
        this.idList.addAll(idList)
        LogUtils.d(
            "添加打印任务后  printerInfoList: ${printerInfoList.size}   list:${this.printList.size}   ids: ${this.idList.size} "
        )
    }

    fun pausePrint() {
        api?.pausePrint()
    }

    fun resumePrint() {
        api?.resumePrint()
    }

    fun cancelPrint() {
        api?.cancelJob()
    }


    fun commitJob(
        printBitmap: ByteArray, width: Int, height: Int, printQuantity: Int, rfid: String
    ) {
        // The trailing 0 is a fixed value in every commit.
        api?.commitJob(
            CommitJobParameter(
                printBitmap, width, height, printQuantity, rfid, 0
            )
        )
    }


    /**
     * Every entry starts as a success (status 1) with source 2 and an empty consumer code. Error
     * handling changes the status afterwards.
     */
    private fun addUploadLog(
        labelTid: String,
        assetId: String,
        printInfo: PrintInfo,
        list: MutableList<PrintUploadLogInfo>
    ) {
        val uploadLog = PrintUploadLogInfo()

        uploadLog.assetId = assetId
        uploadLog.labelTid = labelTid
        uploadLog.printTaskId = printInfo.taskId
        uploadLog.consumerCode = ""
        uploadLog.printSource = 2
        uploadLog.printStatus = 1
        uploadLog.failReason = ""

        list.add(uploadLog)


    }

    private fun buildRfidUploadInfo(): PrintUploadRFIDInfo? {
        val printer = PrinterSdk.instance.printer()
        // Returns null when the printer is not ready or has no RFID support, so callers receive a
        // null snapshot.
        if (!printer.isReady() || !isSupportRFID()) return null

        val rfidParams = getRfidParameters()

        val ribbonParams = rfidParams.filter { it.type == 6 }
        val ribbonRfid = ribbonParams.firstOrNull()

        val labelParams = rfidParams.filter {
            it.type == 1
        }
        val labelRfid = labelParams.firstOrNull()


        return PrintUploadRFIDInfo().apply {
            appVersionName = "3.9.21"
            deviceId = DeviceIdProvider.instance.deviceId()
            model = Build.MODEL
            oS = "Android"
            referer = "CP005Mobile"
            systemVersion = Build.VERSION.RELEASE
            models = arrayListOf<ModelsItem>().apply {
                val printUuidList = mutableListOf<String>()
                val paperUuidList = mutableListOf<String>()
                val printUseQuantityList = mutableListOf<String>()
                // Collects each distinct uuid. Type 1 adds the printed count and the label's used
                // metres. Type 6 adds the ribbon quantity and used metres. Other types add only
                // their uuid.
                rfidParams.forEach {
                    if (!printUuidList.contains(it.uuid)) {
                        printUuidList.add(it.uuid)
                    }
                    when (it.type) {
                        1 -> {
                            //标签也就是纸
                            printUseQuantityList.add(printedCount.toString())
                            paperUuidList.add((labelRfid?.usedPaperMetres ?: 0).toString())
                        }

                        6 -> {
                            //碳带

                            printUseQuantityList.add((ribbonUsed / 10).toString())
                            paperUuidList.add(
                                ((ribbonRfid?.usedPaperMetres ?: 0).toFloat() / 10).toString()
                            )
                        }
                    }
                }

                val rfidSerialNumber: String
                val rfidPrintNumber: String
                val allTimes: String
                val successTimes: String
                val printQuantity: String
                // With more than one uuid, the values are joined with "|": uuids A and B give
                // "A|B" and fixed counts "1|1". A single uuid with a ribbon uses the first
                // entries. Otherwise every field is empty.
                if (printUuidList.size > 1) {
                    rfidSerialNumber = TextUtils.join("|", printUuidList).toString()
                    rfidPrintNumber = TextUtils.join("|", paperUuidList).toString()
                    printQuantity = TextUtils.join("|", printUseQuantityList).toString()
                    allTimes = "1|1"

                    successTimes = allTimes
                } else if (ribbonRfid != null) {
                    rfidSerialNumber = ribbonRfid.uuid
                    printQuantity = printUseQuantityList.first()
                    rfidPrintNumber = paperUuidList.first()

                    allTimes = "1"

                    successTimes = allTimes
                } else {
                    rfidSerialNumber = ""
                    printQuantity = ""
                    allTimes = ""

                    successTimes = ""
                    rfidPrintNumber = ""
                }

                add(
                    ModelsItem().apply {
                        applicationVersion = "3.9.21"
                        this.rfidPrintNumber = rfidPrintNumber
                        this.rfidSerialNumber = rfidSerialNumber
                        this.allTimes = allTimes
                        firmwareVersion = getSoftwareVersion()
                        hardwareVersion = getHardwareVersion()
                        // The address is null when no device is connected.
                        macNo = PrinterSdk.instance.printer().connection().device()?.address
                        machineId = PrinterSdk.instance.printer().machineId()
                        number = printQuantity
                        oneCode = ribbonRfid?.barCode
                        phoneBrand = Build.MODEL
                        printStyle = "1"
                        recordType = "1"
                        systemType = "2"
                        this.successTimes = successTimes
                        systemVersion = Build.VERSION.RELEASE
                    }
                )
            }
        }
    }

    /**
     * Builds per-page printer info JSON in the shape the OnPrintBuffer branch reads. It uses the
     * label size and rotation, quantity 1, zero offsets and four zero margins. The epc is kept
     * only when the label applies RFID, so other pages commit with an empty epc.
     */
    fun buildPrinterInfoJson(
        epc: String?, labels: Labels?, printConfig: PrintDefaultInfo
    ): String {
        return PrinterInfo().let {
            val preProcessingInfo = PrinterImageProcessingInfo()

            preProcessingInfo.width = labels?.width?.toDouble() ?: 0.0
            preProcessingInfo.height = labels?.height?.toDouble() ?: 0.0
            preProcessingInfo.printQuantity = 1
            preProcessingInfo.orientation = labels?.rotate?.toInt() ?: 0
            preProcessingInfo.horizontalOffset = 0.0
            preProcessingInfo.verticalOffset = 0.0
            preProcessingInfo.margin = ArrayList<Int>().apply {
                repeat(4) {
                    add(0)
                }
            }

            if (labels?.applyRfid == true) {
                preProcessingInfo.epc = epc
            }

            it.printerImageProcessingInfo = preProcessingInfo

            Gson().toJson(it).toString()
        }
    }

    fun endJob(): Boolean {
        // Returns false when the SDK is not initialised or endJob throws.
        return try {
            api?.endJob() ?: false
        } catch (e: Exception) {
            false
        }
    }

    fun getRfidParameters(): MutableList<RfidParameterResult.RfidParameter> {

        val printerRfidParameters = api?.printerRfidParameters
        // Throws NullPointerException when the SDK is not initialised or returns no data.
        return printerRfidParameters?.data!!
    }

    fun getFirstRfidParameter(): RfidParameterResult.RfidParameter? {
        val rfidParams = getRfidParameters()
        // Returns null when the printer reports no RFID parameters.
        return if (rfidParams.isNotEmpty()) {
            rfidParams.first()
        } else {
            null
        }
    }


}
