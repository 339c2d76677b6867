/*
 * Drives the print, device and firmware flows end to end through the host's text commands. It acts
 * for the user by clicks and for Dart by answering each call the app sends toward it. pickPrinter
 * puts a printer in range and connects it. dart() then answers the app's Dart calls strictly in
 * the order they were sent, counting them in the shared field answered, so the dart(...) steps in
 * a test must follow the order in which the app makes those calls. Printer state is read through
 * Printers.at(mac), and a local HTTP server feeds the firmware tests.
 */
package com.ixlebex.fixed_assets

import com.ixlebex.fixed_assets.printer.Printers
import com.melbebex.www.jcprintersdk.JCAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import analytics.DeviceModels
import android.bluetooth.BluetoothAdapter
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import org.robolectric.shadows.ShadowToast
import com.ixlebex.fixed_assets.activity.PrintActivity
import com.ixlebex.fixed_assets.activity.UpdateFirmwareActivity

/** Printing as the user does it, on the label-printer stand-in. */
class PrintJobsTest : AppTest() {

    /**
     * Channel that every native_* call in these tests goes through.
     */
    private val plugin = "com.ixlebex.fixed_asset/plugin"
    /**
     * Address of the printer that pickPrinter adds. Printers.at uses the same value to look that
     * printer up after a job or an upgrade.
     */
    private val mac = "AA:BB:CC:00:11:22"

    /**
     * Runs after every test, including the ones that never connect.
     * modelNamesReduceToTheirBaseModel also closes once per model inside its loop.
     */
    @After
    fun closePrinter() = JCAPI.getInstance().close()

    /** On the printer screen: allow Bluetooth, the printer comes in range, the user taps it. */
    private fun pickPrinter(name: String = "B32-TEST01") {
        // The steps run in this order: confirm the dialog, grant both Bluetooth permissions, add
        // the printer, give the scan 50 ms to see it, then tap the first row. The line run returns
        // is not used.
        run("click button1", "grant android.permission.BLUETOOTH_CONNECT", "grant android.permission.BLUETOOTH_SCAN",
            "printer add $name $mac", "wait 50", "item recyclerView 0", expect = "granted")
        // Without this wait the caller could read host.last("reply") before the handshake has
        // produced its reply.
        waitUntil { host.last("reply")?.contains("deviceName") == true } // the handshake runs on its own thread
    }

    /**
     * How many Dart calls this test has answered so far, which is also the index of the next one
     * to answer. JUnit makes a new instance for each test, so it starts at 0 every time.
     */
    private var answered = 0

    /** Answers the app's oldest unanswered call toward Dart, which must contain [expect]. */
    private fun dart(expect: String, answer: String) {
        // Waits for at least answered + 1 Dart lines. For example, with 2 calls already answered
        // it waits for a third.
        waitUntil { host.lines().count { it.startsWith("dart ") } > answered }
        // The counter moves on even if the assertion below fails.
        val call = host.lines().filter { it.startsWith("dart ") }.getOrNull(answered++)
        // The failure message is the whole host log, so a mismatch shows every call that came
        // before it.
        assertTrue(host.lines().joinToString("\n"), call != null && call.contains(expect))
        // The answer is sent exactly as given, so callers include the leading "answer "
        // themselves.
        host.exec(answer)
    }

    @Test
    fun bluetoothFindsTapsAndConnectsThePrinter() {
        host.exec("call $plugin native_bluetooth {}")
        pickPrinter()
        // The app's reply to native_bluetooth carries resultCode -1 and the tapped printer's name.
        assertEquals("reply {\"resultCode\":-1,\"deviceName\":\"B32-TEST01\"}", host.last("reply"))
    }

    /** The user connected the printer earlier, in the printer screen. */
    private fun connected() {
        host.exec("call $plugin native_bluetooth {}")
        pickPrinter()
    }

    /** PrintActivity for three assets, its template loaded (density 3 of at most 4). */
    private fun openPrint() {
        connected()
        host.exec("call $plugin native_print {\"ids\":[\"A1\",\"A2\",\"A3\"]}")
        // The permission query comes before the template request, so its answer has to be given
        // first.
        dart("print-template-asset", "answer {\"is_have_permission\":false}")
        // The template's defaultConcentration 3 and maxConcentration 4 set the density that
        // batchPrint starts from and the highest it can reach.
        dart("getPrintTpl", "answer {\"code\":200,\"data\":{\"id\":\"t1\",\"defaultMaterialId\":\"1\",\"defaultConcentration\":3,\"maxConcentration\":4}}")
    }

