/*
 * Static helpers that pass a content description or tooltip to a SupportMenuItem and return the
 * item that call gives back, so calls can be chained.
 */
package menu;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemHelper {
    @NonNull
    public static MenuItem setContentDescription(SupportMenuItem menuItem, @Nullable CharSequence contentDescription) {
        return menuItem.setContentDescription(contentDescription);
    }

    @NonNull
    public static MenuItem setTooltipText(SupportMenuItem menuItem, @Nullable CharSequence tooltipText) {
        return menuItem.setTooltipText(tooltipText);
    }
}
