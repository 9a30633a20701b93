/*
 * Keeps a handle view in step with a RecyclerView in both directions: list scrolls move the handle
 * through the scroll listener, and drags on the handle scroll the list and move the handle and
 * bubble. Positions are carried as a fraction from 0 to 1 of the track, which is the scroller's
 * height less the handle's height. setViewProvider must run before layout and touch handling can
 * work, since the handle and bubble come from the provider. setRecyclerView attaches the list and
 * rechecks visibility as its layout changes. manuallyChangingPosition is shared between the touch
 * listener and the scroll listener so the two don't move the handle against each other.
 */
package app.ui.fastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical fast scroller beside a RecyclerView: a handle that follows the list's scroll position
 * and can be dragged to jump through the list, with a bubble that shows the section name of the
 * position (when the adapter is a SectionNameProvider). The views and their animations come from
 * the FastScrollController set with setViewProvider.
 */
public class FastScrollerBase extends LinearLayout {

    @Nullable
    public RecyclerView recyclerView;
    @Nullable
    public FastScrollController viewProvider;
    @Nullable
    public SectionNameProvider sectionNameProvider;
    public View bubble;
    public View handle;
    @Nullable
    public TextView bubbleTextView;
    public int bubbleOffset;
    /** While the handle is dragged the list's scroll does not move it. */
    public boolean manuallyChangingPosition;

    /**
     * A single shared instance, so it can be removed from the previous list when setRecyclerView
     * is called again.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // The previous scroll state; only a change into or out of idle triggers show or hide, so a
        // switch between dragging and settling does nothing.
        public int lastState = RecyclerView.SCROLL_STATE_IDLE;

        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // getChildCount is zero until setViewProvider has added the bubble and handle.
            if (handle != null && !manuallyChangingPosition && getChildCount() > 0) {
                updateHandlePosition(rv);
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            FastScrollController provider = viewProvider;
            if (provider != null) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastState != RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollFinished(provider);
                } else if (newState != RecyclerView.SCROLL_STATE_IDLE && lastState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollStarted(provider);
                }
            }
            lastState = newState;
        }
    };

    public FastScrollerBase(Context context) {
        this(context, null);
    }

    public FastScrollerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the children draw beyond this layout's bounds.
        setClipChildren(false);
        setOrientation(HORIZONTAL);
    }

    /**
     * Takes the bubble and the handle from the provider.
     */
    public void setViewProvider(@NonNull FastScrollController provider) {
        // Clears the views of an earlier provider so only one bubble and one handle are present.
        removeAllViews();
        viewProvider = provider;
        // Gives the provider a back reference to this scroller.
        provider.view = this;
        bubble = provider.createTitleView(this);
        handle = provider.createContentView(this);
        bubbleTextView = provider.getTitleView();
        addView(bubble);
        addView(handle);
    }

