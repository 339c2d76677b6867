/*
 * Turns a lambda that takes the dialog into a DialogInterface.OnClickListener, ignoring which
 * button fired.
 */
package app.dialog

import android.content.DialogInterface

internal class PositiveClickListener(
    private val onClick: (DialogInterface) -> Unit
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        onClick(dialog)
    }
}
