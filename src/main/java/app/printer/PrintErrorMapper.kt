package app.printer

import android.util.Pair
import com.melbebex.www.jcprintersdk.util.ErrorCodeUtil

/**
 * Sorts an SDK print error (ErrorCode: category in the high byte) for the print screens: 2 for a
 * fault the user can clear and then resume (cover, paper, battery, heat, ribbon, print head,
 * busy), 1 for one that ends the job, 0 for the user's own cancel. The text is the category's.
 */
class PrintErrorMapper private constructor() {

    fun map(errorCode: Int): Pair<Int, String> {
        val category = errorCode shr 8
        val kind = when (category) {
            0x05 -> 0
            0x01, 0x02, 0x03, 0x07, 0x09, 0x0A, 0x0B, 0x0C, 0x0D -> 2
            else -> 1
        }
        return Pair(kind, ErrorCodeUtil.errorCodeToMsg(category))
    }

    companion object {
        val instance: PrintErrorMapper by lazy { PrintErrorMapper() }
    }
}
