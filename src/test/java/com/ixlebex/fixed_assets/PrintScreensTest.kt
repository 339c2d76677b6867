package com.ixlebex.fixed_assets

import com.ixlebex.fixed_assets.activity.LabelMaterialListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The print screens as Dart opens them and the user drives them; the server answers through api_request. */
class PrintScreensTest : AppTest() {

    private fun api(expect: String, answer: String) {
        val call = host.last("dart")!!
        assertTrue(host.lines().joinToString("\n"), call.contains("api_request") && call.contains(expect))
        host.exec("answer $answer")
    }

    @Test
    fun materialListSetsTheTappedMaterialAsDefault() {
        host.exec("call com.ixlebex.fixed_asset/plugin native_label_material {\"id\":\"2\"}")
        assertTrue(host.topActivity() is LabelMaterialListActivity)
        api("\"url\":\"/common/print/getTagMaterial\"",
            "{\"code\":200,\"data\":[{\"id\":\"1\",\"name\":\"铜版纸\"},{\"id\":\"2\",\"name\":\"RFID标签\"}]}")
        host.exec("item itemList 0")
        api("\"materialId\":\"1\"", "{\"code\":200,\"data\":null}")
        assertEquals(MainActivity::class.java, host.topActivity().javaClass)
    }
}
