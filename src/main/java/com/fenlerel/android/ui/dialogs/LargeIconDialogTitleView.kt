/*
 * Returns the dialog's title TextView on each call, throwing if it is absent or another type.
 */
package com.fenlerel.android.ui.dialogs

import android.view.View
import android.widget.TextView

internal class LargeIconDialogTitleView(private val dialog: LargeIconDialog) : Function0<TextView> {
    override fun invoke(): TextView {
        return dialog.findViewById<View>(com.facebook.R.id.title)!! as TextView
    }
}
