package com.ixlebex.fixed_assets

import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {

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
