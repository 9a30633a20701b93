package app.widget.scroll;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.ui.ScrollableTextView;

/**
 * Draws draggable scroll indicators. Sizes are configured in density-independent pixels and
 * multiplied by the display density.
 */
public abstract class ScrollIndicator<V extends View> {


    /**
     * Draw the indicator by stacking the thumb mark line over the shadow line and the highlight line.
     * <p>
     * The order is bottom-up, by overlapping the lines as they are drawn one over the other.
     * The shadow is drawn only for a non-negative shadow width,
     * the highlight only for a non-transparent highlight color.
     * </p>
     */
    public final void drawScrollbar(@NonNull Canvas c,
                               int shadowColor,
                               int color,
                               int highlightColor,
                               float shadowWidth,
                               float lineWidth,
                               float highlightWidth,
                               float x0Shad, float y0Shad, float x1Shad, float y1Shad,
                               float x0LX, float y0LY, float x1LX, float y1LY) {
        // The paint is shared, so color and width are set before every line, and it keeps the main
        // line's settings afterwards.
        Paint paint = this.paint;

        // A width of 0 still draws, as a hairline stroke; only a negative width skips the shadow.
        if (shadowWidth >= 0) {

            paint.setColor(shadowColor);

            paint.setStrokeWidth(shadowWidth);
            c.drawLine(x0Shad, y0Shad, x1Shad, y1Shad, paint);
        }

        if (highlightColor != Color.TRANSPARENT) {

            paint.setColor(highlightColor);

            paint.setStrokeWidth(highlightWidth);
            // The main line is drawn at the same coordinates afterwards, so the highlight shows
            // only where it is wider than lineWidth.
            c.drawLine(x0LX, y0LY, x1LX, y1LY, paint);
        }

        paint.setColor(color);

        paint.setStrokeWidth(lineWidth);

        c.drawLine(x0LX, y0LY, x1LX, y1LY, paint);
    }


    /**
     * Scroll the view to the pointer position along the dragged scroll bar.
     *
     * @param view The scrollable view with the scroll indicators.
     * @param x    The pointer {@code x}-coordinate.
     * @param y    The pointer {@code y}-coordinate.
     * @return Whether a scroll bar is being dragged.
     */
    public static boolean applyScroll(ScrollIndicator ind, @NonNull View view,
                                       float x, float y) {
        // The view must be a ScrollableTextView while a bar is dragged. Scroll positions are
        // clamped into 0 through the view width or height.
        final int w = ind.getViewWidth(view);
        final int h = ind.getViewHeight(view);
        // scroll position
        final int sx = clampToRange(ind.getScrollX(view), w);
        final int sy = clampToRange(ind.getScrollY(view), h);

        float density = getDensity(view);

        // At density 2 the defaults give a 30 px start inset and a 50 px thumb. The track end sits
        // minWidth plus maxWidth in, 90 px.
        final float thick = ind.minWidth * density;
        final float fat = ind.maxWidth * density;
        float sizeLimit = ind.trackSize * density;

        switch (ind.orientation) {
            case 1: {
                // vertical
                @SuppressWarnings("unused")
                ScrollableTextView tv = (ScrollableTextView) view;

                int length = ind.getContentHeight(view);

                float paintStart = 0 + thick;
                float paintEnd = length + 0 - thick - fat;
                // With content height 1000 at density 2, paintEnd is 910. A fixed 50 px thumb
                // leaves 860 px of thumb travel.
                if (!ind.fixedThumbLength) {
                    sizeLimit = computeThumbLength(length, h, paintEnd, sizeLimit);
                }
                final float trackLength = paintEnd - sizeLimit;
                final float scrollLength = clampNonNegative(h, trackLength);

                // The thumb position for the current scroll. With scrollLength 860, sy 400 and h
                // 800, it is 430.
                float scrollPos = computeRatio(scrollLength, sy, h);
                // Stored back so the next drag step continues from it. Here scrollStart is max(0,
                // trackLength) and scrollLength is trackLength, so the upper clamp is 0 whenever
                // trackLength is non-negative.
                int scrollOffset = ind.verticalOffset = computeThumbOffset(
                        ind.verticalOffset,
                        scrollPos,
                        scrollLength,
                        trackLength,
                        sizeLimit);
                final float position = ind.clampOffset(y, paintStart, scrollOffset, scrollLength);
                // Maps the thumb position back to a scroll position: 800 * 430 / 860 gives 400.
                // With scrollLength 0 the position clamps to 0, and 0/0 is NaN, which the int cast
                // turns into 0.
                int dy = computeScrollPosition(h, position, scrollLength);
                // Scrolls only on change, but still reports that a bar is being dragged.
                if (dy != sy) {
                    ind.scrollViewTo(view, sx, dy);
                }
                return true;
            }
            case 2: {
                // horizontal
                @SuppressWarnings("unused")
                ScrollableTextView tv = (ScrollableTextView) view;

                int length = ind.getContentWidth(view);

                float paintStart = 0 + thick;
                float paintEnd = length + 0 - thick - fat;
                if (!ind.fixedThumbLength) {
                    sizeLimit = computeThumbLength(length, w, paintEnd, sizeLimit);
                }
                final float trackLength = paintEnd - sizeLimit;
                final float scrollLength = clampNonNegative(w, trackLength);

                int offset = ind.horizontalOffset = computeThumbOffset(
                        ind.horizontalOffset,
                        computeRatio(scrollLength, sx, w),
                        scrollLength,
                        trackLength,
                        sizeLimit);

                final float position = ind.clampOffset(x, paintStart, offset, scrollLength);
                int dx = computeScrollPosition(w, position, scrollLength);
                if (dx != sx) {
                    ind.scrollViewTo(view, dx, sy);
                }
                return true;
            }
            // Orientation 0 means no bar is dragged.
            default:
                return false;
        }
    }