    public void setRecyclerView(@NonNull RecyclerView rv) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = rv;
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Section names are read from the adapter the list has now; an adapter set on the list
        // later is not picked up here.
        sectionNameProvider = adapter instanceof SectionNameProvider ? (SectionNameProvider) adapter : null;
        rv.addOnScrollListener(scrollListener);
        invalidateVisibility();
        // Visibility is rechecked on each layout of the list, because the item count and scroll
        // range can change then.
        rv.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                invalidateVisibility();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Without a provider there is no handle to position yet.
        if (viewProvider == null || handle == null) {
            return;
        }
        // The touch listener is set again on every layout; each call replaces the handle's
        // previous listener.
        initHandleMovement();
        bubbleOffset = viewProvider.getBubbleOffset();
        if (!isInEditMode() && recyclerView != null) {
            updateHandlePosition(recyclerView);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initHandleMovement() {
        handle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the list and other parents from taking the drag as their own gesture.
                requestDisallowInterceptTouchEvent(true);
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    if (sectionNameProvider != null && action == MotionEvent.ACTION_DOWN && viewProvider != null) {
                        viewProvider.show();
                    }
                    // Set before moving, so the scroll events caused by scrollToPosition don't
                    // move the handle back through updateHandlePosition.
                    manuallyChangingPosition = true;
                    float relativePos = getRelativeTouchPosition(event);
                    setScrollerPosition(relativePos);
                    setRecyclerViewPosition(relativePos);
                    return true;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    manuallyChangingPosition = false;
                    if (sectionNameProvider != null && viewProvider != null) {
                        viewProvider.cancelAnimators();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public final float getRelativeTouchPosition(MotionEvent event) {
        float yInParent = event.getRawY() - getViewRawY(handle);
        // With a height of 1000 and a handle of 100 the track is 900 px, so a touch 450 px below
        // the y that getViewRawY returns gives 0.5; results outside 0..1 are clamped by the
        // callers.
        return yInParent / (getHeight() - handle.getHeight());
    }

    public static float getViewRawY(View view) {
        int[] location = new int[2];
        location[1] = (int) view.getY();
        ((View) view.getParent()).getLocationInWindow(location);
        return location[1];
    }

    public final void setRecyclerViewPosition(float relativePos) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        // With 200 items, 0.5 gives position 100 and 1.0 gives 200, which the clamp lowers to the
        // last position 199; a negative fraction becomes 0.
        int targetPos = (int) valueInRange(0, itemCount - 1, (int) (relativePos * (float) itemCount));
        recyclerView.scrollToPosition(targetPos);
        if (sectionNameProvider != null && bubbleTextView != null) {
            bubbleTextView.setText(sectionNameProvider.getSectionName(targetPos));
        }
    }

    public final void setScrollerPosition(float relativePos) {
        // With a height of 1000, a handle of 100 and a fraction of 0.5, the handle goes to 450 and
        // the bubble to 450 plus bubbleOffset, each clamped so it stays inside this view.
        bubble.setY(valueInRange(0, getHeight() - bubble.getHeight(),
                relativePos * (getHeight() - handle.getHeight()) + bubbleOffset));
        handle.setY(valueInRange(0, getHeight() - handle.getHeight(),
                relativePos * (getHeight() - handle.getHeight())));
    }

    public final void updateHandlePosition(RecyclerView rv) {
        int offset = rv.computeVerticalScrollOffset();
        int extent = rv.computeVerticalScrollExtent();
        int range = rv.computeVerticalScrollRange();
        // Offset 300, range 2000 and extent 1000 give 0.3; when the content fits (range no bigger
        // than extent) the fraction is 0, which avoids a division by zero.
        float relativePos = range - extent > 0 ? offset / (float) (range - extent) : 0f;
        setScrollerPosition(relativePos);
    }

    /**
     * The scroller is shown only for a list that has items and can scroll.
     */
    public final void invalidateVisibility() {
        RecyclerView rv = recyclerView;
        // No child at index 0 means the list has laid out no item views yet.
        if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0
                || rv.getChildAt(0) == null || !isScrollable(rv)) {
            super.setVisibility(INVISIBLE);
        } else {
            super.setVisibility(VISIBLE);
        }
    }

    public static boolean isScrollable(RecyclerView rv) {
        // Scrollable only when the content is taller than the list's own height.
        return rv.computeVerticalScrollRange() > rv.getHeight();
    }

    /**
     * The bubble and the handle animate in while the list scrolls and out once it stops.
     */
    public void onScrollStarted(FastScrollController provider) {
        ScrollAnimator bubbleAnimator = provider.getPrimaryAnimator();
        if (bubbleAnimator != null) {
            bubbleAnimator.show();
        }
        ScrollAnimator handleAnimator = provider.getSecondaryAnimator();
        if (handleAnimator != null) {
            handleAnimator.show();
        }
    }

    public void onScrollFinished(FastScrollController provider) {
        ScrollAnimator bubbleAnimator = provider.getPrimaryAnimator();
        if (bubbleAnimator != null) {
            bubbleAnimator.hide();
        }
        ScrollAnimator handleAnimator = provider.getSecondaryAnimator();
        if (handleAnimator != null) {
            handleAnimator.hide();
        }
    }

    /**
     * Clamps value to min..max, and max wins when it is below min; for example, valueInRange(0,
     * 900, 950) is 900.
     */
    public static float valueInRange(float min, float max, float value) {
        float minimum = Math.max(min, value);
        return Math.min(minimum, max);
    }
}
