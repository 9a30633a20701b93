/*
 * Contract for taking a packed color int tint and a panel-shown signal.
 */
package app.popup;

import androidx.annotation.ColorInt;

public interface ToolbarThemed
{
    void setTintColor(final @ColorInt int p0);

    void onPanelShown();
}
