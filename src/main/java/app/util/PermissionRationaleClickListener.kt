/*
 * Sends the button presses of a permission rationale dialog to its owning StoragePermissionDialog,
 * which acts as the PermissionRequester.
 */
package app.util

import android.content.DialogInterface
import com.fenlerel.android.ui.Debug
import app.core.PermissionRequester
import app.dialog.PermissionRationaleDialog

class PermissionRationaleClickListener(@JvmField val owner: StoragePermissionDialog) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val requester: PermissionRequester = owner

        if (Debug.checkAssert(dialog is PermissionRationaleDialog)) {
            (dialog as PermissionRationaleDialog)
        }

        // Any other button, such as neutral, does nothing.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                requester.requestPermission(false)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                requester.showRetryDialog()
            }
        }
    }
}
