/*
 * When the dialog is clicked, stops the current scan on InventoryPdaRfidActivity and then restarts
 * it, whichever button was pressed.
 */
package com.ixlebex.fixed_assets.activity

import android.content.DialogInterface

class RetryScanListener(private val activity: InventoryPdaRfidActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        InventoryPdaRfidActivity.stopScanning(activity)
        InventoryPdaRfidActivity.restartScan(activity)
    }
}
