/*
 * Shows a rate prompt as a RateIntroDialog fragment under the EulaController contract and reports
 * when it closes. show counts the display, passes the CountedAction to the dialog as a serialized
 * argument and keeps the activity's fragment manager. dismiss finds the dialog again by the same
 * tag. Both fields are lateinit, so setListener and then show must run before dismiss.
 */
package com.fenlerel.office.rate_popup

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.fenlerel.android.ui.Debug
import com.fenlerel.libfilemng.EulaController
import com.fenlerel.office.rate_dialog.CountedAction
import com.fenlerel.office.rate_popup.dialogs.RateIntroDialog
import app.accounts.ops.RateDialogHelper

class LorneZo(private val source: CountedAction) : EulaController {
    companion object {
        const val RATE_POPUP_FRAGMENT_TRANSACTION_TAG = "RATE_POPUP_FRAGMENT_TRANSACTION_TAG"
        const val SOURCE_KEY = "SOURCE_KEY"
    }

    private lateinit var fragmentManager: FragmentManager
    private lateinit var closeListener: EulaController.ResultListener

    override fun setListener(closeListener: EulaController.ResultListener) {
        this.closeListener = closeListener
    }

    override fun show(activity: Activity?) {
        // The counter goes up before the dialog is attempted, so a show that throws is still
        // counted.
        RateDialogHelper.incrementShowsCounter()

        fragmentManager = (activity as FragmentActivity).supportFragmentManager
        val rateDialog = RateIntroDialog()
        val args = Bundle()
        args.putSerializable(SOURCE_KEY, source)

        rateDialog.arguments = args
        try {
            rateDialog.show(fragmentManager, RATE_POPUP_FRAGMENT_TRANSACTION_TAG)
        } catch (t: Throwable) {
            Debug.wtf(t)
        }
    }

    override fun dismiss() {
        val fragment = fragmentManager.findFragmentByTag(RATE_POPUP_FRAGMENT_TRANSACTION_TAG)
        val fragmentDialog = if (fragment is DialogFragment) fragment else null

        // State loss is allowed so dismissal can run after the activity has saved its state; a
        // missing or non-dialog fragment is skipped.
        fragmentDialog?.dismissAllowingStateLoss()

        // The listener gets false on every dismiss, whether or not a dialog was found.
        closeListener.onResult(this, false)
    }
}
