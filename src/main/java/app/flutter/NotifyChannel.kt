/*
 * Pushes events to Flutter over an event channel. register installs a stream handler that stores
 * the listener's sink here, and send emits to that sink. send does nothing until a listener has
 * subscribed.
 */
package app.flutter

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel

internal object NotifyChannel {
    private var sink: EventChannel.EventSink? = null

    fun register(flutterEngine: FlutterEngine) {
        EventChannel(flutterEngine.dartExecutor, "com.ixlebex.fixed_asset/notify")
            .setStreamHandler(NotifyStreamHandler())
    }

    fun setSink(eventSink: EventChannel.EventSink?) {
        sink = eventSink
    }

    fun send(method: Any?) {
        sink?.success(method)
    }
}
