/*
 * Runs a UHF reader against a simulated USB board under Robolectric. In each test, the board is
 * set up and plugged in, then the reader or cached transport opens and connects, and only then is
 * the board attached to the resulting connection. Drivers answer asynchronously, so each test
 * polls with waitFor.
 */
package drivers

import com.rscja.deviceapi.entity.UHFTAGInfo
import com.rscja.deviceapi.interfaces.KeyEventCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import protocol.UhfProtocol
import standin.usb.UsbUhfReaderBoard
import usb.reader.CachedUsbTransport
import usb.reader.HostUsbTransport
import usb.reader.UhfUsbReader

@RunWith(RobolectricTestRunner::class)
class UsbReaderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun inventoryStreamsTags() {
        val board = UsbUhfReaderBoard()
        board.field.add(arrayOf("E2000017221101441890ABCD", -615))
        board.plugIn(context)
        val reader = UhfUsbReader(HostUsbTransport())
        reader.open(context)
        // connect is expected to return 0, which this test treats as success.
        assertEquals(0, reader.connect(reader.openDevice()))
        // Attaching needs the connection, which exists only after connect has returned.
        board.attach(reader.connection)
        assertNotNull(reader.sendGuarded(UhfProtocol.getInstance().buildStartInventory()))
        reader.startInventory()
        var tag: UHFTAGInfo? = null
        // Polls until pollTag yields a tag and keeps that tag for the assertions below.
        waitFor { reader.pollTag()?.also { tag = it } != null }
        reader.stopInventory()
        // The field entry's -615 is expected to come back as the rssi string "-61.5".
        assertEquals("E2000017221101441890ABCD" to "-61.5", tag!!.epc to tag!!.rssi)
    }

    @Test
    fun keyFrameReachesOnKeyDown() {
        val board = UsbUhfReaderBoard()
        board.plugIn(context)
        val transport = CachedUsbTransport(HostUsbTransport())
        transport.open(context)
        transport.connect(transport.openDevice())
        board.attach(transport.connection)
        var key = 0
        transport.setKeyCallback(object : KeyEventCallback {
            override fun onKeyDown(keycode: Int) { key = keycode }
            override fun onKeyUp(keycode: Int) {}
        })
        board.pressKey(2)
        waitFor { key != 0 }
        assertEquals(2, key)
    }
}
