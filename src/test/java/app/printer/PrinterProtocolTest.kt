package app.printer

import com.melbebex.www.jcprintersdk.canstant.Command
import com.melbebex.www.jcprintersdk.data.DataCheck
import com.melbebex.www.jcprintersdk.data.DataGenerator
import com.melbebex.www.jcprintersdk.data.DataProcess
import com.melbebex.www.jcprintersdk.data.IxlebexSppPacket
import com.melbebex.www.jcprintersdk.util.ByteResolveUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The protocol rules the printer jobs rest on: frames, error reports, protocol level. */
@RunWith(RobolectricTestRunner::class)
class PrinterProtocolTest {

    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun framesCarryTheXorOfCommandLengthAndData() {
        val frame = IxlebexSppPacket(0x40.toByte(), bytes(0x01)).toBytes()
        assertArrayEquals(bytes(0x55, 0x55, 0x40, 0x01, 0x01, 0x40, 0xAA, 0xAA), frame)
        assertArrayEquals(frame, DataGenerator.generateGetPrinterInfoType(1))
        assertTrue(DataCheck.isContainVariableData(frame, bytes(0x55, 0x55, 0x40)))
        assertFalse(DataCheck.isContainVariableData(frame.copyOf().also { it[5] = 0x41 }, bytes(0x55, 0x55, 0x40)))

        // junk, a frame with a wrong check, then a good one: read finds the good one
        val packet = IxlebexSppPacket()
        val stream = bytes(0x03, 0x55, 0x55, 0x02, 0x01, 0x01, 0x00, 0xAA, 0xAA) + Command.ALLOW_START_PRINT
        assertEquals(stream.size, packet.read(stream, 0))
        assertEquals(0x02.toByte(), packet.commandWord)
    }

    @Test
    fun aConnectReplyAfterAStrayByteIsStillRecognised() {
        val reply = bytes(0x00) + IxlebexSppPacket(0xC2.toByte(), bytes(0x03)).toBytes()
        assertTrue(DataCheck.isContainVariableData(reply, Command.CONNECTED_HEAD))
    }

    @Test
    fun printerErrorReportsBecomeSdkCodes() {
        assertEquals(0x0100, DataProcess.parseException(DataGenerator.generateAbnormalResponse(0x01)))
        assertEquals(65280, DataProcess.parseException(DataGenerator.generateAbnormalResponse(0x40)))
        assertEquals(0, DataProcess.parseException(Command.ALLOW_START_PRINT))
        DataProcess.setIgnoredErrors(bytes(0x0A))
        assertEquals(0, DataProcess.parseException(DataGenerator.generateAbnormalResponse(0x0A)))
        DataProcess.setIgnoredErrors(ByteArray(0))
        assertEquals(0x0A00, DataProcess.parseException(DataGenerator.generateAbnormalResponse(0x0A)))
    }

    @Test
    fun hardwareInfoVersionSetsTheProtocolLevel() {
        fun level(major: Int, minor: Int, length: Int = 0x0D): Int {
            val reply = ByteArray(20).also { it[0] = 0x55; it[1] = 0x55; it[2] = 0xB5.toByte(); it[3] = length.toByte() }
            reply[15] = major.toByte(); reply[16] = minor.toByte()
            return ByteResolveUtil.resloveProtocolVersion(reply, 0)
        }
        assertEquals(listOf(0, 3, 3, 4, 4, 5, 6, 6), listOf(level(2, 3), level(2, 4), level(2, 99), level(3, 0),
            level(3, 1), level(3, 2), level(3, 3), level(4, 0)))
        assertEquals(0, level(3, 3, length = 0x0C))
    }
}
