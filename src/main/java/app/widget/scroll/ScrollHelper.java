/*
 * Moves a ScrollableTextView in code. scrollToEdge jumps to the start or end of one axis, while
 * scrollBy and scrollByAmount turn motion deltas into clamped pixel steps. Subclasses provide the
 * maximum scroll positions, and each method reads the current position from the view before
 * writing a new one with scrollTo.
 */
package app.widget.scroll;

import android.view.View;

import androidx.annotation.NonNull;

import com.fenlerel.office.ui.ScrollableTextView;

import app.entries.PurchaseUtils;

public abstract class ScrollHelper<V extends View> {

    /**
     * Returns false without scrolling when already at the requested edge; only the chosen axis
     * changes, and the other keeps its position.
     */
    public final boolean scrollToEdge(@NonNull V view, boolean start, boolean horizontal) {
        int dx;
        int dy;
        {
            @SuppressWarnings("deprecation")
            ScrollableTextView tv = (ScrollableTextView) view;

            dx = tv.getScrollX();
            dy = tv.getScrollY();
        }
        int oldPos;

        int newPos;
        if (horizontal) {
            int maxDx = getMaxScrollX(view);

            oldPos = dx;
            // The start edge is always 0, and the end edge is whatever getMaxScrollX returns.
            newPos = start ? 0 : maxDx;
            if (newPos == oldPos) {
                return false;
            }
            dx = newPos;
        } else {
            int maxDy = getMaxScrollY(view);

            oldPos = dy;
            newPos = start ? 0 : maxDy;
            if (newPos == oldPos) {
                return false;
            }
            dy = newPos;
        }
        @SuppressWarnings("deprecation")
        ScrollableTextView tv = (ScrollableTextView) view;
        tv.scrollTo(dx, dy);

        return true;
    }


    public final void scrollBy(@NonNull V view, int motionFlag, float dx, float dy) {
        // Events with bit 2 of motionFlag set are ignored, as are those where isFlag1000Set holds
        // but isLowBitSet does not. When isLowBitSet holds, dx and dy trade places, so vertical
        // input scrolls horizontally and the reverse. A speed of 14 means one unit of delta moves
        // a fourteenth of the view size.
        if ((motionFlag & 2) == 2)
            return;

        boolean alt = PurchaseUtils.isFlag1000Set(motionFlag);
        boolean swap = PurchaseUtils.isLowBitSet(motionFlag);

        if (alt && !swap) {
            return;
        }
        if (swap) {
            scrollByAmount(view, 14f, dy, dx);
        } else {
            scrollByAmount(view, 14f, dx, dy);
        }
    }


    @SuppressWarnings("deprecation")
    public final boolean scrollByAmount(@NonNull V view, float speed, float dx, float dy) {
        ScrollableTextView tv = (ScrollableTextView) view;
        final int sdx;
        final int sdy;
        sdx = tv.getScrollX();
        sdy = tv.getScrollY();


        int pdx;
        if (isNearZero(dx)) {
            pdx = sdx;
        } else {
            // E.g. width 700, speed 14 and dx 1 give 50px; dx 0.005 gives 0.25, which rounds to 0
            // and is then raised to 1.
            pdx = Math.round(view.getWidth() / speed * dx);
            if (pdx == 0) {
                // dx is not near zero, so scroll at least 1px
                pdx = dx < 0 ? -1 : 1;
            }
            int maxDx = getMaxScrollX(view);
            pdx += sdx;
            // The target is clamped to 0..max, so a step past either end stops at the edge.
            pdx = pdx < 0 ? 0 : Math.min(pdx, maxDx);
        }

        int pdy;
        if (isNearZero(dy)) {
            pdy = sdy;
        } else {
            pdy = Math.round(view.getHeight() / speed * dy);
            if (pdy == 0) {
                // dy is not near zero, so scroll at least 1px
                pdy = dy < 0 ? -1 : 1;
            }
            int maxDy = getMaxScrollY(view);
            pdy += sdy;
            pdy = pdy < 0 ? 0 : Math.min(pdy, maxDy);
        }
        // Returns true only if a clamped target differs from the current position, so scrolling at
        // an edge reports false.
        if (pdx != sdx || pdy != sdy) {
            {
                tv.scrollTo(pdx, pdy);
            }

            return true;
        }
        return false;
    }


    /**
     * The maximum horizontal scroll position of the view.
     */
    public abstract int getMaxScrollX(@NonNull V view);

    /**
     * The maximum vertical scroll position of the view.
     */
    public abstract int getMaxScrollY(@NonNull V view);


    /**
     * True only strictly inside (-0.001, 0.001); -0.001 and 0.001 themselves are not near zero.
     */
    public static boolean isNearZero(float value) {
        //noinspection SimplifiableIfStatement
        if (value <= -ZERO)
            return false;

        return ZERO > value;
    }

    private static final float ZERO = 0.001f;


    public int flags = 0;

    public float lastDeltaX = 0;

    public float lastDeltaY = 0;


    public ScrollHelper() {
    }
}
