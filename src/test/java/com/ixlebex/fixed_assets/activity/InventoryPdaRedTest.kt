/*
 * Runs the scanning inventory screen. A code arrives through a scanner broadcast, and Dart's
 * confirm answer picks a state, which decides what the screen shows next. States 2 and 3 show the
 * asset; states 4 and 5 offer reporting, which stays disabled until a report comes back. The
 * detail and report screens open as Flutter routes, and their plugin calls change this screen
 * after going back. shown() reads view text from the latest screen dump.
 */
package com.ixlebex.fixed_assets.activity

import android.net.Uri
import com.ixlebex.fixed_assets.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class InventoryPdaRedTest : AppTest() {
    /**
     * 3 checked plus 7 unchecked makes 10 assets in the task.
     */
    private val task = "{\"id\":\"T1\",\"checkedCount\":3,\"uncheckedCount\":7,\"surplusCount\":0}"

    /** Opens the screen; the user confirms the camera notice and allows the camera. */
    private fun open() = run("call com.ixlebex.fixed_asset/plugin native_inventory_pda_red {\"inv\":$task}",
        "click button1", "grant android.permission.CAMERA", expect = "granted")

    /** A code from the scanner's broadcast, then Dart's answer to the confirm call. */
    private fun scan(code: String, answer: String): String {
        // The broadcast value becomes a native_inventory_scan_code_confirm call to Dart, which is
        // returned.
        val confirm = run("broadcast com.android.server.melbebex {\"value\":\"$code\"}", expect = "dart")
        // After answering, the screen is dumped, so shown() reads the result.
        run("answer $answer", "screen", expect = "screen")
        return confirm
    }

    /**
     * Takes the latest dump line for this view, from "View " on. For example, the line for
     * status_text with AppCompatTextView gives the quoted text with its state.
     */
    private fun shown(id: String) = host.last("  $id ")!!.substringAfter("View ")

    @Test
    fun scannedAssetOpensItsDetailWhoseEditsAndRemarkReachTheScreen() {
        open()
        val confirm = scan("A002", "{\"state\":2,\"asset\":{\"id\":\"A002\",\"assetName\":\"Chair\",\"status\":\"0\"},\"task\":{\"checkedCount\":4,\"uncheckedCount\":6}}")
        assertTrue(confirm, confirm.contains("native_inventory_scan_code_confirm {\"code\":\"A002\""))
        // The answer's 4 checked and 6 unchecked give progress 4/10.
        assertEquals("\"总进度 4/10\"", shown("status_text"))
        val route = Uri.decode(run("click included_controls", "screen", expect = "screen flutter"))
        // The asset is passed as JSON in the route's query, which is why the route is URL-decoded
        // first.
        assertTrue(route, route.startsWith("screen flutter @detail route assetDetail?asset={") && route.contains("\"id\":\"A002\"") && route.endsWith("&state=1"))
        // Both calls go to the @detail engine. The edited name and the remark show up here after
        // going back.
        run("call @detail com.ixlebex.fixed_asset/plugin native_edit_asset {\"asset\":{\"id\":\"A002\",\"assetName\":\"Chair 2\"}}",
            "call @detail com.ixlebex.fixed_asset/plugin native_ios_save_remark {\"remarks\":\"moved\"}", "back", "screen", expect = "screen")
        assertTrue(shown("tvOutAssetName").endsWith("\"Chair 2\""))
        val reply = run("click info_text", expect = "reply")
        // info_text replies with actionType 1 and the remark saved on the detail screen.
        assertTrue(reply, reply.contains("\"actionType\":1") && reply.contains("\"remark\":\"moved\""))
    }

    @Test
    fun unregisteredAssetIsReportedFromTheSurplusPage() {
        open()
        scan("A001", "{\"state\":4,\"task\":$task}")
        // State 4 has no asset yet, so reporting stays disabled.
        assertTrue(shown("sure_text").endsWith("\"上报资产\" disabled"))
        val route = Uri.decode(run("click included_controls", "screen", expect = "screen flutter"))
        // The surplus route carries the scanned code, and its end is matched exactly as the screen
        // builds it.
        assertTrue(route, route.startsWith("screen flutter @upload route surplus?scanCode=A001&asset={") && route.endsWith("&&state=4"))
        run("call @upload com.ixlebex.fixed_asset/plugin native_report_asset {\"asset\":{\"id\":\"A001\",\"assetName\":\"Desk\"}}",
            "back", "screen", expect = "screen")
        // Once an asset is reported, the button is enabled.
        assertTrue(host.lines().joinToString("\n"), shown("sure_text").endsWith("\"上报资产\""))
        val add = run("click sure_text", expect = "dart")
        // Adding sends the reported asset name and state 4 to Dart.
        assertTrue(add, add.contains("native_inventory_surplus_add_asset") && add.contains("\"assetName\":\"Desk\"") && add.contains("\"state\":4"))
        run("answer {\"isSuccess\":true,\"task\":{\"checkedCount\":3,\"uncheckedCount\":7,\"surplusCount\":1}}", "screen", expect = "screen")
        // surplusCount 1 updates the counter, and the screen goes back to its scan prompt.
        assertEquals(listOf("\"盘盈：1\"", "\"扫描二维码\""), listOf(shown("counter_text"), shown("date_text")))
    }

    @Test
    fun aSinglePhotoUrlIsShownInPhotoMode() {
        run("call com.ixlebex.fixed_asset/plugin native_inventory_pda_red {\"inv\":{\"id\":\"T1\",\"enableTakePicture\":1}}",
            "click button1", "grant android.permission.CAMERA", expect = "granted")
        // With enableTakePicture set, a single photo URL is enough to show the asset's name.
        scan("A002", "{\"state\":2,\"asset\":{\"id\":\"A002\",\"assetName\":\"Chair\",\"assetPhoto\":\"https://example.com/a.jpg\"},\"task\":$task}")
        assertEquals("\"Chair\"", shown("tvAssetName"))
    }

    @Test
    fun eachConfirmStateLeadsWhereTheCodeSays() {
        open()
        scan("A1", "{\"state\":1,\"asset\":{\"id\":\"A1\"},\"task\":$task}")
        // State 1 shows only a toast.
        assertEquals("当前资产已盘点，请扫描下一条", ShadowToast.getTextOfLatestToast())
        scan("A3", "{\"state\":3,\"asset\":{\"id\":\"A3\",\"assetName\":\"Lamp\"},\"task\":$task}")
        // State 3 shows the out-of-task view with the asset's name and an add button.
        assertEquals(listOf("\"任务外资产\"", "\"该资产不在此盘点任务中\"", "\"添加盘盈\"", "\"Lamp\""),
            listOf("date_text", "subtitle_text", "sure_text", "tvOutAssetName").map(::shown))
        // Ignoring returns to the scan prompt.
        run("click ignore_text", "screen", expect = "screen")
        assertEquals("\"扫描二维码\"", shown("date_text"))
        scan("A5", "{\"state\":5,\"task\":$task}")
        // State 5 shows the undecided text, with reporting disabled.
        assertEquals(listOf("\"任务外资产\"", "\"暂时无法判断是否在册\"", "\"上报资产\" disabled"),
            listOf("date_text", "subtitle_text", "sure_text").map(::shown))
    }
}
