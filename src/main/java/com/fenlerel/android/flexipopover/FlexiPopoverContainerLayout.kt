/*
 * A linear layout hosting popover content that changes focus search in touch mode. There,
 * FocusFinder searches only within this layout. Outside touch mode, the normal search, which can
 * go through parent views, applies.
 */
package com.fenlerel.android.flexipopover

import android.content.Context
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout

@StabilityInferred(parameters = 1)
class FlexiPopoverContainerLayout(
    context: Context,
    attrs: AttributeSet?
) :
    ConfigurationHandlingLinearLayout(context, attrs, 0, 0) {
    override fun focusSearch(focused: View?, direction: Int): View? =
        if (isInTouchMode) {
            FocusFinder.getInstance().findNextFocus(this, focused, direction)
        } else {
            super.focusSearch(focused, direction)
        }
}
