package helper

import android.content.Context
import android.content.Intent

/**
 * Sets up the iData scan service for the inventory screens: scanning on, and codes sent in the
 * given output mode (1 = as the "android.intent.action.SCANRESULT" broadcast with extra "value").
 */
class SurplusHelper(private val context: Context) {
    fun start(outputMode: Int) {
        context.sendBroadcast(Intent("android.intent.action.BARCODESCAN").putExtra("android.intent.action.BARCODESCAN", true))
        context.sendBroadcast(Intent("android.intent.action.BARCODEOUTPUT").putExtra("android.intent.action.BARCODEOUTPUT", outputMode))
    }
}
