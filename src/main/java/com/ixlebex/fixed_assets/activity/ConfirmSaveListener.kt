/*
 * Saves scan results when the dialog is clicked: it shows loading and stops scanning, then runs
 * save on InventoryPdaRfidActivity. The save callback starts saveData, and only saveData's
 * callback dismisses loading and finishes with code 6.
 */
package com.ixlebex.fixed_assets.activity

import android.content.DialogInterface

class ConfirmSaveListener(private val activity: InventoryPdaRfidActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.showLoading("保持数据中")
        InventoryPdaRfidActivity.stopScanning(activity)
        InventoryPdaRfidActivity.save(activity) {
            saveAndCheck(activity)
        }
    }

    companion object {
        private fun saveAndCheck(activity: InventoryPdaRfidActivity) {
            activity.showLoading("保持数据中")
            InventoryPdaRfidActivity.saveData(activity) {
                onSaveComplete(activity)
            }
        }

        private fun onSaveComplete(activity: InventoryPdaRfidActivity) {
            activity.dismissLoading()
            InventoryPdaRfidActivity.finishWithCode(activity, 6)
        }
    }
}
