/*
 * Owns a two-way method channel with Flutter. setup installs a handler that stores each incoming
 * call's Result and passes the call to a callback, so that replyResult can answer it later.
 * invokeMethod sends calls to Dart and routes the answers to optional lambdas. setup must run
 * first; until then invokeMethod drops calls and replyResult has nothing to answer.
 */
package app.flutter

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object MethodChannelManager {
    private var channel: MethodChannel? = null
    private var pendingResult: MethodChannel.Result? = null

    fun invokeMethod(
        method: String,
        map: Map<String, Any?>,
        success: (Any?) -> Unit = this::ignoreResult,
        error: (String, String?) -> Unit = this::ignoreError
    ) {
        channel?.invokeMethod(method, map, ResultCallback(success, error))
    }

    private fun ignoreResult(result: Any?) {

    }

    private fun ignoreError(errorCode: String, errorMessage: String?) {

    }

    /**
     * Exceptions thrown by success, such as a second reply to the same Result, are swallowed.
     */
    fun replyResult(result: Any?) {
        try {
            pendingResult?.success(result)
        } catch (e: Exception) {
        }
    }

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
        // Only the latest Result is kept, so an earlier unanswered call can no longer be answered
        // through replyResult.
        pendingResult = result
        callback(call)
    }


}
