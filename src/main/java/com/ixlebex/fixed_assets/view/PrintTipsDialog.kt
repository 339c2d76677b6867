/*
 * Shows a notice dialog that cannot be cancelled and has one button. The message and the button
 * label replace the layout's text only when they are not empty. The button dismisses the dialog
 * first and then runs define. The window is then made transparent and 70% of the screen wide.
 */
package com.ixlebex.fixed_assets.view

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixlebex.fixed_assets.R
import app.device.DensityUtils
import app.ui.setThrottledClick

/**
 * 打印提示弹窗
 */
class PrintTipsDialog(
    private val context: Activity,
    private val message: String = "",
    private val defineStr: String = "",
    private val define: () -> Unit = {},
) : AlertDialog(context) {

    @SuppressLint("SetTextI18n", "InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        val inflater = LayoutInflater.from(context)
        setView(inflater.inflate(R.layout.dialog_print_tips, null).apply {
            val cancelView = this.findViewById<View>(R.id.tvDefine)
            val messageView = this.findViewById<View>(R.id.tvMessage)
            // Here the dialog is dismissed before the callback runs, the reverse of the order used
            // by the buttons in CheckRfidPrintTipsDialog.
            cancelView.setThrottledClick {
                dismiss()
                define.invoke()
            }
            // Empty strings, which are the defaults, keep whatever text the layout already
            // defines.
            if (message.isNotEmpty()) {
                (messageView as TextView).text = message
            }

            if (defineStr.isNotEmpty()) {
                (cancelView as TextView).text = defineStr
            }

            setCancelable(false)

        })
        // super.onCreate comes after setView so that the custom view is the one that gets
        // installed.
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawableResource(R.drawable.bg_transparent)
        val params = window?.attributes
        params?.width = (DensityUtils.instance.screenWidth(context) * 0.7).toInt()
        window?.attributes = params
    }
}
