/*
 * Receives any broadcast, logs it and sends a map with linkAction "5" through NotifyChannel; the
 * context and intent are not read.
 */
package com.ixlebex.fixed_assets.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import app.flutter.NotifyChannel

class InventoryReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtils.i(" InventoryReceiver 接收广播信息")

        val setParams = mutableMapOf<String, Any>(
            "linkAction" to "5",
        )
        NotifyChannel.send(setParams)
    }
}
