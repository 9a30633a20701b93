/*
 * Handles clicks for one of two actions chosen by kind: 0 reports a negative-button press on a
 * dialog to its listener, and any other value shows a toast with the price id of a plan option.
 */
package app.dialog

import android.content.DialogInterface
import android.view.View
import app.premium.GoPremiumContract
import app.premium.GoPremiumPopup
import com.fenlerel.android.ui.dialogs.LargeIconDialog
import kotlin.jvm.internal.Ref

/**
 * Target and argument are untyped and each kind casts them, so a pair that does not match kind
 * throws a ClassCastException on click.
 */
class DialogClickListener(private val target: Any, private val argument: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // Forward the click to the dialog's listener as a negative button press
            0 -> (target as DialogInterface.OnClickListener).onClick(argument as LargeIconDialog, DialogInterface.BUTTON_NEGATIVE)
            else -> (target as GoPremiumPopup).callback.showToast(((argument as Ref.ObjectRef<*>).element as GoPremiumContract.PlanOption).price.id)
        }
    }
}