    /** The server's answer to task add/continue: a 48x30 mm label whose one text shows the asset name. */
    private fun task(size: String) = "{\"code\":200,\"data\":{\"taskId\":\"T1\",$size,\"label\":{\"width\":\"48\",\"height\":\"30\"}," +
        "\"templateJson\":{\"width\":48,\"height\":30,\"usedFonts\":{},\"elements\":[{\"type\":\"text\"}]}," +
        "\"attrData\":[{\"attrCode\":\"name\",\"attrName\":\"名称\",\"isShow\":true}]}}"

    /**
     * Builds a page answer with one entry per id. For example, pageData("A2","A3") lists A2 and
     * A3, with names built by prefixing each id.
     */
    private fun pageData(vararg ids: String) = "{\"code\":200,\"data\":{\"taskId\":\"T1\",\"printDataList\":[" +
        ids.joinToString(",") { "{\"id\":\"$it\",\"name\":\"资产$it\"}" } + "]}}"

    /** The B32's consumables check before a job: encrypted by Dart, then checked by the server. */
    private fun antiFake() {
        // The encrypted content is fixed text; these steps only need the call to be answered.
        dart("native_rsa_encode", "answer {\"RSA_CONTENT\":\"x\"}")
        // Both anti-fake flags are false in this answer.
        dart("/common/antiFake/check/v2", "answer {\"code\":200,\"data\":{\"enableAnti\":false,\"enableTagAnti\":false}}")
    }

    @Test
    fun batchPrintSendsThePagesWithPauseResumeAndCancel() {
        openPrint()
        // Two taps up from the template's 3 would make 5, but the screen shows 4, the template's
        // maximum, so the second tap is held there.
        host.exec("click addDensityBtn")
        host.exec("click addDensityBtn")
        assertEquals("  densityText AppCompatTextView \"4\"", run("screen", expect = "  densityText"))
        host.exec("click printButton")
        // Numbers arrive in the call as doubles, which is why 4.0 is matched rather than 4.
        dart("\"printConcentration\":4.0", "answer " + task("\"taskSize\":3"))
        // Pages 1 to 3 are asked for, matching the taskSize of 3 given just above.
        dart("\"startIndex\":1.0,\"endIndex\":3.0", "answer " + pageData("A1", "A2", "A3"))
        antiFake()
        // Looked up only after the job has begun, once the connection exists.
        val printer = Printers.at(mac)
        // The first tap pauses: the app tells the server, and only after that answer does the
        // printer report isPaused.
        host.exec("click tvPause")
        dart("/common/print/task/pause", "answer {\"code\":200,\"data\":null}")
        waitUntil { printer.isPaused }
        assertEquals("  tvTitle AppCompatTextView \"打印暂停\"", run("screen", expect = "  tvTitle"))
        host.exec("wait 2000")
        // The second tap on the same button resumes, this time through changeTaskStatus, and the
        // three pages then reach the printer.
        host.exec("click tvPause")
        dart("changeTaskStatus", "answer {\"code\":200,\"data\":true}")
        waitUntil { printer.pages().size == 3 }
        assertEquals("B32-TEST01 3 pages", run("printer pages", expect = "B32-TEST01"))
        host.exec("click tvCancel")
        // Cancelling ends the printer's job exactly once.
        assertEquals(1, printer.jobsEnded)
        dart("refresh_print_task", "answer null")
        // After the refresh call is answered, the tips dialog stays on top of PrintActivity until
        // it is confirmed.
        assertEquals("screen PrintActivity dialog PrintTipsDialog", run("screen", expect = "screen"))
        host.exec("click tvDefine")
        assertEquals(MainActivity::class.java, host.topActivity().javaClass)
    }

