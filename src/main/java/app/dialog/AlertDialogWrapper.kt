/*
 * Adapts the platform AlertDialog.Builder to the DialogBuilder interface. Each setter forwards to
 * one builder that the wrapper keeps, and show() builds and displays a dialog from whatever was
 * set before it.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertDialogWrapper(
    val context: Context,
) : DialogBuilder {
    private val builder: AlertDialog.Builder = AlertDialog.Builder(context)

    override fun show(): AlertDialog = builder.show()

    override fun setTitle(title: CharSequence) {
        builder.setTitle(title)
    }

    override fun setMessage(msg: CharSequence) {
        builder.setMessage(msg)
    }

    override fun setCancelable(cancelable: Boolean) {
        builder.setCancelable(cancelable)
    }

    /**
     * The platform's button index is dropped; the lambda receives only the dialog, through a
     * listener object.
     */
    override fun setPositiveButton(text: String, onClick: (DialogInterface) -> Unit) {
        builder.setPositiveButton(text, PositiveClickListener(onClick))
    }

    override fun setNegativeButton(text: String, onClick: (DialogInterface) -> Unit) {
        builder.setNegativeButton(text, NegativeClickListener(onClick))
    }

}
