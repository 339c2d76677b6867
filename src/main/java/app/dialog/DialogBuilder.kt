package app.dialog

import android.app.AlertDialog
import android.content.DialogInterface

/**
 * A dialog set up step by step and shown on demand; button callbacks get only the dialog.
 */
interface DialogBuilder {
    fun show(): AlertDialog

    fun setTitle(title: CharSequence)

    fun setMessage(msg: CharSequence)

    fun setCancelable(cancelable: Boolean)

    fun setPositiveButton(text: String, onClick: (DialogInterface) -> Unit)

    fun setNegativeButton(text: String, onClick: (DialogInterface) -> Unit)
}
