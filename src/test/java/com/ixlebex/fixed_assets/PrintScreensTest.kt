/*
 * Opens each print-settings screen with a plugin call, then plays both the user and the server.
 * Server requests reach Dart as api_request calls, and api() answers them one at a time. It checks
 * only the latest Dart line, so each request must be answered before the next step causes another.
 * Each test ends when the chosen value is sent or saved and MainActivity is back on top.
 */
package com.ixlebex.fixed_assets

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.device.PrefsHelper
import com.ixlebex.fixed_assets.activity.LabelMaterialListActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The print screens as Dart opens them and the user drives them; the server answers through api_request. */
class PrintScreensTest : AppTest() {

    /**
     * Unlike the counter in PrintJobsTest, this checks the most recent Dart line, not the oldest
     * unanswered one.
     */
    private fun api(expect: String, answer: String) {
        // Fails the test with a null error if no Dart call has been made yet.
        val call = host.last("dart")!!
        assertTrue(host.lines().joinToString("\n"), call.contains("api_request") && call.contains(expect))
        host.exec("answer $answer")
    }

    @Test
    fun materialListSetsTheTappedMaterialAsDefault() {
        // The screen opens with material 2 as the current one.
        host.exec("call com.ixlebex.fixed_asset/plugin native_label_material {\"id\":\"2\"}")
        assertTrue(host.topActivity() is LabelMaterialListActivity)
        api("\"url\":\"/common/print/getTagMaterial\"",
            "{\"code\":200,\"data\":[{\"id\":\"1\",\"name\":\"铜版纸\"},{\"id\":\"2\",\"name\":\"RFID标签\"}]}")
        host.exec("item itemList 0")
        // Tapping row 0 sends that row's id, 1, and the screen closes.
        api("\"materialId\":\"1\"", "{\"code\":200,\"data\":null}")
        assertEquals(MainActivity::class.java, host.topActivity().javaClass)
    }

    @Test
    fun offsetIsSavedWhereThePrintManagerReadsIt() {
        host.exec("call com.ixlebex.fixed_asset/plugin native_print_offset {}")
        // One tap on ll_add raises the horizontal offset from 0 to 0.5. The vertical offset stays
        // at 0.0.
        host.exec("click ll_add")
        host.exec("click labelOne")
        assertEquals(0.5, PrefsHelper.instance.getDouble("print_horizontal_offset"), 0.0)
        assertEquals(0.0, PrefsHelper.instance.getDouble("print_vertical_offset"), 0.0)
        assertEquals(MainActivity::class.java, host.topActivity().javaClass)
    }

    @Test
    fun templateIsPickedFromSizesSearchAndFilter() {
        // The size list and the first template query use the sizeId s1 passed in here.
        host.exec("call com.ixlebex.fixed_asset/plugin native_label_stencil {\"id\":\"t2\",\"sizeId\":\"s1\"}")
        api("/app/tag/sizeList", "{\"code\":200,\"data\":[{\"id\":\"s1\",\"sizeWide\":\"50\",\"sizeLong\":\"30\"},{\"id\":\"s2\",\"sizeWide\":\"40\",\"sizeLong\":\"30\"}]}")
        val labels = "{\"code\":200,\"data\":{\"groupData\":[{\"id\":\"t1\",\"tagName\":\"A\"},{\"id\":\"t2\",\"tagName\":\"B\"}]}}"
        api("\"sizeId\":\"s1\"", labels)
        // Row 1 of historyList is the second size, s2, so the templates are queried again for it.
        host.exec("item historyList 1")
        api("\"sizeId\":\"s2\"", labels)
        host.exec("type keywordInput 资产")
        (host.find("keywordInput") as EditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Runs the queued main-thread work so the request reaches Dart before api() reads it.
        host.pump()
        api("\"kw\":\"资产\"", labels)
        host.exec("click emptyHint")
        // The filter list lives in a popup window, not in the activity, so it is reached through
        // the application shadow.
        val filter = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.listview)
        filter.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        host.pump()
        // The second filter entry sends tagType 1.
        api("\"tagType\":1", labels)
        host.exec("item resultList 0")
        // Row 0 of the results is template t1, which is saved as the choice.
        api("\"tagId\":\"t1\"", "{\"code\":200,\"data\":null}")
        assertEquals(MainActivity::class.java, host.topActivity().javaClass)
    }
}
