/*
 * Checks the printer frame protocol against the SDK classes: frame layout and check byte, finding
 * frames in noisy input, a retried request, joining the numbered anti-fake replies, mapping error
 * reports to SDK codes, and reading the protocol level from a hardware-info reply. The Link class
 * is an in-memory connection used by the request tests. Each write to its output is passed to a
 * reply function, and the chunks it returns are queued for the input to hand back one chunk per
 * read. The error-code test sets the ignored-error list held by DataProcess and clears it again
 * before it ends.
 */
package app.printer

import com.melbebex.www.jcprintersdk.canstant.Command
import com.melbebex.www.jcprintersdk.data.DataCheck
import com.melbebex.www.jcprintersdk.data.DataGenerator
import com.melbebex.www.jcprintersdk.data.DataProcess
import com.melbebex.www.jcprintersdk.data.DataSend
import com.melbebex.www.jcprintersdk.data.IxlebexSppPacket
import com.melbebex.www.jcprintersdk.util.ByteResolveUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayDeque

/** The protocol rules the printer jobs rest on: frames, error reports, protocol level. */
@RunWith(RobolectricTestRunner::class)
class PrinterProtocolTest {

    /**
     * The Int-to-byte conversion truncates, so 0xAA becomes -86 and hex literals above 0x7F can be
     * written without casts.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun framesCarryTheXorOfCommandLengthAndData() {
        val frame = IxlebexSppPacket(0x40.toByte(), bytes(0x01)).toBytes()
        // The layout is header 55 55, command 0x40, length 0x01, data 0x01, check, then trailer AA
        // AA. The check is 0x40 xor 0x01 xor 0x01 = 0x40.
        assertArrayEquals(bytes(0x55, 0x55, 0x40, 0x01, 0x01, 0x40, 0xAA, 0xAA), frame)
        // The printer-info request with argument 1 must come out byte for byte equal to the packet
        // built by hand.
        assertArrayEquals(frame, DataGenerator.generateGetPrinterInfoType(1))
        assertTrue(DataCheck.isContainVariableData(frame, bytes(0x55, 0x55, 0x40)))
        // Only the check byte at index 5 is altered and the head still matches, so a false result
        // shows the check byte is verified.
        assertFalse(DataCheck.isContainVariableData(frame.copyOf().also { it[5] = 0x41 }, bytes(0x55, 0x55, 0x40)))

        // junk, a frame with a wrong check, then a good one: read finds the good one
        val packet = IxlebexSppPacket()
        // The middle frame has command 0x02, length 1 and data 0x01. Its correct check would be
        // 0x02 xor 0x01 xor 0x01 = 0x02, but it carries 0x00.
        val stream = bytes(0x03, 0x55, 0x55, 0x02, 0x01, 0x01, 0x00, 0xAA, 0xAA) + Command.ALLOW_START_PRINT
        // The consumed count equals the whole stream, so read moved past the stray byte and the
        // rejected frame and stopped at the end of the ALLOW_START_PRINT bytes.
        assertEquals(stream.size, packet.read(stream, 0))
        // The rejected frame also carries command 0x02, so it is the consumed count above that
        // places the read at the last frame.
        assertEquals(0x02.toByte(), packet.commandWord)
    }

    @Test
    fun aConnectReplyAfterAStrayByteIsStillRecognised() {
        // A single 0x00 comes before the frame, so the head must be found past index 0.
        val reply = bytes(0x00) + IxlebexSppPacket(0xC2.toByte(), bytes(0x03)).toBytes()
        assertTrue(DataCheck.isContainVariableData(reply, Command.CONNECTED_HEAD))
    }

    /** A printer link: each frame written is answered with the chunks [answer] gives, read one chunk at a time. */
    private class Link(val answer: (ByteArray) -> List<ByteArray>) {
        /**
         * Reply chunks waiting to be read, in order. Writes add to the back, and a partly read
         * chunk goes back to the front.
         */
        private val chunks = ArrayDeque<ByteArray>()
        val output = object : OutputStream() {
            // A one-byte write is routed through the array write, so it reaches answer as a
            // one-byte frame. A write(b, off, len) call is not overridden and falls back to
            // OutputStream's default, which writes byte by byte.
            override fun write(b: Int) = write(byteArrayOf(b.toByte()))
            override fun write(b: ByteArray) { chunks.addAll(answer(b)) }
        }
        val input = object : InputStream() {
            // Reports only the size of the head chunk, not the total queued, so a reader sees each
            // reply piece separately.
            override fun available() = chunks.peek()?.size ?: 0
            // The code under test must use the array read. A single-byte read fails here.
            override fun read() = throw UnsupportedOperationException()
            override fun read(b: ByteArray, off: Int, len: Int): Int {
                // An empty queue returns 0 rather than -1, so the stream never signals end of
                // input.
                val chunk = chunks.poll() ?: return 0
                chunk.copyInto(b, off, 0, minOf(len, chunk.size))
                // push puts the remainder at the head of the deque. For example, an 8-byte chunk
                // read with len 5 copies 5 bytes and leaves 3 to be read next.
                if (len < chunk.size) chunks.push(chunk.copyOfRange(len, chunk.size))
                return minOf(len, chunk.size)
            }
        }
    }

