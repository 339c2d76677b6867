/*
 * Bridges a Flutter method channel to the Sensors Analytics Android SDK and forwards the SDK's
 * tracked events as logs to Aliyun SLS. Attaching to the engine opens the "sensors_flutter_plugin"
 * channel and keeps the Application. Incoming calls are dispatched by name to initSdk, login or
 * track, with missing arguments replaced by empty strings or an empty map. Forwarding to SLS
 * exists only after initSdk has registered its function listener. The SLS client gets its
 * credentials from the inner token emitter, which fetches a JSON document by GET from the
 * configured URL.
 */
package sensors.flutter

import android.app.Application
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.ServerInfo
import com.sensorsdata.analytics.android.sdk.external.SLSTokenData
import com.sensorsdata.analytics.android.sdk.external.SLSTokenEmitter
import com.sensorsdata.analytics.android.sdk.plugin.property.SACustomizePropertyPlugin
import com.sensorsdata.analytics.android.sdk.support.AliyunSLSClientSupport
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/** SensorsFlutterPlugin */
class SensorsFlutterPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  lateinit var channel : MethodChannel
  /**
   * Set in onAttachedToEngine; while it is still null, the SDK calls below receive a null context.
   */
  var application: Application? = null
  fun initSdk(
    bizName: String,
    appName: String,
    logProject: String,
    logStore: String,
    language: String,
    serverUrl: String
  ) {
    // The emitter keeps serverUrl for token fetches; an empty serverUrl (from a missing argument)
    // makes URL() throw MalformedURLException inside emit, which then returns null.
    val serverInfo = ServerInfo.builder()
      .setBizName(bizName)
      .setAppName(appName)
      .setLogProject(logProject)
      .setLogStore(logStore)
      .setLanguage(language)
      .setEmitter(TokenHttpEmitter(serverUrl)).build()

    // Events go to Aliyun SLS (below), not to a Sensors Analytics receiver: no server url.
    val saConfigOptions = SAConfigOptions(null)

    saConfigOptions.enableLog(true)
    saConfigOptions.enableSession(true)

    // The SDK is started before sharedInstance() is used for plugin and listener registration.
    SensorsDataAPI.startWithConfigOptions(application?.applicationContext, saConfigOptions)
    SensorsDataAPI.sharedInstance().registerPropertyPlugin(SACustomizePropertyPlugin(application, false))
    // Each tracked event, with its properties, is logged to SLS with the server info's project,
    // store and token emitter.
    val slsClient = AliyunSLSClientSupport.getInstance(application, serverInfo)
    // Only calls named trackEvent are forwarded, sending their eventJSON object; every other
    // function name is ignored.
    SensorsDataAPI.sharedInstance().addFunctionListener { function, args ->
      if (function == "trackEvent") slsClient.addLog(args.getJSONObject("eventJSON"))
    }
  }

  fun login(loginId: String) {
    SensorsDataAPI.sharedInstance().login(loginId)
  }

  fun track(eventName: String, viewName: String, properties: Map<String, Any>) {
    val sensor = SensorsDataAPI.sharedInstance(application?.applicationContext)
    // put replaces any existing key, so viewName wins: properties {"view_name":"a","x":1} with
    // viewName "b" are tracked as {"view_name":"b","x":1}.
    val pppperties = JSONObject(properties)
      .put("view_name", viewName)
    sensor.track(eventName, pppperties)
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "sensors_flutter_plugin")
    channel.setMethodCallHandler(this)
    this.application = flutterPluginBinding.applicationContext as Application
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler stops further calls from reaching this instance.
    channel.setMethodCallHandler(null)
  }

  /**
   * Each handled method runs synchronously and then replies success(null); unknown method names
   * get notImplemented.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "getPlatformVersion" -> result.success("Android ${android.os.Build.VERSION.RELEASE}")
      "initSdk" -> {
        val bizName = call.argument<String>("bizName") ?: ""
        val appName = call.argument<String>("appName") ?: ""
        val logProject = call.argument<String>("logProject") ?: ""
        val logStore = call.argument<String>("logStore") ?: ""
        val language = call.argument<String>("language") ?: ""
        val serverUrl = call.argument<String>("serverUrl") ?: ""
        initSdk(bizName, appName, logProject, logStore, language, serverUrl = serverUrl)
        result.success(null)
      }
      "login" -> {
        val loginId = call.argument<String>("loginId")
        login(loginId ?: "")
        result.success(null)
      }
      "track" -> {
        val eventName = call.argument<String>("eventName") ?: ""
        val viewName = call.argument<String>("viewName") ?: ""
        // Without properties, the event carries only view_name.
        val properties = call.argument<Map<String, Any>>("properties") ?: mutableMapOf()
        track(eventName, viewName, properties)
        result.success(null)
      }
      else -> result.notImplemented()
    }
  }
  /**
   * Supplies SLS credentials by downloading them from serverUrl each time emit is called.
   */
  inner class TokenHttpEmitter constructor(val serverUrl: String) :
    SLSTokenEmitter {
    override fun emit(): SLSTokenData? {
      var urlConnection: HttpURLConnection? = null
      var `in`: InputStream? = null
      var tokenData: SLSTokenData? = null
      try {
        urlConnection = URL(serverUrl).openConnection() as HttpURLConnection
        // Redirects are not followed, so a 3xx response body is parsed as it stands.
        urlConnection.instanceFollowRedirects = false
        urlConnection.doOutput = false
        urlConnection.requestMethod = "GET"
        urlConnection.connectTimeout = 30000
        urlConnection.readTimeout = 30000
        // Reading the status sends the request; for a not-found status inputStream throws
        // FileNotFoundException and the error body is read instead.
        urlConnection.responseCode
        try {
          `in` = urlConnection.inputStream
        } catch (e: FileNotFoundException) {
          `in` = urlConnection.errorStream
        } catch (e: IOException) {
          // Other read failures leave the stream null, so the throw below reaches the outer
          // IOException handler.
          e.printStackTrace()
        }
        var result = readStream(`in` ?: throw IOException("no response body"))
        `in`.close()
        // An empty body yields null; the finally block still closes the connection.
        if (android.text.TextUtils.isEmpty(String(result))) {
          return null
        }
        val jsonObject = JSONObject(String(result))
        // The token sits two levels deep, under data.data (a missing level is a JSONException);
        // optString yields "" and optLong yields 0 for an absent field.
        val dataObj = jsonObject.getJSONObject("data");
        val fromData = dataObj.getJSONObject("data");
        // A missing field gives "" or 0 here rather than failing, so a partial token object still
        // produces token data.
        tokenData = SLSTokenData(
          fromData.optString("accessKeyId"),
          fromData.optString("accessKeySecret"),
          fromData.optString("securityToken"),
          fromData.optString("endpoint"),
          fromData.optLong("tokenExpireTime")
        )
      } catch (e: UnsupportedEncodingException) {
        // Every caught failure only prints its trace, so tokenData stays null and null is
        // returned.
        e.printStackTrace()
      } catch (e: ProtocolException) {
        e.printStackTrace()
      } catch (e: MalformedURLException) {
        e.printStackTrace()
      } catch (e: IOException) {
        e.printStackTrace()
      } catch (e: JSONException) {
        e.printStackTrace()
      } finally {
        // Runs on every exit, including the early return for an empty body.
        closeQuietly(`in`, urlConnection)
      }
      return tokenData
    }

    /**
     * Each close is wrapped on its own, so a failure while closing the stream still lets
     * disconnect run.
     */
    fun closeQuietly(`in`: InputStream?, urlConnection: HttpURLConnection?) {
      try {
        `in`?.close()
      } catch (ignored: Exception) {
      }
      try {
        urlConnection?.disconnect()
      } catch (ignored: Exception) {
      }
    }

    @Throws(IOException::class)
    fun readStream(`is`: InputStream): ByteArray {
      // Copies the stream in 8192-byte chunks until read returns -1; a 20000-byte body is read as
      // 8192, 8192 and 3616 bytes.
      var bo = ByteArrayOutputStream()
      val by = ByteArray(8192)
      var len = 0
      while (`is`.read(by, 0, by.size).also { len = it } != -1) {
        bo.write(by, 0, len)
      }
      bo.flush()
      return bo.toByteArray()
    }
  }
}
