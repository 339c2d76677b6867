package app.printer

import android.util.Pair
import com.melbebex.www.jcprintersdk.canstant.ErrorCode
import com.melbebex.www.jcprintersdk.util.ErrorCodeUtil

/**
 * Sorts a print error as the SDK reports it to the app (the ErrorCode category, the high byte
 * of the SDK code; -1 for an unknown one): 2 for a fault the SDK pauses on and the user can clear
 * and resume, 1 for one that ends the job, 0 for the user's own cancel. The text is the
 * category's.
 */
class PrintErrorMapper private constructor() {

    fun map(errorCode: Int): Pair<Int, String> {
        val kind = when {
            errorCode == ErrorCode.USER_CANCEL shr 8 -> 0
            ErrorCode.isPause(errorCode shl 8) -> 2
            else -> 1
        }
        return Pair(kind, ErrorCodeUtil.errorCodeToMsg(errorCode))
    }

    companion object {
        val instance: PrintErrorMapper by lazy { PrintErrorMapper() }
    }
}
