package app.rfid

import android.app.Application
import android.os.Looper
import app.flutter.MethodChannelManager
import app.flutter.NotifyChannel
import app.flutter.RfidMethodRouter
import com.rscja.deviceapi.RFIDWithUHFBLE
import com.rscja.deviceapi.RFIDWithUHFBase
import com.rscja.deviceapi.RFIDWithUHFUART
import com.rscja.deviceapi.entity.UHFTAGInfo
import com.rscja.deviceapi.interfaces.ConnectionStatus
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBuild

/** The "rfid_method" calls as Dart makes them on the plugin channel, on the reader stand-ins. */
@RunWith(RobolectricTestRunner::class)
class RfidMethodTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val engine = FlutterEngine(app)

    @Before
    fun setUp() {
        MethodChannelManager.setup(engine) { RfidMethodRouter.route(it, engine, app) }
        NotifyChannel.register(engine)
        RFIDWithUHFBase.FIELD += listOf(UHFTAGInfo("E2000001", "-40"), UHFTAGInfo("E2000002", "-70"))
    }

    @After
    fun tearDown() {
        RFIDWithUHFUART.getInstance().stopInventory()
        RFIDWithUHFBLE.getInstance().disconnect()
        RFIDWithUHFBase.FIELD.clear()
        RFIDWithUHFBLE.IN_RANGE.clear()
    }

    /** A Dart call: its reply, waited for while the main looper runs. */
    private fun call(name: String, vararg args: Pair<String, Any>): Any? = await(send(name, *args), 1).single()

    private fun send(name: String, vararg args: Pair<String, Any>): MutableList<Any?> {
        val replies = CopyOnWriteArrayList<Any?>()
        engine.dartExecutor.callFromDart("com.ixlebex.fixed_asset/plugin", "rfid_method",
            mapOf("methodName" to name, *args), object : MethodChannel.Result {
                override fun success(result: Any?) { replies += result }
                override fun error(code: String, message: String?, details: Any?) { replies += "error $code" }
                override fun notImplemented() { replies += "notImplemented" }
            })
        return replies
    }

    private fun listen(channel: String): MutableList<Any?> {
        val events = CopyOnWriteArrayList<Any?>()
        engine.dartExecutor.listen(channel, object : EventChannel.EventSink {
            override fun success(event: Any?) { events += event }
            override fun error(code: String, message: String?, details: Any?) {}
            override fun endOfStream() {}
        })
        return events
    }

    private fun <T> await(list: MutableList<T>, count: Int): MutableList<T> {
        val end = System.currentTimeMillis() + 3000
        while (list.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return list
    }

    private fun initUart() {
        ShadowBuild.setManufacturer("CHAINWAY")
        assertEquals(true, call("init_rfid"))
    }

    private fun initBle() {
        ShadowBuild.setManufacturer("unknown")
        RFIDWithUHFBLE.IN_RANGE += listOf("00:11:22:33:44:01" to "Headset", "00:11:22:33:44:02" to "R6-1234").map { (mac, name) ->
            ShadowBluetoothDevice.newInstance(mac).also { shadowOf(it).setName(name) }
        }
        assertEquals(true, call("init_rfid"))
    }

    @Test
    fun initOnKnownPdaUsesTheUartReader() {
        initUart()
        assertEquals(ConnectionStatus.CONNECTED, RFIDWithUHFUART.getInstance().connectStatus)
    }

    @Test
    fun initElsewhereConnectsTheR6ReaderWhoseTriggerOpensInventory() {
        val notify = listen("com.ixlebex.fixed_asset/notify")
        initBle()
        RFIDWithUHFBLE.getInstance().pressTrigger()
        assertEquals(listOf(mapOf("link_to_inventory" to "1"), mapOf("link_to_inventory" to "1")), notify)
    }

    @Test
    fun loopInventoryStreamsEachTagUntilStopped() {
        initUart()
        val tags = listen("com.niibot.fixed_asset/rfid/dataStream")
        send("loopInventory")
        await(tags, 2)
        assertEquals(listOf(mapOf("epc" to "E2000001", "rssi" to "-40"), mapOf("epc" to "E2000002", "rssi" to "-70")), tags)
        assertEquals(true, call("isLoopInventoryRunning"))
        assertEquals(true, call("stoploopInventory"))
        assertEquals(false, call("isLoopInventoryRunning"))
        RFIDWithUHFBase.FIELD += UHFTAGInfo("E2000003", "-50")
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, tags.size)
    }

    @Test
    fun singleReadGivesTheStrongestTagOrNothing() {
        initUart()
        assertEquals(mapOf("epc" to "E2000001", "rssi" to "-40"), call("singleRead"))
        RFIDWithUHFBase.FIELD.clear()
        assertEquals(emptyMap<String, Any>(), call("singleRead"))
    }

    @Test
    fun switchPowerThenGetPower() {
        initUart()
        assertEquals(true, call("switchPower", "power" to 12))
        assertEquals(12, call("getPower"))
        assertEquals(false, call("switchPower", "power" to 31))
    }

    @Test
    fun sendRfidDataWritesTheEpc() {
        initUart()
        assertEquals(mapOf("isSuccess" to true), call("send_rfid_data", "data" to "ABCD0001", "power" to 20))
        assertEquals(mapOf("epc" to "ABCD0001", "rssi" to "-40"), call("singleRead"))
        assertEquals(mapOf("isSuccess" to false), call("send_rfid_data", "power" to 20))
    }

    @Test
    fun locationStreamsTheTagsSignalUntilStopped() {
        initUart()
        val values = listen("com.niibot.fixed_asset/rfid/location/dataStream")
        send("start_location", "epc" to "E2000002")
        assertEquals(listOf(30, 30), await(values, 2).take(2))
        assertEquals(true, call("stop_location"))
        assertEquals(false, call("stop_location"))
    }

    @Test
    fun bleReaderReportsItsLinkAndDisconnects() {
        initBle()
        assertEquals(true, call("isConnecting"))
        assertEquals(false, call("isWorking"))
        assertEquals(true, call("disconnect"))
        assertEquals(false, call("isConnecting"))
    }
}
