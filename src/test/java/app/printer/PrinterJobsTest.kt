/*
 * Tests label printing end to end through PrinterSdk and PrintManager. connect registers a printer
 * by host command, connects it over Bluetooth and waits for the callback. startJob starts a
 * two-page job whose callbacks fill a Job record; each test then waits on that record or on the
 * printer's page list. After each test the printer connection is closed and leftover dialogs are
 * dismissed, so the next connect starts fresh.
 */
package app.printer

import android.bluetooth.BluetoothAdapter
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import analytics.DeviceModels
import com.ixlebex.fixed_assets.AppTest
import com.ixlebex.fixed_assets.activity.model.PrintDefaultInfo
import com.ixlebex.fixed_assets.activity.model.PrintInfo
import com.ixlebex.fixed_assets.printer.LabelPrinter
import com.ixlebex.fixed_assets.printer.Printers
import com.melbebex.www.jcprintersdk.JCAPI
import com.syrovia.lpapi.LPAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import sdk.PrinterSdk
import java.security.MessageDigest

/** Label printing through PrinterSdk and PrintManager, on the stand-in printer. */
class PrinterJobsTest : AppTest() {

    /**
     * The default name starts with B32, the model that normalizeModel is expected to report.
     */
    private fun connect(name: String = "B32-TEST01", mac: String = "AA:BB:CC:00:11:22"): LabelPrinter {
        run("printer add $name $mac", expect = "printer")
        val printer = Printers.at(mac)
        // result stays null until connectBluetooth's callback runs; waitUntil blocks on that, then
        // the connection must have succeeded.
        var result: Boolean? = null
        PrinterSdk.getInstance().connectBluetooth(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
            object : PrinterSdk.ConnectCallback {
                override fun onConnectResult(success: Boolean) { result = success }
            })
        waitUntil { result != null }
        assertEquals(true, result)
        return printer
    }

    /**
     * The page is 48 by 30; at getMultiple() 8 it reaches the printer as 384x240. An empty epc
     * shows as "-" in the printer's page list.
     */
    private fun page(epc: String) = "{\"printerImageProcessingInfo\":{\"orientation\":0,\"margin\":[0,0,0,0]," +
            "\"printQuantity\":1,\"verticalOffset\":0,\"horizontalOffset\":0,\"width\":48,\"height\":30,\"epc\":\"$epc\"}}"

    /**
     * Each field is set by one of startJob's callbacks, so tests can wait on whichever outcome
     * they expect.
     */
    private class Job {
        var completed = false
        var labelTids = listOf<String?>()
        var cancelled = false
        var error: String? = null
        var errorLogs = listOf<Pair<String?, Int?>>()
        var paused = false
    }

    private fun startJob(taskId: String): Job {
        val job = Job()
        // idList A1 and A2 line up with the two pages: the first page carries an EPC and the
        // second an empty one.
        val info = PrintInfo(taskId = taskId, totalSize = 2, idList = listOf("A1", "A2"),
            printerInfoList = listOf(page("e2801160600002087c3a1b2c"), page("")),
            printList = listOf("{\"width\":48,\"height\":30}", "{\"width\":48,\"height\":30}"))
        // Besides the two empty lambdas, the callbacks record, in order: pause, completion (the
        // labelTid of each log), cancellation, and an error with the assetId and printStatus of
        // each log.
        PrintManager.startPrintJob(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get(), info, PrintDefaultInfo(), {}, { job.paused = true },
            { job.labelTids = it.first.map { log -> log.labelTid }; job.completed = true }, { job.cancelled = true }, { msg, logs -> job.errorLogs = logs.first.map { it.assetId to it.printStatus }; job.error = msg }, {})
        return job
    }

    @After
    fun closePrinter() {
        // Closing the printer ensures no connection or job carries over into the next test.
        JCAPI.getInstance().close()
        // a job cancelled without the dialog leaves the progress dialog up
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        // Lets the host process any commands the test left queued.
        host.pump()
    }

    @Test
    fun connectReadsModelAndVersions() {
        connect()
        assertTrue(PrintManager.isConnected())
        assertTrue(PrintManager.isSupportRFID())
        assertEquals("3.0.3", PrintManager.getSoftwareVersion())
        assertEquals("1.03", PrintManager.getHardwareVersion())
        assertEquals(8f, PrintManager.getMultiple())
        assertEquals("B32", DeviceModels.normalizeModel())
    }

