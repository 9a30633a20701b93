/*
 * Looks up the dialog's logo view on each call, throwing if it is missing or not an
 * AppCompatImageView.
 */
package com.fenlerel.android.ui.dialogs

import android.view.View
import androidx.appcompat.widget.AppCompatImageView

internal class LargeIconDialogLogoView(private val dialog: LargeIconDialog) : Function0<AppCompatImageView> {
    override fun invoke(): AppCompatImageView {
        return dialog.findViewById<View>(com.fenlerel.soldatra.R.id.logo)!! as AppCompatImageView
    }
}