    public abstract int getContentHeight(@NonNull V view);

    public abstract int getScrollX(@NonNull V view);

    public abstract int getViewWidth(@NonNull V view);

    public abstract int getScrollY(@NonNull V view);

    public abstract int getViewHeight(@NonNull V view);

    public abstract int getContentWidth(@NonNull V view);

    public abstract void scrollViewTo(@NonNull V view, int x, int y);


    /**
     * Clamp a value to the range from 0 to {@code length}.
     *
     * @param value  The value to clamp.
     * @param length The upper bound.
     * @return The adjusted value.
     */
    public static int clampToRange(int value, int length) {
        return value < 0 ? 0 : Math.min(value, length);
    }

    /**
     * Determine whether a value is in range.
     *
     * @param value The value to test.
     * @param lb    Lower bound of the range.
     * @param ub    Upper bound of the range.
     * @return Tell if the value is in the range.
     */
    public static boolean isInRange(float value, float lb, float ub) {
        return lb <= value && value <= ub;
    }


    /**
     * Convert a pointer coordinate to a thumb position, clamped to the range from 0 to {@code maxLength}.
     *
     * @param value    The pointer coordinate.
     * @param location The start of the track.
     * @param offset   The thumb offset.
     * @param maxLength The maximum position.
     * @return The clamped value.
     */
    public final float clampOffset(float value, float location, float offset, float maxLength) {
        // A pointer at 500 with location 30, offset 20 and padding 0 gives 490 before clamping.
        value = value - location + offset - this.padding;
        value = value < 0 ? 0 : Math.min(value, maxLength);
        return value;
    }


    /**
     * Get the display density of the view.
     * <p>
     * The default value {@code 1} is returned if it can not be determined.
     * </p>
     *
     * @param view The scrollable view with the scroll indicators.
     * @return The density value for the {@code view}.
     */
    public static float getDensity(@NonNull View view) {
        float density = 1.0f;

        Resources r = view.getResources();
        // Missing resources or metrics, or a NaN or infinite density, fall back to 1.
        if (r != null) {
            DisplayMetrics dm = r.getDisplayMetrics();
            if (dm != null) {
                density = dm.density;
                if (Float.isNaN(density) || Float.isInfinite(density)) {
                    density = 1.0f;
                }
            }
        }
        return density;
    }

    /**
     * Compute the thumb mark length along a scrollbar.
     * <p>
     * The length is proportional to the share of {@code length} in {@code length + viewLimit},
     * and at least {@code limit}.
     * </p>
     *
     * @param length    The visible length.
     * @param viewLimit The scroll range.
     * @param maxLength The available track length.
     * @param limit     The minimum size allowed for the scroll thumb mark.
     * @return The length of the scroll thumb mark.
     */
    public static float computeThumbLength(int length, int viewLimit, float maxLength, float limit) {
        // The guard returns early for an empty or negative length. With maxLength 910, length 1000
        // and viewLimit 800, the result is 910 * 1000 / 1800, about 505.6.
        if (length <= 0) {
            return limit;
        }

        float size = maxLength * (0 + length) / (viewLimit + 0 + length);
        if (size < limit) {
            size = limit;
        }

        return size;
    }

