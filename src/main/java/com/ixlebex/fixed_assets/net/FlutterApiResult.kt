/*
 * Success keeps both the data field and the whole response map. Fail carries the message and code.
 */
package com.ixlebex.fixed_assets.net

/**
 * Flutter network 请求结果。code 200 为成功，其它为失败并带服务端 message。
 */
sealed class FlutterApiResult {
    data class Success(val data: Any?, val raw: Map<String, Any?>) : FlutterApiResult()
    data class Fail(val message: String, val code: Int) : FlutterApiResult()
}
