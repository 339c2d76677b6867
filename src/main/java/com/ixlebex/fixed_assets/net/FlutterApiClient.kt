/*
 * Turns a callback-based platform channel call into a suspending function that returns
 * FlutterApiResult. The request fields are packed into an argument map. The success callback or
 * the error callback then resumes the suspended coroutine exactly once, with Success or Fail.
 */
package com.ixlebex.fixed_assets.net

import app.flutter.MethodChannelManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 通过 Flutter MethodChannel 的 api_request 调用接口，
 * 通过 suspendCancellableCoroutine 在回调中恢复协程。
 */
object FlutterApiClient {

    suspend fun request(
        url: String,
        method: String = "GET",
        params: Any? = null,
        queryParams: Map<String, Any>? = null,
        showErrorMsg: Boolean = true
    ): FlutterApiResult = suspendCancellableCoroutine { cont ->
        val args = mutableMapOf<String, Any>(
            "url" to url,
            "method" to method,
            "showErrorMsg" to showErrorMsg
        )
        // A null params or queryParams is left out of the map rather than sent under its key.
        if (params != null) args["params"] = params
        if (queryParams != null) args["queryParams"] = queryParams

        MethodChannelManager.invokeMethod("api_request", args,
            success = { result ->
                val map = result as? Map<String, Any?>
                if (map == null) {
                    // A reply that is not a map, such as a string, becomes Fail with code -1.
                    cont.resume(FlutterApiResult.Fail("响应格式错误", -1))
                    return@invokeMethod
                }
                val code = (map["code"] as? Number)?.toInt() ?: -1
                if (code == 200) {
                    // A missing or non-numeric code falls back to -1 and ends in Fail. A code of
                    // 200.0 passes, because toInt gives 200.
                    cont.resume(FlutterApiResult.Success(map["data"], map))
                } else {
                    // If the message is null, the fixed fallback text is used. For example, {code:
                    // 401} gives Fail(请求失败, 401).
                    val msg = map["message"]?.toString() ?: "请求失败"
                    cont.resume(FlutterApiResult.Fail(msg, code))
                }
            },
            error = { code, msg ->
                cont.resume(FlutterApiResult.Fail(msg ?: "未知错误", code?.toIntOrNull() ?: -1))
            }
        )
    }
}
