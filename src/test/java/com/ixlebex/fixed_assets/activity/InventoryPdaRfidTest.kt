package com.ixlebex.fixed_assets.activity

import com.ixlebex.fixed_assets.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class InventoryPdaRfidTest : AppTest() {
    @Test
    fun tagsReadAreSavedThroughDartAndTheScreenClosesWithCode6() {
        val count = run("rfid tag E2001 E2002", "call com.ixlebex.fixed_asset/plugin native_inventory_pda_rfid {\"inv\":{\"id\":\"T1\"}}",
            "wait 400", "screen", expect = "  status_text")
        assertTrue(count, count.endsWith("\"已读取 2 个标签\""))
        val retried = run("rfid tag E2003", "click next_button", "click button2", "wait 400", "screen", expect = "  status_text")
        assertTrue(retried, retried.endsWith("\"已读取 3 个标签\""))
        val save = run("click next_button", "click button1", expect = "dart")
        assertTrue(save, save.contains("native_inventory_rfid_save {") && save.contains("\"epc\":\"E2003\""))
        val data = run("answer {}", expect = "dart")
        assertTrue(data, data.contains("native_inventory_rfid_save_data") && data.contains("\"epcs\":[\"E2001\",\"E2002\",\"E2003\"]"))
        assertEquals("reply {\"resultCode\":6}", run("answer {}", expect = "reply"))
    }
}
