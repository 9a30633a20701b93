/*
 * Vertical LinearLayout that caps its own measured height at a limit set through
 * setMaxGovernedHeight and reports size changes to the DropDownPopup registered as its
 * HeightChangeListener. Each measure pass records the incoming specs, measures normally, and
 * measures again at exactly the cap when the content is taller, posting a BranchRunnable when the
 * popup's tryBeginShow accepts that cap. When the height changes, onSizeChanged writes the new
 * height into the popup's verticalOffset and fires the popup's layoutListener. A maxHeight of -2
 * means no cap.
 */
package app.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.task2.BranchRunnable;

public final class GovernedLinearLayout extends LinearLayout implements HeightGovernedView
{
    /**
     * Must be a DropDownPopup, since every use below casts it to that class.
     */
    public HeightChangeListener heightListener;
    /**
     * Volatile, and written under the same lock as onMeasure, so a cap set from another thread is
     * seen by the next measure pass; -2 turns the cap off.
     */
    public volatile int maxHeight;
    public int height;
    public int width;

    public GovernedLinearLayout(final Context context) {
        super(context);
        this.maxHeight = -2;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public final void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.heightListener != null) {
            ((DropDownPopup)this.heightListener).dismissIfOrientationChanged(configuration);
        }
    }

    @Override
    public final synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The raw measure specs are kept, not pixel sizes, and are what getLastMeasureSpecWidth
        // and getLastMeasureSpecHeight return.
        this.width = widthMeasureSpec;
        this.height = heightMeasureSpec;
        int measuredHeight = this.getMeasuredHeight();
        final int maxHeight = this.maxHeight;
        // Taller than the cap: measure again at exactly the cap, and notify the popup.
        if (this.maxHeight != -2 && measuredHeight > maxHeight) {
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY));
            // post defers the runnable until after this measure pass, so it never runs inside the
            // layout itself.
            if (this.heightListener != null && ((DropDownPopup)this.heightListener).tryBeginShow(maxHeight)) {
                this.post((Runnable)new BranchRunnable(this, 10));
            }
        }
        int resultHeight = this.getMeasuredHeight();
        // With an UNSPECIFIED spec and a ListView first child, the measured height is multiplied
        // by the item count and then capped: a 60 px measure with 5 items gives 300, and a cap of
        // 200 measures again at exactly 200 and reports 200.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            try {
                final View child = this.getChildAt(0);
                if (child instanceof ListView) {
                    resultHeight = resultHeight * ((ListView)child).getCount();
                    if (maxHeight != -2 && resultHeight > maxHeight) {
                        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY));
                        resultHeight = maxHeight;
                        if (this.heightListener != null && ((DropDownPopup)this.heightListener).tryBeginShow(maxHeight)) {
                            this.post((Runnable)new BranchRunnable(this, 10));
                        }
                    }
                    else {
                        // Integer.MIN_VALUE is the bit pattern of MeasureSpec.AT_MOST, so the cap
                        // acts here as an upper bound.
                        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, Integer.MIN_VALUE));
                    }
                }
            }
            catch (Exception ignored) {}
        }
        // Only the height is replaced; the width comes from the last super.onMeasure call.
        this.setMeasuredDimension(this.getMeasuredWidth(), resultHeight);
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        if (oldh != h && this.heightListener != null) {
            final DropDownPopup dropDownPopup = (DropDownPopup)this.heightListener;
            // The new height is stored as the popup's vertical offset before its layout listener
            // is called, so the listener reads the updated value; the arguments passed are
            // placeholders.
            dropDownPopup.verticalOffset = h;
            if (dropDownPopup.layoutListener != null) {
                dropDownPopup.layoutListener.onLayoutChange(null, 0, 0, 0, 0, 0, 0, 0, 0);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public synchronized void setMaxGovernedHeight(final int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public int getLastMeasureSpecHeight() {
        return this.height;
    }

    @Override
    public int getLastMeasureSpecWidth() {
        return this.width;
    }

    @Override
    public void setChildHeightChangeListener(final HeightChangeListener heightListener) {
        this.heightListener = heightListener;
    }
}
