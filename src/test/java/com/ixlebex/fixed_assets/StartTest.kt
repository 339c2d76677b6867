/*
 * Checks app start-up and the first channel traffic. This covers the application class, a font
 * file written under the files folder, the platform version, the reply to rfid_method, and opening
 * the client screen with the stored token. A broadcast that reaches the notify channel is checked
 * as well.
 */
package com.ixlebex.fixed_assets

import android.content.Context
import com.ixlebex.fixed_assets.application.AssetApplication
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class StartTest : AppTest() {

    @Test
    fun appStartsAndMainActivityJoinsTheChannels() {
        val app = RuntimeEnvironment.getApplication()
        // The READY line names the application class the app started with.
        assertTrue(host.last("READY")!!.contains("app=" + AssetApplication::class.java.name))
        host.waitFor(300)
        // The font file is only checked after the 300 ms wait.
        assertTrue(File(app.filesDir, "font_manager/custom/ZT001.ttf").exists())
        assertEquals("reply \"Android 15\"", run("call sensors_flutter_plugin getPlatformVersion {}", expect = "reply"))
        // RfidMethodHandler answers (an error while no Bluetooth reader was set up); other methods are not its
        val before = host.lines().size
        host.exec("call com.ixlebex.fixed_asset/plugin rfid_method {\"methodName\":\"isWorking\"}")
        // single() fails unless rfid_method produced exactly one new line.
        val answer = host.lines().drop(before).single()
        assertTrue(answer, answer == "reply false" || answer.contains("BluetoothRfidReader"))

        // commit() writes synchronously, so the token is stored before native_client runs.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putString("flutter.token", "t-42").commit()
        run("call com.ixlebex.fixed_asset/plugin native_client {\"url\":\"https://service.test/\"}", "screen", expect = "screen")
        assertEquals("screen ClientActivity", host.last("screen"))
        // The client screen left the application holding the token stored above.
        assertEquals("t-42", AssetApplication.getToken())
    }

    @Test
    fun inventoryBroadcastReachesTheNotifyChannel() {
        val event = run(
            "listen com.ixlebex.fixed_asset/notify",
            "broadcast com.ixlebex.fixed_assets.INVENTORY",
            expect = "event"
        )
        // An empty inventory broadcast becomes linkAction 5.
        assertEquals("event com.ixlebex.fixed_asset/notify {\"linkAction\":\"5\"}", event)
    }
}
