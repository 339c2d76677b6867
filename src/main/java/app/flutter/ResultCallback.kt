/*
 * Adapts two lambdas to MethodChannel.Result. success passes the result on, error passes only the
 * code and message, and notImplemented calls neither lambda.
 */
package app.flutter

import io.flutter.plugin.common.MethodChannel

class ResultCallback(
    private val onSuccess: (Any?) -> Unit,
    private val onError: (String, String?) -> Unit
) : MethodChannel.Result {
    override fun success(result: Any?) {
        onSuccess(result)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        onError(errorCode, errorMessage)
    }

    override fun notImplemented() {
        // no-op
    }
}
