/*
 * Exercises the Flutter plugin by calling its channel methods as Dart would, with local HTTP
 * servers answering for the token and IP location services. The first test initialises the SDK,
 * waits for the IP lookup, logs in and tracks an event, then inspects the log the SLS producer
 * client recorded. The second test checks that an unknown method is not implemented. It also
 * checks that a token server answering 500 makes a direct SLS upload throw ConnectErrorException.
 */
package sensors.flutter

import android.app.Application
import android.os.Looper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.ServerInfo
import com.sensorsdata.analytics.android.sdk.exceptions.ConnectErrorException
import com.sensorsdata.analytics.android.sdk.support.AliyunSLSClientSupport
import com.sun.net.httpserver.HttpServer
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The "sensors_flutter_plugin" channel, the SLS upload with its token emitter, the custom properties. */
@RunWith(RobolectricTestRunner::class)
class SensorsFlutterPluginTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val servers = mutableListOf<HttpServer>()
    /**
     * Written from the server threads and read by the test thread, so it is a copy-on-write list.
     */
    private val requests = CopyOnWriteArrayList<String>()

    @After
    fun stop() = servers.forEach { it.stop(0) }

    /** A server on this machine answering [path] with [status] and [body]; returns its base url. */
    private fun serve(port: Int, path: String, status: Int, body: String): String {
        // Port 0 lets the system pick a free port, and the returned url reads the port actually
        // bound.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext(path) { exchange ->
            requests.add(exchange.requestURI.toString())
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        servers.add(server)
        return "http://127.0.0.1:${server.address.port}$path"
    }

    /** A Dart call on the plugin's channel; returns what the plugin answered. */
    private fun call(engine: FlutterEngine, method: String, args: Any?): Any? {
        // Read as soon as callFromDart returns, so a reply delivered later leaves this "no answer"
        // marker.
        var answer: Any? = "no answer"
        engine.dartExecutor.callFromDart("sensors_flutter_plugin", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(code: String, message: String?, details: Any?) { answer = "error $code" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        return answer
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Gives up after 500 rounds of idling the main looper and sleeping 20 ms, about ten
        // seconds in all.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    @Test
    fun trackedEventReachesSlsWithTokenAndCustomProperties() {
        val tokenUrl = serve(0, "/token", 200,
            """{"data":{"data":{"accessKeyId":"ak","accessKeySecret":"sk","securityToken":"sts-1","endpoint":"127.0.0.1","tokenExpireTime":3600}}}""")
        // the IP location service named in res/values/analytics.xml
        serve(18089, "/ip", 200, """{"data":{"ip":"10.1.2.3","country":"中国","region":"浙江","city":"杭州"}}""")
        val engine = FlutterEngine(app)
        engine.plugins.add(SensorsFlutterPlugin())

        assertEquals("Android 15", call(engine, "getPlatformVersion", null))
        // serverUrl points the plugin at the token server started above.
        assertEquals(null, call(engine, "initSdk", mapOf("bizName" to "asset", "appName" to "fixed_assets",
            "logProject" to "asset-log", "logStore" to "events", "language" to "zh", "serverUrl" to tokenUrl)))
        waitFor("the IP location") { requests.any { it.startsWith("/ip") } }
        assertEquals(null, call(engine, "login", mapOf("loginId" to "u42")))
        // The event must be tracked after the location is stored, or it would lack the $ip and
        // $city checked below.
        waitFor("the location stored") {
            com.sensorsdata.analytics.android.sdk.support.AliyunIPLocationSupport.getInstance(app)
                .getIpLocation().optString("ip") == "10.1.2.3"
        }
        // called after the plugin's own listener: the SLS client exists once this has run (the test
        // reading it earlier would race the SDK's thread creating it)
        var tracked = false
        SensorsDataAPI.sharedInstance().addFunctionListener { function, _ -> if (function == "trackEvent") tracked = true }
        assertEquals(null, call(engine, "track", mapOf("eventName" to "view", "viewName" to "102",
            "properties" to mapOf("module_code" to "print"))))

        waitFor("the event in SLS") { tracked }
        val sent = AliyunSLSClientSupport.getInstance(app, null).logProducerClient.sent.firstOrNull { it.log.content["event"] == "view" }
        // The test traces project and logstore from logProject and logStore, topic from appName,
        // and the token from securityToken "sts-1".
        assertEquals(listOf("asset-log", "events", "fixed_assets", "sts-1"),
            listOf(sent!!.project, sent!!.logstore, sent!!.topic, sent!!.securityToken))
        assertTrue(requests.contains("/token"))
        // The id given to login shows up as the login identity of the tracked event.
        assertEquals("u42", JSONObject(sent!!.log.content["identities"]!!).getString("\$identity_login_id"))
        val properties = JSONObject(sent!!.log.content["properties"]!!)
        assertEquals("102", properties.getString("view_name"))
        assertEquals("print", properties.getString("module_code"))
        assertEquals("10.1.2.3", properties.getString("\$ip"))
        assertEquals("杭州", properties.getString("\$city"))
        assertTrue(properties.getString("\$user_agent").isNotEmpty())
    }

    @Test
    fun failedTokenFetchIsASendErrorAndUnknownMethodsAreNotImplemented() {
        val engine = FlutterEngine(app)
        val plugin = SensorsFlutterPlugin()
        engine.plugins.add(plugin)
        // "flush" has no handler in the plugin, so the call reports notImplemented.
        assertEquals("notImplemented", call(engine, "flush", null))

        val emitter = plugin.TokenHttpEmitter(serve(0, "/token", 500, """{"code":500,"msg":"no token"}"""))
        // Builds the SLS client directly with the failing emitter, bypassing initSdk.
        val sls = AliyunSLSClientSupport.getInstance(app,
            ServerInfo.builder().setLogProject("asset-log").setLogStore("events").setEmitter(emitter).build())
        try {
            sls.addLog(JSONObject().put("event", "view"))
            fail("sent without a token")
        } catch (e: ConnectErrorException) {
            // Confirms that the failure came after the token url was actually requested.
            assertTrue(requests.contains("/token"))
        }
    }
}