    @Test
    fun emptyOrFailedTaskAnswerTakesTheErrorPath() {
        openPrint()
        host.exec("click printButton")
        dart("/common/print/task/add", "answer {\"code\":200,\"data\":null}")
        // An answer with code 200 but null data still fails, and the app shows its own fixed text.
        assertEquals("新建打印任务失败", ShadowToast.getTextOfLatestToast())
        host.exec("wait 600")
        host.exec("click printButton")
        // A non-200 answer shows the server's message instead of the fixed text.
        dart("/common/print/task/add", "answer {\"code\":500,\"message\":\"任务创建失败\"}")
        assertEquals("任务创建失败", ShadowToast.getTextOfLatestToast())
        // Neither failure closes the print screen.
        assertTrue(host.topActivity() is PrintActivity)
    }

    @Test
    fun taskIsContinuedThroughTheTipsDialogChoices() {
        connected()
        // The same opening call is sent three times, once for each button in the tips dialog.
        val open = "call $plugin native_print_one_pixel {\"task\":{\"id\":\"T1\",\"taskStatus\":3,\"printType\":1}}"
        // isMatch false makes the tips dialog appear, showing the server's message.
        val changed = "answer {\"code\":200,\"data\":{\"isMatch\":false,\"message\":\"模板已变更\",\"taskInfo\":{\"id\":\"T1\",\"tagId\":\"t1\",\"printConcentration\":3}}}"
        host.exec(open)
        // This first check is matched by its taskId; the later ones are matched by their URL.
        dart("\"taskId\":\"T1\"", changed)
        host.exec("click tvCancelTask")
        assertEquals(MainActivity::class.java, host.topActivity().javaClass)
        host.exec(open)
        dart("/common/print/task/continue/check", changed)
        host.exec("click tvPrintTask")
        // With taskSize 3 and notPrintId 2, the next request covers pages 2 to 3, so only two
        // pages are printed.
        dart("/common/print/task/continue\"", "answer " + task("\"taskSize\":3,\"notPrintId\":2"))
        dart("\"startIndex\":2.0,\"endIndex\":3.0", "answer " + pageData("A2", "A3"))
        antiFake()
        // A second encryption call follows the anti-fake check, answered with different content.
        dart("native_rsa_encode", "answer {\"RSA_CONTENT\":\"y\"}")
        dart("\"assetId\":\"A3\"", "answer {\"code\":200,\"data\":null}")
        dart("/common/print/log", "answer {\"code\":200,\"data\":null}")
        dart("uploadPrintInfo", "answer {\"code\":200,\"data\":null}")
        dart("refresh_print_task", "answer null")
        // The continued task ends with printTask OK in the reply to the opening call.
        assertEquals("reply {\"printTask\":\"OK\"}", host.last("reply"))
        assertEquals("B32-TEST01 2 pages", run("printer pages", expect = "B32-TEST01"))
        host.exec(open)
        dart("/common/print/task/continue/check", changed)
        host.exec("click tvEditTask")
        dart("print-template-asset", "answer {\"is_have_permission\":false}")
        dart("getPrintTpl", "answer {\"code\":200,\"data\":{\"id\":\"t1\"}}")
        // Edit reopens the template flow, and the settings screen shows its note text.
        assertEquals("  noteText AppCompatTextView \"更改打印设置\"", run("screen", expect = "  noteText"))
    }

    @Test
    fun myDevicesListConnectsAndChecksFirmware() {
        // The printer is added before the list opens, so discovery can find it.
        host.exec("printer add B32-TEST01 $mac")
        host.exec("call $plugin native_mine_device {}")
        run("click button1", "grant android.permission.BLUETOOTH_CONNECT", "grant android.permission.BLUETOOTH_SCAN", "click btnDiscovery", expect = "granted")
        assertEquals("  deviceState AppCompatTextView \"已配对\"", run("screen", expect = "  deviceState"))
        // Two taps are needed, with a 600 ms wait between them.
        run("item mineList 0", "wait 600", "item mineList 0", expect = "granted") // the first tap stops the search
        // The firmware details name version 3.1, which lets the list offer updateText.
        dart("machineCascadeDetail", "answer {\"code\":200,\"data\":{\"url\":\"http://127.0.0.1:1/print.bin\",\"version\":\"3.1\"}}")
        host.exec("screen")
        assertEquals("  deviceState AppCompatTextView \"已连接\"", host.last("  deviceState"))
        // the search has ended, so its button is back for the next one
        assertTrue(host.lines().takeLastWhile { !it.startsWith("screen ") }.any { it.startsWith("  btnDiscovery") })
        host.exec("click updateText")
        assertTrue(host.topActivity() is UpdateFirmwareActivity)
    }