    @Test
    fun twoPagesReachThePrinterAsTwoPages() {
        val printer = connect()
        val job = startJob("T1")
        waitUntil { job.completed }
        assertTrue(job.completed)
        assertEquals(listOf("384x240 copies 1 epc e2801160600002087c3a1b2c", "384x240 copies 1 epc -"),
            printer.pages().map { it.toString() })
        assertEquals("  2: 384x240 copies 1 epc -", run("printer pages", expect = "  2:"))
        // the EPC comes back in the printer's progress reply for the page it printed
        assertEquals(listOf("e2801160600002087c3a1b2c", ""), job.labelTids)
        // The let yields "" unless T1 appears, so this asserts that the completed task was not
        // kept among the error tasks.
        assertEquals("", PrintTaskFlow.getPrintErrorTasksJson().let { if (it.contains("T1")) it else "" })
    }

    @Test
    fun pauseResumeAndCancel() {
        val printer = connect()
        val job = startJob("T2")
        PrintManager.pausePrint()
        // The job must actually stop before the pages are counted.
        waitUntil { printer.isPaused }
        // Three print intervals while paused must still leave fewer than 2 pages printed.
        Thread.sleep(3 * LabelPrinter.PRINT_MS)
        assertTrue(printer.pages().sumOf { it.printed } < 2)
        PrintManager.resumePrint()
        waitUntil { job.completed }
        assertEquals(2, printer.pages().sumOf { it.printed })

        // This second job ends by cancellation; jobsEnded counts both jobs.
        val cancelled = startJob("T4")
        PrintManager.cancelPrint()
        waitUntil { printer.jobsEnded == 2 }
        Thread.sleep(3 * LabelPrinter.PRINT_MS)
        // Two pages came from the first job, so fewer than 4 in total means the cancelled job did
        // not print all of its pages.
        assertTrue(!cancelled.completed && printer.pages().sumOf { it.printed } < 4)
    }

    @Test
    fun printerFaultReachesTheErrorCallbackAndKeepsTheTask() {
        val printer = connect()
        // With the fault set before the job starts, the first page fails. The error message is
        // fixed, and the task stays in the error list under lastTaskId.
        printer.fault = 0x10
        val job = startJob("T3")
        waitUntil { job.error != null }
        assertEquals("纸张不兼容", job.error)
        assertTrue(PrintTaskFlow.getPrintErrorTasksJson().contains("\"lastTaskId\":\"T3\""))
    }

    @Test
    fun faultOnTheSecondPageLogsThatPageAsFailed() {
        val printer = connect()
        val job = startJob("T5")
        // The fault is raised only after one page has printed, so the logs show A1 with status 1
        // and A2 with status 2.
        waitUntil { printer.pages().sumOf { it.printed } == 1 }
        printer.fault = 0x10
        waitUntil { job.error != null }
        assertEquals(listOf("A1" to 1, "A2" to 2), job.errorLogs)
    }

    @Test
    fun firmwareUpgradeReportsProgress() {
        val printer = connect()
        // 1000 bytes valued 0, 1, … (wrapping as bytes). The MD5 is sent as lowercase hex.
        val firmware = ByteArray(1000) { it.toByte() }
        val md5 = MessageDigest.getInstance("MD5").digest(firmware).joinToString("") { "%02x".format(it) }
        val progress = mutableListOf<Int>()
        var success = false
        // Failures are stored as negated codes in the same list, so any failure would break the
        // expected sequence.
        PrintManager.updateFirmware("3.1", firmware, md5, { progress.add(it) }, { success = true }, { progress.add(-it) })
        waitUntil { success }
        assertTrue(success)
        // Five steps of 20 each; the version given as "3.1" is then reported by the printer as
        // "3.10.0".
        assertEquals(listOf(20, 40, 60, 80, 100), progress)
        assertEquals("3.10.0", printer.softwareVersion)
    }

    @Test
    fun deTongPrinterPrintsThroughItsOwnSdk() {
        // A name starting with B50 sends the job through the other SDK. That SDK records pages in
        // PRINTED in millimetres, not pixels.
        connect("B50-12345678", "AA:BB:CC:00:11:44")
        LPAPI.PRINTED.clear()
        val job = startJob("T5")
        waitUntil { job.completed }
        assertEquals(listOf("48x30", "48x30"), LPAPI.PRINTED.map { "${it.widthMm}x${it.heightMm}" })
    }

    @Test
    fun coverAndDisconnectReachTheApp() {
        val printer = connect()
        host.exec("listen com.ixlebex.fixed_asset/notify")
        // Once the host listens, the cover status reads 1 before anything is changed.
        waitUntil { PrintManager.getCoverStatus() == 1 }
        printer.cover = 1
        // Setting the printer's cover to 1 makes getCoverStatus report 0.
        waitUntil { PrintManager.getCoverStatus() == 0 }
        assertEquals(0, PrintManager.getCoverStatus())
        printer.gone = true
        // Dropping the printer sends a notify event with an empty printer name.
        waitUntil { host.last("event") != null }
        assertEquals("event com.ixlebex.fixed_asset/notify {\"printer\":\"\"}", host.last("event"))
    }
}
