/*
 * Spinner that ignores touches while not clickable and, under an AT_MOST width, sizes itself to
 * the selected item rather than the widest one. A custom click listener replaces the default
 * dropdown behavior. A second listener is called on every setSelection, even when the position
 * does not change, and setSelectionWONotify skips that call.
 */
package com.fenlerel.android.ui.qualabex;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerItemPicker extends AppCompatSpinner
{
    /**
     * Cached so onConfigurationChanged can tell when a rotation has occurred.
     */
    public int orientation;
    /**
     * Reused buffer that receives the background drawable's padding during measuring.
     */
    public Rect paddingRect = new Rect();
    public ViewGroup.LayoutParams defaultLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public SpinnerItemPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning true consumes the event, so neither the spinner nor its children react while
        // it is not clickable.
        if (!isClickable())
            return true;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation)
        {
            orientation = newConfig.orientation;
            // On a change of orientation, the detach hook is run directly, as if the view had left
            // its window.
            onDetachedFromWindow();
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!isClickable())
            return true;

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Only AT_MOST is recomputed, from the selected item's width plus the horizontal padding,
        // capped at the spec size. For an item 150 wide with padding of 8 and 8 and a limit of
        // 300, the new width is min(167, 300) = 167.
        if (mode == MeasureSpec.AT_MOST)
        {
            Adapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 0)
            {
                int position = getSelectedItemPosition();
                View item = adapter.getView(position, null, this);
                // The view is built without a parent, so wrap_content params are supplied when
                // none are set.
                if (item.getLayoutParams() == null)
                    item.setLayoutParams(defaultLayoutParams);
                item.measure(widthMeasureSpec, heightMeasureSpec);
                int w = item.getMeasuredWidth();

                int padLeft, padRight;
                Drawable background = getBackground();
                if (background != null)
                {
                    // When there is a background, its padding replaces the view's own padding in
                    // the width sum.
                    background.getPadding(paddingRect);
                    padLeft = paddingRect.left;
                    padRight = paddingRect.right;
                }
                else
                {
                    padLeft = getPaddingLeft();
                    padRight = getPaddingRight();
                }
                w = Math.min(w + padLeft + padRight + 1, MeasureSpec.getSize(widthMeasureSpec));
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public OnClickListener clickListener;
    public OnItemSelectedListener itemSelectedListener;
    public boolean notifyEnabled = true;

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        // The listener is stored, not registered with the view; performClick then calls it in
        // place of the default behavior.
        this.clickListener = l;
    }

    public void setOnItemSelectedEvenIfUnchangedListener(final OnItemSelectedListener listener)
    {
        // Called from setSelection after every selection, including re-selecting the current
        // position.
        this.itemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position)
    {
        super.setSelection(position, true);
        if (itemSelectedListener != null && notifyEnabled)
        {
            itemSelectedListener.onItemSelected(this, getSelectedView(),
                    position, getItemIdAtPosition(position));
        }
    }

    public void setSelectionWONotify(int position)
    {
        // notifyEnabled is cleared around the selection so the listener stays silent. The shown
        // text is then copied from a freshly built adapter view for that position.
        notifyEnabled = false;
        setSelection(position, true);
        if (getChildCount() > 0)
        {
            View child = getChildAt(0);
            View item = getAdapter().getView(position, null, null);
            if (child instanceof TextView && item instanceof TextView)
            {
                ((TextView) child).setText(((TextView) item).getText());
            }

        }
        notifyEnabled = true;
    }

    @Override
    public final boolean performClick()
    {
        // Without a custom listener, the spinner's own click handling runs; otherwise only the
        // listener runs, and true is returned.
        if (clickListener == null)
            return super.performClick();
        else
        {
            clickListener.onClick(this);
            return true;
        }
    }
}
