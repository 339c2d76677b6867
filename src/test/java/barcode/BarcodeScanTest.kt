/*
 * Runs whole scans through the decoders and BarcodeManager. ScanTarget.setNextCode sets what the
 * next scan yields, and null means nothing is read. Results can come from other threads through
 * the main looper, so idleUntil keeps idling that looper until a condition holds or 5 seconds
 * pass. Cases covered: the Chainway open-scan-close cycle, codes reaching the Flutter notify
 * channel for two makes, a failed Zebra scan shown as a toast, 50 back-to-back Honeywell cycles,
 * and a synthetic camera frame decoded by zxing.
 */
package barcode

import android.os.Looper
import android.widget.TextView
import app.camera.CameraDecoder
import app.device.BarcodeManager
import app.flutter.NotifyChannel
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.rscja.deviceapi.entity.BarcodeEntity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import standin.ScanTarget

@RunWith(RobolectricTestRunner::class)
class BarcodeScanTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // The 5 ms sleep lets work on other threads post to the main looper. On timeout the loop
        // just returns and the following asserts fail.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Open, scan, result to the decode callback, close, on the Chainway stand-in. */
    @Test
    fun chainwayDecoderOpensScansAndCloses() {
        ShadowBuild.setManufacturer("CHAINWAY")
        val decoder = Barcode2DFactory.getInstance().selectDecoder()
        assertTrue(decoder is ChainwayDecoder)
        val results = mutableListOf<BarcodeEntity>()
        assertTrue(decoder.open(context))
        decoder.setDecodeCallback { results += it }

        ScanTarget.setNextCode("6901234567892")
        assertTrue(decoder.startScan())
        idleUntil { results.isNotEmpty() }
        decoder.close()

        // single() also shows that the one scan produced exactly one result. Result code 1 marks a
        // successful read.
        assertEquals(1, results.single().resultCode)
        assertEquals("6901234567892", results.single().barcodeData)
        assertFalse(decoder.isOpen)
    }

    /** The scan key's code reaches Dart on the notify channel, for two makes of scan engine. */
    @Test
    fun scannedCodeGoesToNotifyChannel() {
        val engine = FlutterEngine(context)
        NotifyChannel.register(engine)
        val events = mutableListOf<Any?>()
        // Every event sent on the notify channel is collected here as a Dart listener would
        // receive it.
        engine.dartExecutor.listen("com.ixlebex.fixed_asset/notify", object : EventChannel.EventSink {
            override fun success(event: Any?) { events += event }
            override fun error(code: String?, message: String?, details: Any?) {}
            override fun endOfStream() {}
        })
        for ((make, code) in listOf("Zebra" to "6901234567892", "IDATA" to "ASSET-0042")) {
            ShadowBuild.setManufacturer(make)
            var ready = false
            // The failure callback rethrows, so an init error fails the test instead of leaving
            // ready false until the timeout.
            BarcodeManager.init(context, { ready = true }, { throw it })
            idleUntil { ready }

            ScanTarget.setNextCode(code)
            BarcodeManager.mBarcodeDecoder.startScan()
            // removeAt(0) below empties the list on each pass, so a size of 1 means this make's
            // event has arrived.
            idleUntil { events.size == 1 }
            assertEquals(mapOf("infrared_scan_result" to code), events.removeAt(0))
            // Closing before the next make lets the next init open its own decoder.
            BarcodeManager.mBarcodeDecoder.close()
        }
    }

    /** A Zebra scan that reads nothing reaches the callback, and BarcodeManager says so. */
    @Test
    fun failedZebraScanShowsFailure() {
        ShadowBuild.setManufacturer("Zebra")
        var ready = false
        BarcodeManager.init(context, { ready = true }, { throw it })
        idleUntil { ready }

        ScanTarget.setNextCode(null)
        BarcodeManager.mBarcodeDecoder.startScan()
        // A null code makes the scan read nothing, and the failure appears as a toast, so the wait
        // is for a toast.
        idleUntil { ShadowToast.getLatestToast() != null }
        BarcodeManager.mBarcodeDecoder.close()

        // blankj's ToastUtils shows its text in the toast's own view
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)
        assertEquals("识别失败", toast.text.toString())
    }

    /** on the Honeywell stand-in, a scan asked for right after open is decoded. */
    @Test
    fun honeywellScanRightAfterOpenIsDecoded() {
        ShadowBuild.setManufacturer("HONYWELL")
        val decoder = Barcode2DFactory.getInstance().selectDecoder()
        val results = mutableListOf<BarcodeEntity>()
        decoder.setDecodeCallback { results += it }
        // Each pass must bring the count to exactly i and the last code to ASSET-i. A lost scan or
        // a result left from the previous pass fails the test.
        for (i in 1..50) {
            assertTrue(decoder.open(context))
            ScanTarget.setNextCode("ASSET-$i")
            assertTrue(decoder.startScan())
            idleUntil { results.size == i }
            decoder.close()
            assertEquals("ASSET-$i", results.last().barcodeData)
        }
    }

    /** the camera decoder hands a camera frame holding a QR code to zxing. */
    @Test
    fun cameraDecoderReadsQrCodeFromFrame() {
        ShadowBuild.setManufacturer("COASIA")
        val decoder = Barcode2DFactory.getInstance().selectDecoder()
        val results = mutableListOf<BarcodeEntity>()
        decoder.setDecodeCallback { results += it }
        assertTrue(decoder.open(context))
        assertTrue(decoder.startScan())

        val (width, height) = 640 to 480
        val qr = QRCodeWriter().encode("ASSET-0001", BarcodeFormat.QR_CODE, 300, 300)
        // 640 × 480 × 3 / 2 = 460800 bytes, the size of a 4:2:0 YUV frame: a 307200-byte luma
        // plane followed by chroma. -1 is luma 0xFF, white.
        val frame = ByteArray(width * height * 3 / 2) { -1 }
        for (y in 0 until qr.height) for (x in 0 until qr.width) {
            // Only luma bytes are darkened. The offsets 170 = (640 - 300) / 2 and 90 = (480 - 300)
            // / 2 centre the 300 × 300 code.
            if (qr[x, y]) frame[(y + 90) * width + x + 170] = 0
        }
        (CameraDecoder.sharedInstance.device as CameraDecoder.Camera1Device).decodeFrame(frame, width, height)
        decoder.close()

        assertEquals("ASSET-0001", results.single().barcodeData)
        assertEquals("QR_CODE", results.single().barcodeName)
    }
}
