/*
 * Runs a dialog's wrapped show listener whenever the login account changes while the dialog is
 * showing, not when the dialog first appears. The instance must be set as both the show and the
 * dismiss listener of one dialog. onShow opens an account-changed receiver that calls the wrapped
 * listener, and onDismiss closes that receiver.
 */
package com.fenlerel.login

import android.content.DialogInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class AccountChangedDialogListener(
    private val lifecycleOwner: LifecycleOwner,
    private val showListener: DialogInterface.OnShowListener?
) : DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    private var lifecycleReceiver: AccountChangedLifecycleReceiver? = null
    private val startEvent = Lifecycle.Event.ON_START

    override fun onDismiss(dialog: DialogInterface) {
        lifecycleReceiver?.also { old ->
            lifecycleReceiver = null
            old.close()
        }
    }

    override fun onShow(dialog: DialogInterface) {
        // Repeated onShow calls without a dismiss between them reuse the receiver instead of
        // leaving extra ones unclosed.
        if (lifecycleReceiver == null) {
            lifecycleReceiver = AccountChangedLifecycleReceiver(lifecycleOwner, startEvent) {
                showListener?.onShow(dialog)
            }
        }
    }
}
