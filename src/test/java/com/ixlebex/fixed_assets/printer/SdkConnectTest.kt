package com.ixlebex.fixed_assets.printer

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.melbebex.www.jcprintersdk.JCAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.PrinterSdk
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SdkConnectTest {
    @Test
    fun connectsThroughPrinterSdk() {
        val app = RuntimeEnvironment.getApplication()
        Printers.addPrinter("B32-TEST01", "AA:BB:CC:00:11:22")
        JCAPI.getInstance().registCallback { }
        JCAPI.getInstance().init(app)
        PrinterSdk.instance.init(app)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:11:22")
        var result: Boolean? = null
        PrinterSdk.getInstance().connectBluetooth(device, object : PrinterSdk.ConnectCallback {
            override fun onConnectResult(success: Boolean) { result = success }
        })
        val end = System.currentTimeMillis() + 20000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(true, result)
        assertTrue(PrinterSdk.instance.isConnected())
        assertEquals("3.0.3", JCAPI.getInstance().softWareVersion.version)
        assertEquals("1.03", JCAPI.getInstance().hardWareVersion.version)
        assertEquals("B32-TEST01", PrinterSdk.holder.current().serialNumber())
    }
}
