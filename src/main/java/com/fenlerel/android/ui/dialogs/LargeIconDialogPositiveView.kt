package com.fenlerel.android.ui.dialogs

import android.view.View
import android.widget.TextView

internal class LargeIconDialogPositiveView(private val dialog: LargeIconDialog) : Function0<TextView> {
    override fun invoke(): TextView {
        // The colored button is returned when dismissOnAction is set, otherwise the plain one;
        // throws if it is missing.
        return dialog.findViewById<View>(
            if (dialog.dismissOnAction)
                com.fenlerel.soldatra.R.id.positive_button_colored
            else
                com.fenlerel.soldatra.R.id.positive_button
        )!! as TextView
    }
}
