/*
 * Paints fades in the theme's background color over the top and bottom edges of the visible area
 * of a nested scroll view, and hides each fade once the content is scrolled fully to that edge.
 * updateGradients rebuilds both gradients from the current visible rectangle on every layout and
 * every invalidate, and draw paints them over the children. onScrollChanged tracks the at-top and
 * at-bottom state and invalidates to refresh the fades. The bottom check reads lastChild, which
 * addView sets, so a child must be added before the view draws or scrolls.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;

import app.util2.DimensionUtils;

import com.fenlerel.soldatra.R;

public class CustomScrollViewWithShader extends NestedScrollView {

    public Paint fadePaint = new Paint();
    public LinearGradient bottomGradient;
    public LinearGradient topGradient;
    public RectF fadeRect = new RectF();
    public Rect visibleRect = new Rect();
    public boolean atBottom = false;
    public boolean atTop = true;
    public View lastChild;
    /**
     * Fade band height, converted from 28 dp to pixels once when the view is created.
     */
    public int fadeHeight = DimensionUtils.dpToPx(28.0f);
    @ColorInt
    private int getBaseColor() {
        TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.fb_common_background, value, true);
        return value.data;
    }

    public CustomScrollViewWithShader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final void updateGradients(){
        getLocalVisibleRect(visibleRect);
        // The bottom gradient runs from transparent at fadeHeight above the visible bottom to
        // opaque at the bottom; with visibleRect.bottom 1000 and fadeHeight 84 it spans y 916 to
        // 1000.
        float bottom = visibleRect.bottom - fadeHeight;
        bottomGradient = new LinearGradient(0, bottom, 0, visibleRect.bottom,
                ColorUtils.setAlphaComponent(getBaseColor(), 0),
                ColorUtils.setAlphaComponent(getBaseColor(), 255),
                Shader.TileMode.CLAMP);

        // The top gradient is reversed, transparent at fadeHeight below the visible top and opaque
        // at the top, so content fades toward both edges.
        topGradient = new LinearGradient(0, visibleRect.top + fadeHeight, 0, visibleRect.top,
                ColorUtils.setAlphaComponent(getBaseColor(), 0),
                ColorUtils.setAlphaComponent(getBaseColor(), 255),
                Shader.TileMode.CLAMP);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Stores whichever child is last after insertion, which is not the new child when it was
        // inserted at an earlier index.
        lastChild = getChildAt(getChildCount() - 1);
    }

    @Override
    public final void draw(Canvas canvas) {
        // Fades are painted after the children so they cover them, using the rectangle and
        // gradients from the latest updateGradients.
        super.draw(canvas);

        if (!isAtBottom()) {
            fadePaint.setShader(bottomGradient);
            fadeRect.set(visibleRect);
            fadeRect.top = fadeRect.bottom - fadeHeight;
            canvas.drawRect(fadeRect, fadePaint);
        }

        // A scroll offset of zero means the content is at the top, so the top fade is skipped.
        if (getScrollY() != 0) {
            fadePaint.setShader(topGradient);
            fadeRect.set(visibleRect);
            fadeRect.bottom = fadeRect.top + fadeHeight;
            canvas.drawRect(fadeRect, fadePaint);
        }
    }

    @Override
    public final void invalidate() {
        // Every redraw request also rebuilds the gradients, so they follow the current visible
        // rectangle and theme color before the next draw.
        super.invalidate();
        updateGradients();
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateGradients();
    }

    @Override
    public final void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        super.onScrollChanged(newX, newY, oldX, oldY);
        // Compares the new edge state with the stored one and invalidates on a change, so a fade
        // appears or disappears as soon as an edge is reached or left.
        boolean lastAtBottom = isAtBottom();
        if (lastAtBottom != atBottom) {
            invalidate();
        }

        atBottom = lastAtBottom;

        // While resting at an edge, each scroll change invalidates again even when the state has
        // not changed.
        if (atBottom) {
            invalidate();
        }

        boolean newAtTop = getScrollY() == 0;
        if (newAtTop != atTop) {
            invalidate();
        }

        atTop = newAtTop;

        if (atTop) {
            invalidate();
        }
    }

    /**
     * The view is at the bottom only when the last child's bottom equals the scroll offset plus
     * the view height exactly. Bottom 2000, height 800 and scrollY 1200 give delta 0 and true,
     * while scrollY 1199 gives delta 1 and false.
     */
    public final boolean isAtBottom() {
        int lastChildBottom = lastChild.getBottom();
        int scrollViewBottom = this.getHeight();
        int scrollY = this.getScrollY();

        int delta = lastChildBottom - (scrollY + scrollViewBottom);
        return delta == 0;
    }
}
