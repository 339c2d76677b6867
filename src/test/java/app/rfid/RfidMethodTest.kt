/*
 * Sends "rfid_method" plugin calls through the AppTest host's text commands and checks the "reply"
 * and "event" lines the app prints. "rfid ..." commands set up the simulated tags, the device
 * model and nearby BLE devices. "listen" subscribes to an event channel whose events are printed
 * as "event" lines. send notes the line count before the call, and await scans only later lines.
 * The reader singletons keep their state between tests, so the setup seeds two tags and the
 * teardown stops inventory, disconnects, and clears the BLE list and the tags.
 */
package app.rfid

import com.ixlebex.fixed_assets.AppTest
import com.rscja.deviceapi.RFIDWithUHFBLE
import com.rscja.deviceapi.RFIDWithUHFUART
import com.rscja.deviceapi.interfaces.ConnectionStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** The "rfid_method" calls as Dart makes them through MainActivity, on the reader stand-ins. */
class RfidMethodTest : AppTest() {
    /**
     * The event channel where loopInventory delivers each tag, used both to listen and to match
     * event lines.
     */
    private val data = "com.niibot.fixed_asset/rfid/dataStream"

    @Before
    fun field() {
        // Two tags, E2000001 at -40 and E2000002 at -70. The -40 tag is the stronger one, which
        // singleRead and the EPC write depend on.
        host.exec("rfid tag E2000001 -40 E2000002 -70")
    }

    @After
    fun clear() {
        RFIDWithUHFUART.getInstance().stopInventory()
        RFIDWithUHFBLE.getInstance().disconnect()
        RFIDWithUHFBLE.IN_RANGE.clear()
        host.exec("rfid clear")
    }

    /** Sends the call and gives the app's reply line. */
    private fun rfid(method: String, args: String = ""): String = send(method, args).let { await(it, "reply").single() }

    private fun send(method: String, args: String = ""): Int {
        // The count is taken before exec, so a reply printed during exec falls after from.
        val from = host.lines().size
        // args is pasted raw after the method name, so it must be empty or start with a comma,
        // e.g. ",\"power\":12".
        host.exec("""call com.ixlebex.fixed_asset/plugin rfid_method {"methodName":"$method"$args}""")
        return from
    }

    /** The lines with the prefix printed since `from`, once there are `count` of them (3 s at most). */
    private fun await(from: Int, prefix: String, count: Int = 1): List<String> {
        // After 3 seconds the lines found so far are returned, so a missing event fails the assert
        // instead of hanging the test.
        val end = System.currentTimeMillis() + 3000
        while (true) {
            val found = host.lines().drop(from).filter { it.startsWith(prefix) }
            if (found.size >= count || System.currentTimeMillis() > end) return found
            host.waitFor(20)
        }
    }

    private fun initUart() {
        // On this device model init_rfid takes the UART reader, as the first test checks.
        host.exec("rfid device CHAINWAY C72")
        assertEquals("reply true", rfid("init_rfid"))
    }

    private fun initBle() {
        // An unrecognised device plus two BLE devices nearby, only one of them named like a
        // reader.
        listOf("rfid device unknown", "rfid ble Headset 00:11:22:33:44:01", "rfid ble R6-1234 00:11:22:33:44:02").forEach(host::exec)
        assertEquals("reply true", rfid("init_rfid"))
    }

    @Test
    fun initOnKnownPdaUsesTheUartReader() {
        // A BLE reader is in range, yet the known device model still leads init to the UART
        // reader, and BLE stays disconnected.
        host.exec("rfid ble R6-1234 00:11:22:33:44:02")
        initUart()
        assertEquals(ConnectionStatus.CONNECTED, RFIDWithUHFUART.getInstance().connectStatus)
        assertEquals(ConnectionStatus.DISCONNECTED, RFIDWithUHFBLE.getInstance().connectStatus)
    }

