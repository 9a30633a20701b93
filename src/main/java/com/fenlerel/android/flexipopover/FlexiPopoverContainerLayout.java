/*
 * Linear container that, in touch mode, runs focus search with itself as the root through
 * FocusFinder instead of passing the search up to its parents; outside touch mode the default
 * search is used.
 */
package com.fenlerel.android.flexipopover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;

public final class FlexiPopoverContainerLayout extends ConfigurationHandlingLinearLayout {

    @SuppressWarnings("unused")
    public FlexiPopoverContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0, 0);
    }

    @Override
    public final View focusSearch(View focused, int direction) {
        if (isInTouchMode()) {
            // FocusFinder returns null when no focusable view in this layout lies in that
            // direction, so focus does not move out of the layout.
            return FocusFinder.getInstance().findNextFocus(this, focused, direction);
        } else {
            return super.focusSearch(focused, direction);
        }
    }
}
