/*
 * Returns the dialog's negative button TextView on each call, throwing if it is absent or another
 * type.
 */
package com.fenlerel.android.ui.dialogs

import android.view.View
import android.widget.TextView

internal class LargeIconDialogNegativeView(private val dialog: LargeIconDialog) : Function0<TextView> {
    override fun invoke(): TextView {
        return dialog.findViewById<View>(com.fenlerel.soldatra.R.id.negative_button)!! as TextView
    }
}
