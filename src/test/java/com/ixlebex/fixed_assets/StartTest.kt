package com.ixlebex.fixed_assets

import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun mainActivityAttachesTheAnalyticsPlugin() {
        assertEquals("reply \"Android 15\"", run("call sensors_flutter_plugin getPlatformVersion {}", expect = "reply"))
    }

    @Test
    fun inventoryBroadcastReachesTheNotifyChannel() {
        val event = run(
            "listen com.ixlebex.fixed_asset/notify",
            "broadcast com.ixlebex.fixed_assets.INVENTORY",
            expect = "event"
        )
        assertEquals("event com.ixlebex.fixed_asset/notify {\"linkAction\":\"5\"}", event)
    }
}
