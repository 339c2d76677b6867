/*
 * Shared base for UHF RFID readers that links an IUHF device to Flutter. init stores and
 * initialises the device, loads the beep sound and registers two EventChannels; their sinks
 * receive tag maps during inventory and integer values during location. Inventory runs a polling
 * coroutine on the IO dispatcher and posts each tag on the main thread, while location values
 * arrive through notifyLocation. Every public operation throws "Rfid is not init" when
 * readerNullable is null, so init must run first. Subclasses supply isConnected.
 */
package app.rfid

import android.content.Context
import app.device.SoundPlayer
import app.json.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.ixlebex.fixed_assets.R
import com.rscja.deviceapi.interfaces.IUHF
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class RfidReaderBase {

    /**
     * Only init assigns this. The reader getter below asserts non-null with !!, which is why each
     * method checks readerNullable before using reader.
     */
    var readerNullable: IUHF? = null
        private set

    private val reader
        get() = readerNullable!!

    /**
     * Stays null until Flutter starts listening. Sends use ?., so events sent before a listener
     * attaches are dropped.
     */
    var dataSink: EventChannel.EventSink? = null

    var locationSink: EventChannel.EventSink? = null

    private val locationChannelName = "com.niibot.fixed_asset/rfid/location/dataStream"

    private val dataChannelName = "com.niibot.fixed_asset/rfid/dataStream"

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    protected lateinit var appContext: Context

    fun init(flutterEngine: FlutterEngine, rfidInstant: IUHF, context: Context) {
        readerNullable = rfidInstant
        appContext = context.applicationContext
        // If reader.init returns false, check throws IllegalStateException. The sound and channels
        // are then never set up, although readerNullable is already assigned.
        check(reader.init(appContext)) { "Rfid init fail" }
        SoundPlayer.loadSound(appContext, R.raw.beep)
        registerDataChannel(flutterEngine)
        registerLocationChannel(flutterEngine)
    }


    fun registerDataChannel(flutterEngine: FlutterEngine) {
        EventChannel(flutterEngine.dartExecutor, dataChannelName).setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(o: Any?, eventSink: EventChannel.EventSink?) {
                dataSink = eventSink
            }

            // Cancelling leaves the stored sink in place; this also holds for the location
            // channel.
            override fun onCancel(o: Any?) {}
        })
    }


    fun registerLocationChannel(flutterEngine: FlutterEngine) {
        EventChannel(flutterEngine.dartExecutor, locationChannelName).setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(o: Any?, eventSink: EventChannel.EventSink?) {
                locationSink = eventSink
            }

            override fun onCancel(o: Any?) {}
        })
    }


    fun startInventory() {
        if (readerNullable != null) {
            // When startInventoryTag returns false, the method throws and no coroutine is
            // launched.
            if (reader.startInventoryTag()) {
                val single = AtomicBoolean(false)
                // Each call launches a new coroutine in a fresh scope that nothing else holds. It
                // ends only when it sees that the reader has stopped working.
                CoroutineScope(Dispatchers.IO).launch {
                    while (isActive) {
                        if (single.get()) {
                            delay(100)
                            continue
                        }
                        // After the reader stops, for example after stopInventory, the coroutine
                        // cancels itself. The continue then re-checks isActive, which is now
                        // false, and the loop exits.
                        if (!reader.isWorking) {
                            single.set(false)
                            this.cancel()
                            continue
                        }
                        // A null result means the buffer is empty, and the loop polls again
                        // immediately.
                        var info = reader.readTagFromBuffer()
                        if (info == null) {
                            continue
                        }

                        LogUtils.i(" 读取 数据 ${info.epc} 强度${info.rssi} ")
                        // Sound and EventSink calls run on the main thread, because Flutter
                        // channel messages must be sent from the platform thread.
                        withContext(Dispatchers.Main) {
                            SoundPlayer.playAtSystemVolume(appContext)
                            // The tag is serialised to JSON and parsed back into a Map, which the
                            // channel codec can send.
                            dataSink?.success(JsonUtils.fromJson(JsonUtils.toJson(info), Map::class.java))
                        }
                    }
                }
            } else {
                throw Exception("Rfid startInventoryTag fail")
            }
        } else {
            throw Exception("Rfid is not init")
        }
    }


    fun stopInventory(): Boolean {
        if (readerNullable != null) {
            return reader.stopInventory()
        } else {
            throw Exception("Rfid is not init")
        }
    }


    //  停止查找
    fun stopLocation(): Boolean {
        if (readerNullable != null) {
            return reader.stopLocation()
        } else {
            throw Exception("Rfid is not init")
        }
    }

    //  读写器是否正在工作
    fun isReaderWorking(): Boolean {
        if (readerNullable != null) {
            return reader.isWorking
        } else {
            throw Exception("Rfid is not init")
        }
    }

    //  测试是否连接上
    abstract fun isConnected(): Boolean

    //  读取一个标签
    fun readSingleTag(): Map<String, Any> {
        // An empty map is returned when no tag answers; only a tag that is found triggers the
        // beep.
        var result: Map<String, Any> = mapOf()
        if (readerNullable != null) {
            val info = reader.inventorySingleTag()
            if (info != null) {
                LogUtils.i("播放音频")
                SoundPlayer.playAtSystemVolume(appContext)
                result = JsonUtils.fromJson(JsonUtils.toJson(info), Map::class.java) as Map<String, Any>
            }
        } else {
            throw Exception("Rfid is not init")
        }
        return result
    }


    //  开启查找
    fun startLocation(epc: String, context: Context) {
        if (readerNullable != null) {
            // Each location value from the reader goes through notifyLocation. A false status is
            // only logged, not thrown.
            val status = reader.startLocation(context, epc, 0x01, 0x20) { value -> notifyLocation(this, value) }
            LogUtils.i("RFID 开启定位$status")
            if (!status) {
                LogUtils.i("RFID 开启定位失败")
            }
        } else {
            throw Exception("Rfid is not init")
        }
    }

    fun getPower(): Int {
        if (readerNullable != null) {
            return reader.power
        } else {
            throw Exception("Rfid is not init")
        }
    }

    fun setPower(value: Int): Boolean {
        if (readerNullable != null) {
            return reader.setPower(value)
        } else {
            throw Exception("Rfid is not init")
        }
    }

    @Throws(Exception::class)
    fun writeEpc(epc: String, power: Int): Boolean {
        if (readerNullable != null) {
            // Power is applied before the write, so it stays at the given value afterwards.
            reader.setPower(power)
            return reader.writeDataToEpc("00000000", epc)
        } else {
            throw Exception("Rfid is not init")
        }
    }


    companion object {
        /**
         * The beep is played with the value only when the value is non-zero and the reader is
         * working, but the value is always sent to the location sink. For example, a value of 0
         * produces no sound, yet 0 still reaches Flutter. instance.reader throws if init was never
         * called.
         */
        fun notifyLocation(instance: RfidReaderBase, value: Int) {
            if (value != 0 && instance.reader.isWorking) {
                SoundPlayer.playSound(value)
            }
            instance.locationSink?.success(value)
        }
    }
}
