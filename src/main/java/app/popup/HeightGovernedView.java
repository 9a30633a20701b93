/*
 * Contract shared by both governed views; addView and getWidth match View methods, and
 * HeightChangeListener is an empty marker type.
 */
package app.popup;

import android.view.View;

public interface HeightGovernedView
{
    void addView(final View p0);

    int getLastMeasureSpecHeight();

    int getLastMeasureSpecWidth();

    int getWidth();

    void setChildHeightChangeListener(final HeightChangeListener p0);

    void setMaxGovernedHeight(final int p0);

    public interface HeightChangeListener
    {
    }
}
