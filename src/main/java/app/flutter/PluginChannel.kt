/*
 * Registers a method-call handler that stores each call's Result, runs a callback with the call
 * and then answers with success(null) itself.
 */
package app.flutter

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

internal object PluginChannel {
    private var channel: MethodChannel? = null
    private var pendingResult: MethodChannel.Result? = null

    /**
     * Uses the same channel name as MethodChannelManager, so on one engine the later setup
     * replaces the earlier handler.
     */
    fun setup(flutterEngine: FlutterEngine, callback: (MethodCall) -> Unit) {
        channel = MethodChannel(
            flutterEngine.dartExecutor,
            "com.ixlebex.fixed_asset/plugin"
        ).apply {
            setMethodCallHandler { call, result ->
                handleCall(callback, call, result)
            }
        }
    }


    private fun handleCall(
        callback: (MethodCall) -> Unit,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        pendingResult = result
        callback(call)
        // The reply is sent as soon as the callback returns, so the callback must not answer this
        // Result itself.
        result.success(null)
    }


}
