package drivers

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.fingerprint.UhfA4NetworkReader
import app.fingerprint.UhfA4SerialReader
import app.fingerprint.UhfA8Reader
import app.fingerprint.UhfAndroidReader
import app.fingerprint.UhfLocator
import com.rscja.deviceapi.entity.GpioInputState
import com.rscja.deviceapi.entity.UHFTAGInfo
import com.rscja.deviceapi.interfaces.ConnectionStatus
import com.rscja.deviceapi.interfaces.IUHF
import com.rscja.team.qcom.deviceapi.DeviceAPI
import config.DeviceProfile
import device.rfid.RfidReader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import realid.rfidlib.RealIDRfid
import standin.uhf.A4Board
import standin.uhf.A4NetworkBoard
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class UhfBoardTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun levels(list: List<*>?) = list!!.map { (it as GpioInputState).state }

    @Test
    fun a4SerialReadsInputsAndSetsOutputs() {
        val board = A4Board()
        DeviceAPI.a().uartBoards["/dev/ttyS4"] = board
        val reader = UhfA4SerialReader.getInstance()
        assertTrue(reader.init("/dev/ttyS4", 115200))
        board.setInput(2, 1)
        assertEquals(listOf(0, 1, 0, 0), levels(reader.inputStatus()))
        assertTrue(reader.output3On() && reader.outputWgData1On())
        assertArrayEquals(intArrayOf(0, 0, 1, 0), board.outputs)
        assertArrayEquals(intArrayOf(0, 1), board.wiegand)
        reader.free()
    }

    @Test
    fun a4NetworkPollsAndReceivesPushedInputs() {
        val server = A4NetworkBoard(A4Board())
        val reader = UhfA4NetworkReader()
        reader.setAddress("127.0.0.1", server.port())
        var pushed: List<GpioInputState>? = null
        reader.setInputStateCallback { pushed = it }
        assertTrue(reader.init(context))
        assertEquals(listOf(0, 0, 0, 0), levels(reader.inputStatus())) // a round trip: the board has taken the connection
        server.board.setInput(4, 1)
        waitFor { pushed != null }
        assertEquals(4, pushed!!.size)
        assertEquals(listOf(0, 0, 0, 1), levels(reader.inputStatus()))
        assertTrue(reader.output1On())
        assertEquals(1, server.board.outputs[0])
        reader.free()
        server.close()
    }

    @Test
    fun androidBoardAndA8KeepTheLevelsSet() {
        val api = DeviceAPI.a()
        val board = UhfAndroidReader.getInstance()
        api.GpioSet(37, 1) // input 2 driven high from outside
        assertEquals(listOf(0, 1, 0, 0), levels(board.inputStatus()))
        assertTrue(board.output2On() && board.outputWgData0On())
        assertEquals(1, api.GpioGet(41))
        assertEquals(1, api.GpioGet(44))
        assertTrue(UhfA8Reader.getInstance().output4On())
        assertEquals(1, api.outputs["OUT4"])
    }

    @Test
    fun rfidReaderReadsEpcTidAndTemperature() {
        DeviceProfile.getInstance().deviceCode = "M107"
        RealIDRfid.addTag("E2000017221101441890ABCD", "E2801100200012345678ABCD", -5)
        val reader = RfidReader(context)
        assertTrue(reader.powerOn())
        assertArrayEquals(arrayOf("E2801100200012345678ABCD", "E2000017221101441890ABCD", "-0.5"), reader.readData())
        assertTrue(reader.release())
    }

    @Test
    fun locatorReportsZeroToHundred() {
        var working = false
        val reader = Proxy.newProxyInstance(IUHF::class.java.classLoader, arrayOf(IUHF::class.java)) { _, m, _ ->
            when (m.name) {
                "isWorking" -> working
                "getConnectStatus" -> ConnectionStatus.CONNECTED
                "setFilter", "stopInventory" -> true
                "startInventoryTag" -> { working = true; true }
                "readTagFromBuffer" -> { Thread.sleep(20); UHFTAGInfo("E200", "-60.0") }
                else -> null
            }
        } as IUHF
        val locator = UhfLocator(context, reader)
        val values = mutableListOf<Int>()
        assertTrue(locator.startLocation2("E200", 1, 0x20) { values.add(it) })
        waitFor { values.isNotEmpty() }
        locator.stopLocation()
        assertEquals(45, values[0])
        assertEquals(listOf(100, 1, 45), listOf(-20f, -90f, -60f).map { locator.rssi2percent(it) })
    }
}