    @Test
    fun initElsewhereConnectsTheR6ReaderWhoseTriggerOpensInventory() {
        host.exec("listen com.ixlebex.fixed_asset/notify")
        initBle()
        val from = host.lines().size
        host.exec("rfid key")
        // One key press yields two identical link_to_inventory events.
        assertEquals(List(2) { "event com.ixlebex.fixed_asset/notify {\"link_to_inventory\":\"1\"}" },
            await(from, "event", 2))
    }

    @Test
    fun loopInventoryStreamsEachTagUntilStopped() {
        initUart()
        host.exec("listen $data")
        // Events arrive in the order the tags were seeded.
        val tags = await(send("loopInventory"), "event", 2)
        assertEquals(listOf("event $data {\"epc\":\"E2000001\",\"rssi\":\"-40\"}", "event $data {\"epc\":\"E2000002\",\"rssi\":\"-70\"}"), tags)
        assertEquals("reply true", rfid("isLoopInventoryRunning"))
        assertEquals("reply true", rfid("stoploopInventory"))
        assertEquals("reply false", rfid("isLoopInventoryRunning"))
        // After stopping, a newly seeded tag must produce no event within 200 ms.
        val from = host.lines().size
        host.exec("rfid tag E2000003")
        host.waitFor(200)
        assertEquals(emptyList<String>(), host.lines().drop(from).filter { it.startsWith("event") })
    }

    @Test
    fun singleReadGivesTheStrongestTagOrNothing() {
        initUart()
        assertEquals("reply {\"epc\":\"E2000001\",\"rssi\":\"-40\"}", rfid("singleRead"))
        // With no tags in the field, singleRead answers an empty JSON object.
        host.exec("rfid clear")
        assertEquals("reply {}", rfid("singleRead"))
    }

    @Test
    fun switchPowerThenGetPower() {
        initUart()
        assertEquals("reply true", rfid("switchPower", ",\"power\":12"))
        assertEquals("reply 12", rfid("getPower"))
    }

    @Test
    fun sendRfidDataWritesTheEpc() {
        initUart()
        assertEquals("reply {\"isSuccess\":true}", rfid("send_rfid_data", ",\"data\":\"ABCD0001\",\"power\":20"))
        // The write landed on the strongest tag: E2000001 at -40 now reads back as ABCD0001 with
        // the same RSSI.
        assertEquals("reply {\"epc\":\"ABCD0001\",\"rssi\":\"-40\"}", rfid("singleRead"))
        // Without a data field the write reports failure.
        assertEquals("reply {\"isSuccess\":false}", rfid("send_rfid_data", ",\"power\":20"))
    }

    @Test
    fun locationStreamsTheTagsSignalUntilStopped() {
        initUart()
        val channel = "com.niibot.fixed_asset/rfid/location/dataStream"
        host.exec("listen $channel")
        // Each location event carries only the signal value, here 30 for E2000002. take(2) ignores
        // any later events.
        assertEquals(List(2) { "event $channel 30" }, await(send("start_location", ",\"epc\":\"E2000002\""), "event", 2).take(2))
        assertEquals("reply true", rfid("stop_location"))
        // Stopping again when nothing runs answers false.
        assertEquals("reply false", rfid("stop_location"))
    }

    @Test
    fun initAgainWhileTheBleReaderInventoriesIsAnswered() {
        initBle()
        // loopInventory is sent without waiting for its reply. The check is that init_rfid still
        // gets exactly one reply while the BLE reader inventories.
        send("loopInventory")
        assertEquals("reply true", rfid("init_rfid"))
    }

    @Test
    fun bleReaderReportsItsLinkAndDisconnects() {
        initBle()
        assertEquals("reply true", rfid("isConnecting"))
        assertEquals("reply false", rfid("isWorking"))
        assertEquals("reply true", rfid("disconnect"))
        assertEquals("reply false", rfid("isConnecting"))
    }
}
