/*
 * A scan-key reading reaches Dart as an event on the notify channel carrying the scanned code, on
 * a device whose manufacturer is set by device().
 */
package com.ixlebex.fixed_assets

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowBuild

class ScanKeyTest : AppTest() {
    /**
     * Overrides the device setup from AppTest and changes only the reported manufacturer.
     */
    override fun device() = ShadowBuild.setManufacturer("CHAINWAY")

    @Test
    fun scanKeySendsTheCodeToDart() {
        host.waitFor(300)
        val event = run("listen com.ixlebex.fixed_asset/notify", "scan 6901234567892", expect = "event")
        assertEquals("event com.ixlebex.fixed_asset/notify {\"infrared_scan_result\":\"6901234567892\"}", event)
    }
}
