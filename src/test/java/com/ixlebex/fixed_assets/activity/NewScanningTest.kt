package com.ixlebex.fixed_assets.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ixlebex.fixed_assets.AppTest
import com.ixlebex.fixed_assets.shell.ShadowGalleryPicture
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** The camera code scan screen, opened by "native_scan"; live codes come from the launcher's `scan CODE`. */
@Config(shadows = [ShadowGalleryPicture::class])
class NewScanningTest : AppTest() {
    private val open = "call com.ixlebex.fixed_asset/plugin native_scan"

    @Test
    fun typeThreeSendsEachCodeToDartAndGoesOnWhileDartSaysContinue() {
        run("grant android.permission.CAMERA", "$open {\"type\":\"3\"}", "scan A-1", expect = "dart")
            .let { assertEquals("dart com.ixlebex.fixed_asset/plugin flutter_scan_return_code {\"scanResult\":\"A-1\"}", it) }
        val next = run("answer {\"continue\":1}", "wait 1600", "scan A-2", expect = "dart")
        assertEquals("dart com.ixlebex.fixed_asset/plugin flutter_scan_return_code {\"scanResult\":\"A-2\"}", next)
        assertEquals(NewScanningActivity::class.java, host.topActivity().javaClass)
    }

    @Test
    fun otherTypesReplyTheCodeAndClose() {
        val reply = run("grant android.permission.CAMERA", "$open {\"type\":\"1\"}", "scan B-7", expect = "reply")
        assertEquals("reply {\"scan_code\":\"B-7\",\"resultCode\":-1}", reply)
    }

    @Test
    fun galleryGrantOpensThePickerAndItsPictureIsDecoded() {
        run("grant android.permission.CAMERA", "$open {\"type\":\"1\"}", "click gallery_button", "click button1",
            "grant android.permission.READ_MEDIA_IMAGES", expect = "intent android.intent.action.PICK")
        pick(picture(null))
        assertEquals("无法识别", ShadowToast.getTextOfLatestToast())
        pick(picture("ASSET-42"))
        assertEquals("reply {\"scan_code\":\"ASSET-42\",\"resultCode\":-1}", host.last("reply"))
    }

    /** A PNG of a QR code holding the text (a blank white picture when null). */
    private fun picture(text: String?): ByteArray {
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
            for (x in 0 until 300) for (y in 0 until 300) if (matrix[x, y]) bitmap.setPixel(x, y, -0x1000000)
        }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** The gallery answers the screen's pick with the picture. */
    private fun pick(png: ByteArray) {
        val activity = host.topActivity()
        val uri = Uri.parse("content://media/external/images/media/${png.size}")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        val request = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        host.pump()
    }
}
