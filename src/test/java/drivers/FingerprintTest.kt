package drivers

import app.fingerprint.FingerprintFipsDevice
import app.fingerprint.MorphoFingerprint
import app.fingerprint.TlkFingerprintDevice
import com.rscja.deviceapi.FingerprintWithFIPS
import com.rscja.deviceapi.FingerprintWithMorpho
import com.rscja.deviceapi.FingerprintWithTLK1NC
import com.rscja.deviceapi.FingerprintWithTLK1NC.BufferEnum
import fingerprint.FingerprintWithFipsImpl
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.rscja.team.mtk.deviceapi.DeviceAPI as MtkApi
import com.rscja.team.qcom.deviceapi.DeviceAPI as QcomApi

@RunWith(RobolectricTestRunner::class)
class FingerprintTest {

    private class FipsResults : FingerprintWithFIPS.EnrollCallBack, FingerprintWithFIPS.IdentificationCallBack,
        FingerprintWithFIPS.TemplateVerifyCallBack, FingerprintWithFIPS.GRABCallBack {
        var enrolled: Pair<ByteArray?, Int>? = null
        var identified: Pair<Boolean, Int>? = null
        var verified: Boolean? = null
        var grabbed: Pair<ByteArray?, Int>? = null
        override fun messageInfo(msg: String) {}
        override fun progress(progress: Int) {}
        override fun onComplete(result: Boolean, template: ByteArray?, id: Int, errorCode: Int) { enrolled = template to id }
        override fun onComplete(result: Boolean, id: Int, errorCode: Int) { identified = result to id }
        override fun onComplete(result: Boolean, code: Int) { verified = result }
        override fun onComplete(result: Boolean, image: ByteArray?, code: Int) { grabbed = image to code }
    }

    @Test
    fun fipsEnrollIdentifyVerifyCountDelete() {
        QcomApi.a().putFinger("alice")
        val fips = FingerprintFipsDevice.getInstance()
        val r = FipsResults()
        fips.setEnrollCallBack(r); fips.setIdentificationCallBack(r); fips.setTemplateVerifyCallBack(r)
        assertTrue(fips.init())
        fips.deleteAllFingers()

        fips.startEnroll()
        waitFor { r.enrolled != null && !FingerprintFipsDevice.running }
        val (template, uid) = r.enrolled!!
        fips.startIdentification()
        waitFor { r.identified != null && !FingerprintFipsDevice.running }
        assertEquals(true to uid, r.identified)
        fips.startTemplateVerify(template!!.map { (it.toInt() and 0xFF).toChar() }.toCharArray())
        waitFor { r.verified != null && !FingerprintFipsDevice.running }
        assertEquals(true, r.verified)

        assertEquals(1, fips.getFingersCount())
        fips.deleteAllFingers()
        assertEquals(0, fips.getFingersCount())
        // the module's version and the app data come back in the reply layouts too
        assertTrue(fips.setID("DOOR-1"))
        assertEquals("TCETC1(TCD58v3)" to "DOOR-1", fips.getPTInfo().let { it.versions to it.id })
    }

    @Test
    fun fipsGrabCancelTakesTheStopPath() {
        QcomApi.a().liftFinger()
        val fips = FingerprintFipsDevice.getInstance()
        val r = FipsResults()
        fips.setGrabCallBack(r)
        fips.init()
        fips.startGRAB()
        Thread.sleep(50)
        fips.stopGRAB()
        waitFor { r.grabbed != null }
        assertEquals(null to fips.timeoutCode, r.grabbed)
    }

    @Test
    fun fipsMtkCopyGrabsTheImage() {
        MtkApi.a().putFinger("bob")
        val fips = FingerprintWithFipsImpl.getInstance()
        var image: ByteArray? = null
        fips.setGrabCallBack(object : FingerprintWithFIPS.GRABCallBack {
            override fun messageInfo(msg: String) {}
            override fun progress(progress: Int) {}
            override fun onComplete(result: Boolean, data: ByteArray?, code: Int) { image = data }
        })
        fips.init()
        fips.startGRAB()
        waitFor { image != null }
        assertArrayEquals(QcomApi.image("bob"), image)
    }

