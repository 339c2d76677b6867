package com.ixlebex.fixed_assets.activity

import com.ixlebex.fixed_assets.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test

/** Robolectric gives CameraX no camera, so no frame is decoded: the screen's other steps run. */
class InventoryScanTest : AppTest() {
    @Test
    fun cameraScanScreenShowsTheTaskAndRepliesAManualInventory() {
        val progress = run("grant android.permission.CAMERA",
            "call com.ixlebex.fixed_asset/plugin native_inventory_scan {\"inv\":{\"id\":\"T1\",\"checkedCount\":3,\"uncheckedCount\":7,\"enableManual\":1}}",
            "click mute_check", "screen", expect = "  counter_text")
        assertTrue(progress, progress.endsWith("\"总进度 3/10\""))
        val reply = run("click subtitle_text", expect = "reply")
        assertTrue(reply, reply.contains("\"action\":\"finish\"") && reply.contains("\"actionType\":2"))
    }
}
