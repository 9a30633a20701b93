/*
 * Draws a divider line along the top edge and a rounded handle centered in the view, tinted from a
 * theme color state list by the current drawable state. Every touch event goes to a
 * TouchSlopTracker. Once it flags vertical movement, the view starts a vertical nested scroll and
 * passes each deltaY, first as a pre-scroll and then as a scroll, to the nested scrolling parent
 * through the helper. The scroll stops on up or cancel, and nestedScrolling records whether one is
 * active. onScrollFinishCallback is only stored and handed back through its getter and setter.
 */
package com.fenlerel.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.fenlerel.soldatra.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Drag handle that forwards vertical drags as nested scrolling.
 * It tracks touches by itself rather than through a gesture detector.
 */
public final class HandleView extends View implements NestedScrollingChild, UiCallbacks {
    public final NestedScrollingChildHelper nestedScrollingHelper = new NestedScrollingChildHelper(this);
    /**
     * Field initializers run after the View constructor has stored the context, so getContext()
     * already works here and in the dimension fields below.
     */
    public final TouchSlopTracker touchTracker = new TouchSlopTracker(getContext());
    public boolean nestedScrolling;
    public Function1<? super Boolean, Unit> onScrollFinishCallback;
    /**
     * Reused for every pre-scroll: index 1 receives the part of dy the parent consumed, and
     * startNestedScroll zeroes both entries.
     */
    public final int[] nestedConsumed = { 0, 0 };

    /**
     * Half sizes let onDraw place the handle symmetrically around the canvas center.
     */
    public final float halfHeight = getContext().getResources().getDimension(R.dimen.mstrt_inner_handle_height) / 2;
    public final float halfWidth = getContext().getResources().getDimension(R.dimen.mstrt_inner_handle_width) / 2;
    public final float innerRadius = getContext().getResources().getDimension(R.dimen.mstrt_handle_view_inner_radius);
    public final RectF handleRect = new RectF();
    public final Paint fillPaint = new Paint();
    public final Paint linePaint = new Paint();
    {
        linePaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.mstrt_handle_line_height));
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.skeleton_gray));
    }

    public final ColorStateList handleColors;

    public HandleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();
        theme.resolveAttribute(R.attr.handleViewDrawable, value, true);
        int resourceId = value.resourceId;
        // When the lookup gives no color state list, a plain gray list is used, so handleColors is
        // never null.
        ColorStateList colors = ContextCompat.getColorStateList(context, resourceId == 0 ? value.data : resourceId);
        if (colors == null) {
            colors = ColorStateList.valueOf(Color.GRAY);
        }
        handleColors = colors;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(false);
        }
        // The helper only dispatches nested scroll calls while enabled, so this is needed for the
        // drag forwarding in onTouchEvent.
        setNestedScrollingEnabled(true);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        // Picks the color for the current state, falling back to the list's default, and redraws.
        fillPaint.setColor(handleColors.getColorForState(getDrawableState(), handleColors.getDefaultColor()));
        invalidate();
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0f, 0f, getRight(), 0f, linePaint);
        int hCenter = canvas.getWidth() / 2;
        int vCenter = canvas.getHeight() / 2;
        // With a 200 by 40 canvas, a half width of 16 and a half height of 3, the handle spans x
        // 84 to 116 and y 17 to 23.
        handleRect.set(hCenter - halfWidth, vCenter - halfHeight, hCenter + halfWidth, vCenter + halfHeight);
        canvas.drawRoundRect(handleRect, innerRadius, innerRadius, fillPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent (MotionEvent event) {
        // A disabled handle still consumes every event but does nothing with it.
        if (!isEnabled()) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP && nestedScrolling) {
            // clear the pressed state left by an unfinished nested scroll
            setPressed(false);
            nestedScrolling = false;
        }

        super.onTouchEvent(event);
        // The tracker sees each event before the switch, so verticalMove and deltaY below already
        // reflect it.
        touchTracker.handleTouch(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            break;
        case MotionEvent.ACTION_MOVE: {
                if(touchTracker.verticalMove) {
                    setPressed(true);
                    if (!nestedScrolling) {
                        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                    }
                    // deltaY is truncated to whole pixels. If the parent pre-consumes 5 of a 12 px
                    // move, the remaining 7 px are dispatched as consumed scroll with nothing left
                    // unconsumed.
                    int dy = (int) touchTracker.deltaY;
                    if (dispatchNestedPreScroll(0, dy, nestedConsumed, null)) {
                        dy = dy - nestedConsumed[1];
                    }
                    dispatchNestedScroll(0, dy, 0, 0, null);
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            setPressed(false);
            // A nested scroll is only stopped when the tracker saw vertical movement, the same
            // condition under which one is started.
            if (touchTracker.verticalMove) {
                stopNestedScroll();
            }
            break;
        }
        // Always returning true keeps this view as the target for the rest of the gesture.
        return true;
    }

    @Override
    public final boolean startNestedScroll(int axes) {
        // The flag and the consumed array are reset before the helper looks for a parent, and the
        // flag is set even when no parent accepts.
        nestedScrolling = true;
        nestedConsumed[0] = 0;
        nestedConsumed[1] = 0;
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override
    public final void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
        nestedScrolling = false;
    }

    @Override
    public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public final boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public final boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enable) {
        nestedScrollingHelper.setNestedScrollingEnabled(enable);
    }

    public final Function1<Boolean, Unit> getOnScrollFinishCallback() {
        return (Function1<Boolean, Unit>) onScrollFinishCallback;
    }
    public final void setOnScrollFinishCallback(Function1<? super Boolean, Unit> onScrollFinishCallback) {
        this.onScrollFinishCallback = onScrollFinishCallback;
    }
}
