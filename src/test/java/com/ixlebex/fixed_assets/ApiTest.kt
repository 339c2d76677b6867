/*
 * Sends flutterApi requests through the host and checks the callback order. A request goes to Dart
 * as an "api_request" call on the plugin channel. The host's "answer" command returns Dart's
 * result, and "fail" returns a channel error. Each case must end with exactly one of success or
 * fail, followed by complete.
 */
package com.ixlebex.fixed_assets

import com.ixlebex.fixed_assets.net.flutterApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiTest : AppTest() {

    private fun request(outcome: MutableList<String>) {
        // The request is launched on the main dispatcher, so host.pump runs the main looper until
        // the call has gone out to Dart.
        CoroutineScope(Dispatchers.Main).flutterApi<Map<String, Any?>> {
            url = "/app/tag/sizeList"
            queryParams = mapOf("printerName" to "B50")
            onSuccess { outcome += "success ${it["name"]}" }
            onFail { msg, code -> outcome += "fail $code $msg" }
            onComplete { outcome += "complete" }
        }
        host.pump()
    }

    @Test
    fun apiRequestGoesThroughDartAndItsAnswerReachesTheCaller() {
        val outcome = mutableListOf<String>()
        request(outcome)
        val call = host.last("dart")!!
        assertTrue(call, call.startsWith("dart com.ixlebex.fixed_asset/plugin api_request {"))
        assertTrue(call, call.contains("\"url\":\"/app/tag/sizeList\"") && call.contains("\"method\":\"GET\""))
        // Code 200 with a data object reaches onSuccess with that object, then onComplete.
        host.exec("answer {\"code\":200,\"data\":{\"name\":\"40x30\"}}")
        assertEquals(listOf("success 40x30", "complete"), outcome)
    }

    @Test
    fun nonSuccessCodesAndChannelErrorsTakeTheFailPath() {
        val outcome = mutableListOf<String>()
        request(outcome)
        // A code other than 200 reaches onFail with the body's code and message.
        host.exec("answer {\"code\":401,\"message\":\"expired\"}")
        request(outcome)
        // A channel error passes its own code and message to onFail.
        host.exec("fail 500 down")
        request(outcome)
        // A JSON array instead of an object fails with code -1 and the format-error message.
        host.exec("answer [1]")
        assertEquals(
            listOf("fail 401 expired", "complete", "fail 500 down", "complete", "fail -1 响应格式错误", "complete"),
            outcome
        )
    }
}
