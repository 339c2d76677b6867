/*
 * Shows a dialog that cannot be cancelled and has two buttons. Each button runs its caller's
 * callback and then dismisses the dialog. After the base onCreate, the window gets a transparent
 * background and a width of 70% of the screen.
 */
package com.ixlebex.fixed_assets.view

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ixlebex.fixed_assets.R
import app.device.DensityUtils
import app.ui.setThrottledClick

/**
 * RFID 打印检查提示对话框
 */
class CheckRfidPrintTipsDialog(
    private val context: Activity,
    private val positiveButtoningListener: () -> Unit,
    private val negativeButtonListener: () -> Unit,
) : AlertDialog(context) {

    @SuppressLint("SetTextI18n", "InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        val inflater = LayoutInflater.from(context)
        // setView has to run before super.onCreate, because AlertDialog builds its content from
        // the view set at that point.
        setView(inflater.inflate(R.layout.dialog_check_rfid_print_tips, null).apply {
            this.findViewById<View>(R.id.tvPositiveButton).setThrottledClick {
                positiveButtoningListener.invoke()
                dismiss()
            }

            this.findViewById<View>(R.id.tvNegativeButton).setThrottledClick {
                negativeButtonListener.invoke()
                dismiss()
            }
            // This call resolves to the dialog, not the inflated view, so the back key and outside
            // taps won't close it.
            setCancelable(false)
        })
        super.onCreate(savedInstanceState)
        // The window is adjusted after super.onCreate. For example, a screen 1080 px wide gives a
        // dialog 756 px wide.
        window?.setBackgroundDrawableResource(R.drawable.bg_transparent)
        val params = window?.attributes
        params?.width = (DensityUtils.screenWidth(context) * 0.7).toInt()
        window?.attributes = params
    }
}