    /**
     * Compute the offset between the pointer and the thumb mark.
     *
     * @param currentOffset The current offset.
     * @param location      The thumb position for the current scroll position.
     * @param scrollStart   The scroll range of the thumb.
     * @param scrollLength  The track length without the thumb.
     * @param paintLength   The thumb length.
     * @return The new offset, clamped to be non-negative.
     */
    public static int computeThumbOffset(int currentOffset, float location, float scrollStart, float scrollLength, float paintLength) {
        float offset;
        offset = location - currentOffset;

        final float paintOffset = offset + paintLength;
        final float halfThumbMarkOffset = 0.5f * scrollLength;
        final float adjust;
        // Chooses how far to shift the stored offset so the pointer-to-thumb distance lands in a
        // window based on the thumb and track lengths. The cast truncates toward zero.
        if (paintLength > halfThumbMarkOffset) {
            adjust = offset - halfThumbMarkOffset;
        } else if (offset < paintLength) {
            adjust = offset - paintLength;
        } else if (paintOffset > scrollLength) {
            adjust = paintOffset - scrollLength;
        } else {
            adjust = 0;
        }
        offset = currentOffset + adjust;
        offset = offset < 0 ? 0 : Math.min(offset, scrollStart - scrollLength);
        return (int) offset;
    }

    /**
     * Offset of the track from an edge.
     *
     * @param location    The scale factor for {@link #thumbOffset}.
     * @param viewPointer The edge position.
     * @return {@code viewPointer} minus the scaled {@link #thumbOffset}.
     */
    public final float computeTrackOffset(float location, int viewPointer) {
        // With location 2 and the default thumbOffset 15, 30 is subtracted.
        return viewPointer - thumbOffset * location;
    }

    /**
     * Convert a thumb position to a scroll position.
     *
     * @param scrollPos The scroll range.
     * @param lineWidth The thumb position.
     * @param pos       The thumb range.
     * @return The scroll position, 0 if the scroll range is less than 1.
     */
    public static int computeScrollPosition(int scrollPos, float lineWidth, float pos) {
        // Guards against a range below 1 and returns 0.
        if (scrollPos < 1) {
            return 0;
        }

        float result = (scrollPos * lineWidth) / pos;

        return (int) result;
    }

    /**
     * Clamp a length to be non-negative.
     *
     * @param top    - scroll range
     * @param length - the length to clamp
     * @return - the non-negative length
     */
    public static float clampNonNegative(int top, float length) {
        // top * 0.0f is zero for any int, so this is max(0, length) whatever top is.
        length = Math.max(top * 0.0f, length);
        return length;
    }

    /**
     * Scale {@code paintLength} by {@code paintOffset / scrollPaintPos}.
     *
     * @param paintLength    - thumb range
     * @param paintOffset    - scroll position
     * @param scrollPaintPos - scroll range
     * @return - the scaled value, 0 if the scroll range is less than 1.
     */
    public static float computeRatio(float paintLength, int paintOffset, int scrollPaintPos) {
        // With paintLength 860, paintOffset 400 and scrollPaintPos 800, the result is 430. A range
        // below 1 returns 0 instead of dividing.
        if (scrollPaintPos < 1) {
            return 0;
        }

        float diff = (paintLength * paintOffset) / scrollPaintPos;
        return diff;
    }


    /**
     * The scroll bar being dragged: 0 for none, 1 for vertical, 2 for horizontal.
     */
    @SuppressWarnings("WeakerAccess")
    public int orientation;

    @SuppressWarnings("WeakerAccess")
    public boolean enabled;

    /**
     * The vertical offset between the pointer and the thumb mark while dragging.
     */
    @SuppressWarnings("WeakerAccess")
    public int verticalOffset;

    /**
     * The horizontal offset between the pointer and the thumb mark while dragging.
     */
    @SuppressWarnings("WeakerAccess")
    public int horizontalOffset;

    /**
     * Subtracted from the pointer position when converting it to a thumb position.
     */
    @SuppressWarnings("WeakerAccess")
    public float padding;

    @SuppressWarnings("WeakerAccess")
    public float margin;

    /**
     * The thumb length in device-independent pixels, used as the minimum for a computed length.
     */
    @SuppressWarnings("WeakerAccess")
    public float trackSize;

    /**
     * Whether the thumb length is always {@link #trackSize}; otherwise it is computed from the content.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean fixedThumbLength;

    /**
     * The inset of the track start, in device-independent pixels.
     */
    @SuppressWarnings("WeakerAccess")
    public float minWidth;

