/*
 * Handles a click in one of two ways, chosen by xconst. With 0, it reads the plan option boxed in
 * xref and passes that option's price id to the popup's callback.showToast. With any other value,
 * it acts as a backspace key on the EditText in xref, which belongs to a
 * VaultLoginFullScreenDialog.
 */
package app.premium

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog
import kotlin.jvm.internal.Ref

class ClickAction(val target: Any, val xref: Any , val xconst : Int ) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (xconst) {
            0 -> (target as GoPremiumPopup).run {
                // The box is read when the click happens, so the option used is whatever element
                // holds at that moment.
                val screenOptionMainBtn = xref as Ref.ObjectRef<GoPremiumContract.PlanOption>
                callback.showToast(
                    screenOptionMainBtn.element.price.id
                )
            }

            else -> {
                val goPremiumPopup = target as VaultLoginFullScreenDialog
                val passwordEntryEditText = xref as EditText
                passwordEntryEditText.run {
                    val currentText = text.toString()
                    val selectionEnd = selectionEnd
                    // Deletes the character before the cursor
                    if (!TextUtils.isEmpty(currentText) && selectionEnd != 0) {
                        setText(text.delete(selectionEnd - 1, selectionEnd))
                        setSelection(selectionEnd - 1)
                        // Only when the last character is removed are the continue button disabled
                        // and the delete key hidden.
                        if (TextUtils.isEmpty(text.toString())) {
                            goPremiumPopup.continueButton.isEnabled = false
                            goPremiumPopup.deleteKeyView.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

}