    /**
     * 3000 bytes cycling through 0 to 250, so the content and its digest are the same on every
     * run.
     */
    private val firmware = ByteArray(3000) { (it % 251).toByte() }
    /**
     * Lowercase hex, 32 characters long; firmwareIsDownloadedCheckedAndUpgraded passes it in
     * uppercase.
     */
    private val md5 = MessageDigest.getInstance("MD5").digest(firmware).joinToString("") { "%02x".format(it) }

    /** Serves the firmware file on this machine and opens the update screen with [md5Given] (null: none). */
    private fun openUpdate(md5Given: String?): HttpServer {
        // Port 0 lets the system pick a free port, which is read back from server.address when the
        // URL is built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The declared length equals the byte count, so the download ends exactly after the
        // firmware.
        server.createContext("/print.bin") { it.sendResponseHeaders(200, firmware.size.toLong()); it.responseBody.use { out -> out.write(firmware) } }
        server.start()
        connected()
        // The md5 member is added only when one is given. Because version always follows it, the
        // JSON stays valid either way.
        host.exec("call $plugin native_update_firmware {\"info\":{\"url\":\"http://127.0.0.1:${server.address.port}/print.bin\"," +
            (if (md5Given != null) "\"md5\":\"$md5Given\"," else "") + "\"version\":\"3.1\",\"printName\":\"B32\"}}")
        host.exec("click updateButton")
        // Returned so the test can stop the server once the update is over.
        return server
    }

    @Test
    fun firmwareIsDownloadedCheckedAndUpgraded() {
        // The uppercase digest is still accepted, so the check does not depend on case.
        val server = openUpdate(md5.uppercase())
        // Dumps the screen on each poll until confirmText appears, which marks the end of the
        // upgrade.
        waitUntil { host.exec("screen"); host.last("  confirmText") != null }
        server.stop(0)
        assertEquals("3.10.0", Printers.at(mac).softwareVersion)
        // More than three distinct progress texts show that progress was reported along the way,
        // not only at the end.
        assertTrue(host.lines().filter { it.startsWith("  tvProgressText") }.distinct().size > 3)
        host.exec("click confirmText")
        assertEquals(MainActivity::class.java, host.topActivity().javaClass)
    }

    @Test
    fun firmwareWithoutMd5IsUpgradedToo() {
        val server = openUpdate(null)
        waitUntil { host.exec("screen"); host.last("  confirmText") != null }
        server.stop(0)
        assertEquals("3.10.0", Printers.at(mac).softwareVersion)
    }

    @Test
    fun firmwareWithAnotherMd5IsNotSentToThePrinter() {
        val server = openUpdate("0123456789abcdef0123456789abcdef")
        waitUntil { ShadowToast.getTextOfLatestToast() == "固件校验失败，请重试" }
        server.stop(0)
        assertEquals("固件校验失败，请重试", ShadowToast.getTextOfLatestToast())
        // The printer keeps version 3.0.3, so nothing was sent to it.
        assertEquals("3.0.3", Printers.at(mac).softwareVersion)
        // The update button can be pressed again after the failed check.
        assertTrue(host.find("updateButton").isEnabled)
    }

    @Test
    fun modelNamesReduceToTheirBaseModel() {
        // Each name is paired with the model it should reduce to. For example, M2-0002 becomes
        // M2_H, not M2.
        for ((name, model) in listOf("B32R-0001" to "B32R", "M2-0002" to "M2_H", "T6-0003" to "T6", "B50W-0004" to "B50W")) {
            // The name's last character makes each address unique. For example, B32R-0001 gets
            // ...:22:01.
            val address = "AA:BB:CC:00:22:0${name.last()}"
            host.exec("printer add $name $address")
            var connected: Boolean? = null
            // Connects through the SDK directly, without any screen, and the callback records the
            // outcome.
            sdk.PrinterSdk.instance.connectBluetooth(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                object : sdk.PrinterSdk.ConnectCallback { override fun onConnectResult(success: Boolean) { connected = success } })
            waitUntil { connected != null }
            assertEquals(model, DeviceModels.normalizeModel())
            // Closed before the next model, so each normalizeModel call sees only the printer just
            // connected.
            JCAPI.getInstance().close()
        }
    }
}
