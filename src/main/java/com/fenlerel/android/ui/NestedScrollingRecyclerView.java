/*
 * Before a RecyclerView handles a mouse-wheel scroll itself, offers the vertical amount to
 * nested-scrolling parents as a pre-scroll. An optional listener is told just before and just
 * after that offer.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

public class NestedScrollingRecyclerView extends RecyclerView {

    public float scrollFactor;

    public NestedScrollingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        final ViewConfiguration vc = ViewConfiguration.get(context);
        // Pixels per unit of AXIS_VSCROLL, taken from the platform view configuration.
        scrollFactor = ViewConfigurationCompat.getScaledVerticalScrollFactor(vc, context);
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        if (!isLayoutFrozen()) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                if (scrollListener != null) {
                    scrollListener.onBeforeGenericScroll();
                }

                // A short nested scroll of type 0 (touch) is opened and closed around the single
                // pre-scroll.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, 0);
                // Negated so that wheel-up, a positive axis value, becomes a negative dy toward
                // the top. A value of 1 with factor 64 gives -64, and the int cast truncates
                // toward zero.
                float vScroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL) * scrollFactor;
                // No consumed array is passed, so whatever parents take is not subtracted; the
                // base still handles the whole event afterwards.
                dispatchNestedPreScroll(0, (int) vScroll, null, null, 0);
                stopNestedScroll();

                if (scrollListener != null) {
                    scrollListener.onAfterGenericScroll();
                }
            }
        }
        return super.onGenericMotionEvent(event);
    }

    public GenericScrollListener scrollListener;

    public void setGenericEventNestedScrollListener(GenericScrollListener listener) {
        this.scrollListener = listener;
    }

    public GenericScrollListener getListener() {
        return scrollListener;
    }

    public interface GenericScrollListener {
        void onBeforeGenericScroll();
        void onAfterGenericScroll();
    }
}
