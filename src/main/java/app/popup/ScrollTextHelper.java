/*
 * Adapts FlingHelper to a ScrollableTextView by reading the scroll offsets of the view passed in.
 * getViewScrollX and getViewScrollY cast their argument, so passing another view type throws
 * ClassCastException.
 */
package app.popup;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import app.widget.scroll.FlingHelper;
import com.fenlerel.office.ui.ScrollableTextView;

public final class ScrollTextHelper extends FlingHelper
{
    public final ScrollableTextView scrollView;

    public ScrollTextHelper(ScrollableTextView scrollTextView, Context context)
    {
        super(context);
        this.scrollView = scrollTextView;
    }

    @Override
    public final int getViewScrollX(@NonNull View v)
    {
        return ((ScrollableTextView) v).getScrollX();
    }

    @Override
    public final int getViewScrollY(@NonNull View v)
    {
        return ((ScrollableTextView) v).getScrollY();
    }
}
