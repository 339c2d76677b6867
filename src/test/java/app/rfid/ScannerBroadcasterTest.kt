/*
 * Drives ScannerBroadcaster in a Robolectric activity. It sends two broadcasts, settings first and
 * then enable, and registers a receiver that gets scan results under the action named in the
 * settings broadcast.
 */
package app.rfid

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The broadcast scanner: settings and enable broadcasts out, scan results in. */
@RunWith(RobolectricTestRunner::class)
class ScannerBroadcasterTest {
    @Test
    fun configuresTheScannerAndReceivesItsScans() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ScannerBroadcaster.enableFeedback(activity)
        ScannerBroadcaster.enableScanner(activity)
        // The application shadow records every sent broadcast in order, so the list order is the
        // order of the two calls above.
        val sent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
        assertEquals(listOf("com.android.scanner.service_settings", "com.android.scanner.ENABLED"), sent.map { it.action })
        // The settings broadcast names the action that scan results are sent under. The same
        // action is broadcast below.
        assertEquals("com.android.server.melbebex", sent[0].getStringExtra("action_barcode_broadcast"))
        assertEquals(true, sent[1].getBooleanExtra("enabled", false))

        val codes = mutableListOf<String?>()
        ScannerBroadcaster.listenForScans(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                codes += intent.getStringExtra("value")
            }
        }, activity)
        activity.sendBroadcast(Intent("com.android.server.melbebex").putExtra("value", "A0001"))
        // The broadcast reaches the receiver only when the main looper runs, so it must be idled
        // before the assert.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("A0001"), codes)
    }
}
