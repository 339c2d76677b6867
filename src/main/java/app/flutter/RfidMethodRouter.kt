/*
 * Dispatches a Flutter method call by its name. Only "rfid_method" is handled: it is forwarded
 * with the engine and context to RfidMethodHandler. Any other method is ignored, and this router
 * sends no reply.
 */
package app.flutter

import android.content.Context
import app.rfid.RfidMethodHandler
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall

object RfidMethodRouter {
    fun route(call: MethodCall, flutterEngine: FlutterEngine, context: Context) {
        when (call.method) {
            "rfid_method" -> {
                RfidMethodHandler.handleMethodCall(call, flutterEngine, context)
            }
        }
    }
}
