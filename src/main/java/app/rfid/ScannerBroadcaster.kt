/*
 * Controls the device's barcode scanner service through system broadcasts. Settings intents switch
 * sound and vibration feedback while keeping broadcast send mode, and enable intents switch
 * scanning on or off. listenForScans registers a receiver whose filter action is the value held in
 * scannerPackage.
 */
package app.rfid

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter

object ScannerBroadcaster {
    var scannerPackage = "com.android.server.melbebex"

    var enabledAction = "com.android.scanner.ENABLED"

    /**
     * enableFeedback and disableFeedback send the same extras except sound_play and viberate. Both
     * name scannerPackage as the broadcast action for results and set endchar to NONE.
     */
    fun enableFeedback(activity: Activity) {
        activity.sendBroadcast(Intent("com.android.scanner.service_settings").apply {
            putExtra("action_barcode_broadcast", scannerPackage)
            putExtra("barcode_send_mode", "BROADCAST")
            putExtra("key_barcode_broadcast", "value")
            putExtra("sound_play", true)
            putExtra("viberate", true)
            putExtra("endchar", "NONE")
        })
    }

    fun disableFeedback(activity: Activity) {
        activity.sendBroadcast(Intent("com.android.scanner.service_settings").apply {
            putExtra("action_barcode_broadcast", scannerPackage)
            putExtra("barcode_send_mode", "BROADCAST")
            putExtra("key_barcode_broadcast", "value")
            putExtra("sound_play", false)
            putExtra("viberate", false)
            putExtra("endchar", "NONE")
        })
    }

    //  开启/关闭扫码
    fun enableScanner(activity: Activity) {
        // The action is written as a literal here, so changing enabledAction does not affect these
        // broadcasts.
        activity.sendBroadcast(Intent("com.android.scanner.ENABLED").apply {
            putExtra("enabled", true)
        })
    }

    fun disableScanner(activity: Activity) {
        activity.sendBroadcast(Intent("com.android.scanner.ENABLED").apply {
            putExtra("enabled", false)
        })
    }

    /**
     * listen scans
     */
    fun listenForScans(receiver: BroadcastReceiver?, activity: Activity) {
        // The filter matches the action that the feedback settings name in
        // action_barcode_broadcast. Priority is set to the largest Int value.
        activity.registerReceiver(receiver, IntentFilter(scannerPackage).apply {
            priority = 0x7fffffff
        })
    }
}
