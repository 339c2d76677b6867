/*
 * Defines a CoroutineScope extension that runs one FlutterApiDSL request. The DSL block is filled
 * in, FlutterApiClient.request suspends until the channel answers, and the result is routed to the
 * DSL callbacks.
 */
@file:JvmName("FlutterApiClientKt")

package com.ixlebex.fixed_assets.net

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * DSL 入口：在 Main 调度器上发起请求，按结果回调 onSuccess / onFail，最后回调 onComplete。
 */
fun <T> CoroutineScope.flutterApi(dsl: FlutterApiDSL<T>.() -> Unit) {
    launch(Dispatchers.Main) {
        val req = FlutterApiDSL<T>()
        // The builder block runs inside the launched coroutine, so it runs on the Main dispatcher.
        req.dsl()
        try {
            when (val result = FlutterApiClient.request(
                url = req.url,
                method = req.method,
                params = req.params,
                queryParams = req.queryParams,
                showErrorMsg = req.showErrorMsg
            )) {
                is FlutterApiResult.Success -> {
                    // With no parser, the cast to T is unchecked at runtime. A wrong type only
                    // fails where onSuccess uses the value as its real type.
                    val parsed = req.parser.let { if (it != null) it(result.data) else result.data as T }
                    req.onSuccess?.invoke(parsed)
                }
                is FlutterApiResult.Fail -> req.onFail?.invoke(result.message, result.code)
            }
        } catch (e: CancellationException) {
            // This is rethrown so that cancellation is never reported through onFail. onComplete
            // in finally still runs.
            throw e
        } catch (e: Exception) {
            // This also catches anything thrown by the parser or by onSuccess, so
            // onFail can run after onSuccess.
            req.onFail?.invoke(e.message ?: "未知错误", -1)
        } finally {
            req.onComplete?.invoke()
        }
    }
}
