/*
 * Inflates dialog_task_print_tips into a dialog and wires its message and three buttons to the
 * callbacks passed in. The constructor only stores these values, and all view work happens in
 * onCreate when the dialog is first shown.
 */
package com.ixlebex.fixed_assets.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.device.DensityUtils
import app.ui.setThrottledClick
import com.ixlebex.fixed_assets.R

/**
 * Shown when a task's settings no longer match the printer: edit the task, print anyway, or
 * cancel. Each choice closes the dialog, then runs its action.
 */
class TaskPrintTipsDialog(
    private val context: Activity,
    private val message: String,
    private val onEdit: () -> Unit,
    private val onPrint: () -> Unit,
    private val onCancel: () -> Unit,
) : AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // setView has to come before super.onCreate, because AlertDialog installs its content
        // there; a view set later would not appear.
        setView(LayoutInflater.from(context).inflate(R.layout.dialog_task_print_tips, null).apply {
            findViewById<TextView>(R.id.tvMessage).text = message
            choice(R.id.tvEditTask, onEdit)
            choice(R.id.tvPrintTask, onPrint)
            choice(R.id.tvCancelTask, onCancel)
        })
        // Back presses and outside taps leave the dialog open, so the user has to pick one of the
        // buttons.
        setCancelable(false)
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawableResource(R.drawable.bg_transparent)
        val params = window?.attributes
        // The dialog is 70% of the screen width, so a 1080 px screen gives 756 px.
        params?.width = (DensityUtils.screenWidth(context) * 0.7).toInt()
        window?.attributes = params
    }

    private fun View.choice(id: Int, action: () -> Unit) {
        findViewById<View>(id).setThrottledClick {
            dismiss()
            action()
        }
    }
}
