/*
 * Checks decoder choice by device manufacturer, AIM identifier to symbology name, unpacking of
 * Zebra envelopes, and the keyboard helper's scan broadcasts. Decoders and resolvers are
 * singletons from getInstance, so choices and flags made in one test remain visible to the next.
 * That is why the keyboard helper's enabled flag is reset in a finally block.
 */
package barcode

import android.content.Intent
import android.os.Looper
import app.zebra.Zebra2DDecoder
import com.google.zxing.BarcodeFormat
import com.rscja.deviceapi.entity.BarcodeEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import scanner.BarcodeNameResolver
import standin.ScanTarget
import symbology.SymbologyMapper

@RunWith(RobolectricTestRunner::class)
class BarcodeRulesTest {

    @Test
    fun factoryChoosesDecoderByManufacturer() {
        // Manufacturer strings exactly as the factory matches them, each paired with the singleton
        // it must return. NEWLAND maps to DawnDecoder.
        val expected = mapOf(
            "Zebra" to ZebraDecoder.getInstance(), "HONYWELL" to HoneywellDecoder.getInstance(),
            "COASIA" to CoAsiaDecoder.getInstance(), "IDATA" to IdataDecoder.getInstance(),
            "NEWLAND" to DawnDecoder.getInstance(), "MOBYDATA" to MobyDataDecoder.getInstance(),
            "CHAINWAY" to ChainwayDecoder.getInstance())
        for ((make, decoder) in expected) {
            ShadowBuild.setManufacturer(make)
            // assertSame compares identity, so the factory must hand back the singleton itself,
            // not a new decoder.
            assertSame(make, decoder, Barcode2DFactory.getInstance().selectDecoder())
        }
        // an unknown make keeps the decoder chosen last; the keyboard helper goes before any make
        ShadowBuild.setManufacturer("OTHER")
        // The loop ended on CHAINWAY, so an unmatched make keeps ChainwayDecoder.
        assertSame(ChainwayDecoder.getInstance(), Barcode2DFactory.getInstance().selectDecoder())
        KeyboardEmulatorDecoder.setEnabled(true)
        try {
            assertSame(KeyboardEmulatorDecoder.getInstance(), Barcode2DFactory.getInstance().selectDecoder())
        } finally {
            KeyboardEmulatorDecoder.setEnabled(false)
        }
    }

    @Test
    fun aimIdsMapToSymbologyNames() {
        // Both the malformed "?" and the unmapped "]X0" resolve to UNKNOWN.
        val names = listOf("]Q1", "]E0", "]E4", "]C0", "]d1", "?", "]X0").map {
            BarcodeNameResolver.getInstance().resolve(SymbologyMapper.getInstance().getSymbology(it))
        }
        assertEquals(listOf("QR_CODE", "EAN_13", "EAN_8", "CODE_128", "DATA_MATRIX", "UNKNOWN", "UNKNOWN"), names)
        // getSymbology returns the zxing BarcodeFormat ordinal, which the resolver turns back into
        // the format name.
        assertEquals(BarcodeFormat.QR_CODE.ordinal, SymbologyMapper.getInstance().getSymbology("]Q1"))
    }

    @Test
    fun zebraEnvelopesAreUnpacked() {
        val decoder = Zebra2DDecoder.getInstance()
        val results = mutableListOf<BarcodeEntity>()
        decoder.setDecodeCallback { results += it }

        // 181: ISO 15434 envelope "[)>" RS, format 09 (name, compression, byte count, data) RS, EOT
        val gs = "\u001d"
        // The data field is 25 characters including the leading "]", which matches the count
        // field. The result below has that "]" removed.
        val record = "09${gs}BarCode${gs}${gs}25${gs}]ASSET-0001-2024-ROOM-B12\u001e\u0004"
        val env181 = byteArrayOf(0, 0, 0, 0, 0, 91, 41, 62, 30) + record.toByteArray()
        // Called with the envelope type 181, the byte count, and the bytes.
        decoder.decodeListener.a(181, env181.size, env181, null)
        // 153: symbology, part count, then per part a 3-byte header ending in the part length
        val env153 = byteArrayOf(3, 2, 0, 0, 4) + "ABCD".toByteArray() + byteArrayOf(0, 1, 3) + "EFG".toByteArray()
        decoder.decodeListener.a(153, env153.size, env153, null)

        assertEquals(listOf("ASSET-0001-2024-ROOM-B12", "ABCDEFG"), results.map { it.barcodeData })
        // The 181 envelope reports 181 as its symbology. The 153 envelope reports its first byte,
        // 3.
        assertEquals(listOf(181, 3), results.map { it.barcodeSymbology })
    }

    @Test
    fun keyboardHelperBroadcastsInBothForms() {
        val context = RuntimeEnvironment.getApplication()
        val decoder = KeyboardEmulatorDecoder.getInstance()
        val results = mutableListOf<BarcodeEntity>()
        decoder.setDecodeCallback { results += it }
        decoder.open(context)

        ScanTarget.setNextCode("OLD-FORM")            // the scan service sends the old form
        decoder.startScan()
        context.sendBroadcast(Intent("com.scanner.broadcast").putExtra("resultStatus", "ok")
            .putExtra("barcodeResultCode", 1).putExtra("barcodeStringData", "NEW-FORM")
            .putExtra("barcodeCode", 7).putExtra("barcodeNAME", "QR"))
        // A cancel status adds no result, so only two results are expected.
        context.sendBroadcast(Intent("com.scanner.broadcast").putExtra("resultStatus", "cancel"))
        shadowOf(Looper.getMainLooper()).idle()
        decoder.close()

        // Both forms give result code 1. The old form has no symbology and reports -1, while the
        // new form takes 7 from barcodeCode.
        assertEquals(listOf("OLD-FORM" to 1, "NEW-FORM" to 1), results.map { it.barcodeData to it.resultCode })
        assertEquals(listOf(-1, 7), results.map { it.barcodeSymbology })
    }
}