    @Test
    fun aRetriedRequestReadsOnlyItsOwnReply() {
        // Identical to the frame built in the first test: command 0x40 with data 0x01.
        val request = bytes(0x55, 0x55, 0x40, 0x01, 0x01, 0x40, 0xAA, 0xAA)
        var sent = 0
        // a stray frame answers the first request; the second reply comes in two chunks
        val link = Link {
            // sent counts writes. The first write gets a 0xDC frame, not the awaited 55 55 41
            // head. The second write gets the 0x41 reply split after its first three bytes.
            if (sent++ == 0) listOf(IxlebexSppPacket(0xDC.toByte(), bytes(0x05)).toBytes())
            else IxlebexSppPacket(0x41, bytes(0x07)).toBytes().let { listOf(it.copyOf(3), it.copyOfRange(3, it.size)) }
        }
        // Success needs the second reply, which exists only after a second write. So this shows
        // the request was written again after the stray frame, and that the two chunks were joined
        // in the 20-byte buffer.
        val result = DataSend.repeatRequestAndTimeoutOrOtherProcessing(link.output, link.input, ByteArray(20), request, bytes(0x55, 0x55, 0x41))
        assertEquals(0, result.state)
        // index is where the matched frame starts in data. Skipping 55 55, 41 and the length byte
        // lands on the first data byte, 0x07.
        assertEquals(0x07.toByte(), result.data[result.index + 4])
    }

    @Test
    fun antiFakeKeyIsJoinedFromItsNumberedReplies() {
        // frame[4] is the first data byte of the request, read here as the packet number. Numbers
        // 1 and 2 get a 0x0C frame holding that number followed by "K1" or "K2". Any higher number
        // gets the end marker.
        val link = Link { frame ->
            val num = frame[4].toInt()
            listOf(if (num < 3) IxlebexSppPacket(0x0C, byteArrayOf(num.toByte()) + "K$num".toByteArray()).toBytes() else Command.GET_PRINTER_ANTI_FAKE_END)
        }
        // "K1K2", with no "K0", shows that requests start at 1, that each reply's leading number
        // byte is dropped, and that reading stops at the end marker.
        assertEquals("K1K2", DataSend.printerGetAntiFake(link.output, link.input))
    }

    @Test
    fun printerErrorReportsBecomeSdkCodes() {
        // Error byte 0x01 ends up in the high byte: 0x0100.
        assertEquals(0x0100, DataProcess.parseException(DataGenerator.generateAbnormalResponse(0x01)))
        // 0x40 does not follow that pattern. It gives 65280, which is 0xFF00, not 0x4000.
        assertEquals(65280, DataProcess.parseException(DataGenerator.generateAbnormalResponse(0x40)))
        // A reply that is not an error report gives 0.
        assertEquals(0, DataProcess.parseException(Command.ALLOW_START_PRINT))
        DataProcess.setIgnoredErrors(bytes(0x0A))
        assertEquals(0, DataProcess.parseException(DataGenerator.generateAbnormalResponse(0x0A)))
        // An empty array clears the list, so 0x0A is reported again as 0x0A00 and the setting does
        // not carry into other tests.
        DataProcess.setIgnoredErrors(ByteArray(0))
        assertEquals(0x0A00, DataProcess.parseException(DataGenerator.generateAbnormalResponse(0x0A)))
    }

    @Test
    fun hardwareInfoVersionSetsTheProtocolLevel() {
        // Builds a 20-byte 0xB5 reply with the length at index 3 and the major and minor version
        // at indexes 15 and 16.
        fun level(major: Int, minor: Int, length: Int = 0x0D): Int {
            val reply = ByteArray(20).also { it[0] = 0x55; it[1] = 0x55; it[2] = 0xB5.toByte(); it[3] = length.toByte() }
            reply[15] = major.toByte(); reply[16] = minor.toByte()
            return ByteResolveUtil.resloveProtocolVersion(reply, 0)
        }
        // Read in pairs: 2.3 gives 0; 2.4 through 2.99 give 3; 3.0 and 3.1 give 4; 3.2 gives 5;
        // 3.3 and 4.0 give 6.
        assertEquals(listOf(0, 3, 3, 4, 4, 5, 6, 6), listOf(level(2, 3), level(2, 4), level(2, 99), level(3, 0),
            level(3, 1), level(3, 2), level(3, 3), level(4, 0)))
        // A length byte of 0x0C gives 0 even for version 3.3, so the length decides whether the
        // version bytes count at all.
        assertEquals(0, level(3, 3, length = 0x0C))
    }
}
