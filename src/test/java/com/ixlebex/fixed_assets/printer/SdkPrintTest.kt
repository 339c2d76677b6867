package com.ixlebex.fixed_assets.printer

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.melbebex.www.jcprintersdk.JCAPI
import com.melbebex.www.jcprintersdk.bean.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.PrinterSdk

@RunWith(RobolectricTestRunner::class)
class SdkPrintTest {
    @Test
    fun printsTwoPages() {
        val app = RuntimeEnvironment.getApplication()
        val printer = Printers.addPrinter("B32-TEST02", "AA:BB:CC:00:11:33")
        val api = JCAPI.getInstance()
        val events = mutableListOf<String>()
        var done = false
        api.registCallback { e ->
            events.add(e.javaClass.simpleName)
            when (e) {
                is OnPrintBuffer -> if (e.index <= 2) {
                    val data = ByteArray(384 * 240 * 4) { -1 }
                    api.commitJob(CommitJobParameter(data, 384, 240, 1, if (e.index == 1) "e2801160600002087c3a1b2c" else "", 0))
                }
                is OnPrintProgress -> if (e.pageIndex == 2) { api.endJob(); done = true }
                is OnPrintError -> { events.add("err " + e.errorCode); done = true }
            }
        }
        api.init(app)
        PrinterSdk.instance.init(app)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:11:33")
        assertEquals(true, api.connectBluetoothPrinter(BluetoothPrinter(device.name, device.address, 0)))
        api.startJob(StartJobParameter(0, 0, 0, 2))
        val end = System.currentTimeMillis() + 30000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println("EVENTS " + events)
        println("PAGES " + Printers.pages())
        assertEquals(2, printer.pages().size)
    }
}