    /**
     * The inset of the track end, in device-independent pixels.
     */
    @SuppressWarnings("WeakerAccess")
    public float maxWidth;

    @SuppressWarnings("WeakerAccess")
    public float thumbOffset;

    @SuppressWarnings("WeakerAccess")
    public float endOffset;

    @SuppressWarnings("WeakerAccess")
    public float thumbGap;

    @SuppressWarnings("WeakerAccess")
    public int thumbColor;

    @SuppressWarnings("WeakerAccess")
    public int trackColor;

    @SuppressWarnings("WeakerAccess")
    public int shadowColor;

    @SuppressWarnings("WeakerAccess")
    public int highlightColor;

    @SuppressWarnings("WeakerAccess")
    public float fadeFactor;


    /**
     * The fading duration time in milliseconds.
     */
    @SuppressWarnings("WeakerAccess")
    public long fadeDuration;

    /**
     * The delay in milliseconds until the scroll indicator is hidden.
     */
    @SuppressWarnings("WeakerAccess")
    public long fadeDelay;


    /**
     * The fading animation for the scroll indicators.
     */
    @NonNull
    public final TimedAnimator<V> fadeAnimator;

    /**
     * Changes the fading of the scroll indicators when the touchpad connection changes.
     */
    @NonNull
    public final InputDeviceMonitor.OnTouchpadChangeListener touchpadListener;

    /**
     * Repeats the scrolling while a scroll bar is dragged.
     */
    @NonNull
    public final ScrollRunnable scrollRunnable;

    /**
     * The paint used to draw the lines.
     */
    @NonNull
    public final Paint paint;

    @NonNull
    public final InputDeviceMonitor inputMonitor;


    /**
     * Create a new {@link ScrollIndicator} instance.
     */
    public ScrollIndicator() {
        orientation = 0; /*NONE*/

        minWidth = 15.0f;
        maxWidth = 30.0f;
        thumbOffset = 15.0f;
        endOffset = 15.0f;
        thumbGap = 12.0f;
        verticalOffset = 0;
        horizontalOffset = 0;

        // Default colors
        thumbColor = 0x2E7F7F7F;
        trackColor = 0xC6808080;
        shadowColor = 0xD0808080;
        highlightColor = 0x3C808080;

        padding = 0.0f;

        margin = 6.0f;
        trackSize = 25.0f;

        enabled = true;
        fixedThumbLength = true;
        fadeFactor = 1.0f;

        // The fade lasts 200 ms. It starts 1500 ms after a touchpad disconnect, and at once on
        // connect.
        fadeDuration = 200;

        fadeDelay = 1500;

        // Anti-aliased strokes with round caps, so every line has rounded ends.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        // Shares the indicator's view, so the fade stops posting frames once getView() returns
        // null.
        this.fadeAnimator = new TimedAnimator<V>() {
            @Override
            @Nullable
            public V getView() {
                return ScrollIndicator.this.getView();
            }
        };
        this.scrollRunnable = new ScrollRunnable();
        this.inputMonitor = new InputDeviceMonitor();
        this.touchpadListener = new InputDeviceMonitor.OnTouchpadChangeListener() {
            @Override
            public void onChanged(boolean connected) {
                // Touchpad changes are ignored while a bar is dragged.
                if (orientation != /*NONE*/ 0) {
                    return;
                }
                // getProgress also ends an animation whose time is up. NaN means no fade is in
                // progress.
                float progress = fadeAnimator.getProgress();
                if (!Float.isNaN(progress)) {
                    // already fading
                    if (connected) {
                        fadeAnimator.stop();
                    }
                    return;
                }
                if (connected) {
                    fadeAnimator.start(true, 0, fadeDuration);
                } else {
                    fadeAnimator.start(false, fadeDelay, fadeDuration);
                }
            }
        };
    }


    /**
     * Re-applies the scroll every 100 ms at the last stored pointer position while a bar is
     * dragged. Setting orientation to 0 ends the loop after its next run.
     */
    public final class ScrollRunnable
            implements
            Runnable
    {
        @Override
        public final void run() {
            View view = getView();
            if (view == null)
                return;

            ScrollIndicator.applyScroll(ScrollIndicator.this, view, pointerX, pointerY);
            if (orientation != /*NONE*/0) {
                view.postDelayed(this, 100L);
            }
        }


        public float pointerX;

        public float pointerY;


        public ScrollRunnable() {
            pointerX = 0f;
            pointerY = 0f;
        }
    }


    @Nullable
    public abstract V getView();
}
