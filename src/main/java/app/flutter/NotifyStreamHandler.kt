/*
 * Hands the sink of each new listener to NotifyChannel; cancelling leaves the stored sink
 * unchanged.
 */
package app.flutter

import io.flutter.plugin.common.EventChannel

internal class NotifyStreamHandler : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        NotifyChannel.setSink(events)
    }

    override fun onCancel(arguments: Any?) {
        // no-op
    }
}