    @Test
    fun morphoEnrollThenIdentifyAndVerify() {
        QcomApi.a().putFinger("carol")
        val morpho = MorphoFingerprint.getInstance()
        var enrolled: Boolean? = null
        var identified: Triple<Boolean, Int, String>? = null
        var template: ByteArray? = null
        var verified: Boolean? = null
        morpho.setPtEnrollCallBack(object : FingerprintWithMorpho.EnrollCallBack {
            override fun messageInfo(msg: String, status: Int) {}
            override fun onComplete(result: Boolean, code: Int) { enrolled = result }
        })
        morpho.setIdentificationCallBack(object : FingerprintWithMorpho.IdentificationCallBack {
            override fun messageInfo(msg: String, status: Int) {}
            override fun onComplete(result: Boolean, id: Int, userId: String, code: Int) { identified = Triple(result, id, userId) }
        })
        morpho.setPtCaptureCallBack(object : FingerprintWithMorpho.PtCaptureCallBack {
            override fun messageInfo(msg: String, status: Int) {}
            override fun onComplete(result: Boolean, data: ByteArray?, code: Int) { template = data }
        })
        morpho.setTemplateVerifyCallBack(object : FingerprintWithMorpho.TemplateVerifyCallBack {
            override fun messageInfo(msg: String, status: Int) {}
            override fun onComplete(result: Boolean, code: Int) { verified = result }
        })
        assertTrue(morpho.init())
        assertTrue(morpho.morphoEraseAllBase())
        morpho.startEnroll(42, "carol")
        waitFor { enrolled != null && !MorphoFingerprint.isBusy() }
        morpho.startIdentification()
        waitFor { identified != null && !MorphoFingerprint.isBusy() }
        assertEquals(Triple(true, 42, "carol"), identified)
        morpho.startPtCapturePKComp(false)
        waitFor { template != null && !MorphoFingerprint.isBusy() }
        morpho.startTemplateVerify(template, 0)
        waitFor { verified != null && !MorphoFingerprint.isBusy() }
        assertEquals(true, verified)
    }

    @Test
    fun tlkEnrollSearchCountClear() {
        val api = QcomApi.a()
        val tlk = TlkFingerprintDevice.getInstance()
        assertTrue(tlk.init())
        tlk.fingerCLEARTemplate()
        api.putFinger("dave")
        assertTrue(tlk.fingerGETImage() > 0)
        assertTrue(tlk.fingerStoreCharToFlashPage(7))
        assertTrue(tlk.fingerGETImage() > 0)
        assertTrue(tlk.fingerStoreCharToBuffer(BufferEnum.B1))
        assertEquals(7, tlk.fingerSearchTemplate(BufferEnum.B1, 0, 128))
        assertTrue(tlk.fingerPKTemplate(7, BufferEnum.B1))
        // a template read out of flash goes back into a buffer whole (1024 bytes)
        assertTrue(tlk.fingerDOWNTemplateToBuffer(BufferEnum.B2, tlk.fingerUPTemplateFromFlashPage(7)))
        assertEquals(1, tlk.fingerGETTemplateCount())
        assertTrue(tlk.fingerCLEARTemplate())
        assertEquals(-1, tlk.fingerSearchTemplate(BufferEnum.B1, 0, 128))
    }

    @Test
    fun tlkImageGrabAndCancel() {
        val tlk = TlkFingerprintDevice.getInstance()
        var done: Pair<Boolean, Int>? = null
        val cb = object : FingerprintWithTLK1NC.IUPImageCallback {
            override fun messageInfo(msg: String) {}
            override fun progress(progress: Int) {}
            override fun onComplete(result: Boolean, image: ByteArray?, code: Int) { done = result to (image?.size ?: code) }
        }
        QcomApi.a().putFinger("erin")
        tlk.startUPImage(cb)
        waitFor { done != null && !tlk.running }
        assertEquals(true to QcomApi.IMAGE_WIDTH * QcomApi.IMAGE_HEIGHT / 2, done)

        done = null
        QcomApi.a().liftFinger()
        tlk.startUPImage(cb)
        tlk.fingerStopGRABImage()
        waitFor { done != null }
        assertEquals(false to tlk.failCode, done)
    }

    @Test
    fun replyLayoutsParse() {
        val morpho = MorphoFingerprint.getInstance()
        // identify: status, id length, id, user id length, user id
        val reply = byteArrayOf(0, 0, 0, 0, 2, '4'.code.toByte(), '2'.code.toByte(), 3, 'a'.code.toByte(), 'b'.code.toByte(), 'c'.code.toByte())
        val api = object : QcomApi() {
            override fun MorphoIdentify(seq: Char) = reply
        }
        val parsing = object : MorphoFingerprint() {
            override fun getDevice() = api
        }
        assertArrayEquals(arrayOf("42", "abc"), parsing.identify(0.toChar()))
        val failed = object : MorphoFingerprint() {
            override fun getDevice() = object : QcomApi() {
                override fun MorphoIdentify(seq: Char) = byteArrayOf(-1, -1, -1, -8)
            }
        }
        assertArrayEquals(arrayOf("-8"), failed.identify(0.toChar()))
        assertFalse(morpho.setTimeOut(3))
    }
}
