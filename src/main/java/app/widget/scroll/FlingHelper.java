/*
 * Turns touch movement into scrolling for a view. setTracking(true) obtains a VelocityTracker, and
 * fling feeds it the last event; if the resulting speed beats the fling threshold, it starts a
 * Scroller fling from the scroll position the subclass reports. setFlinging and setTracking act
 * only on a real state change and release what the old state held, and stop resets both.
 * scrollByDelta and the pointer map support manual drags.
 */
package app.widget.scroll;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.ui.ScrollableTextView;

/**
 * Tracks touch pointers and velocity and runs a Scroller fling from the position given by
 * getViewScrollX and getViewScrollY.
 */
public abstract class FlingHelper<V extends View> {

    public final SparseArray<Point> pointers;

    public boolean tracking;

    public boolean flinging;

    public VelocityTracker velocityTracker;

    public final Scroller scroller;


    public abstract int getViewScrollX(@NonNull V view);

    public abstract int getViewScrollY(@NonNull V view);


    /**
     * Reuses the Point already stored for a pointer id, so repeated moves do not allocate; a new
     * id gets a fresh Point.
     */
    public final void storePoint(int id, int x, int y) {
        SparseArray<Point> pointers = this.pointers;
        Point point = pointers.get(id, null);

        if (point == null) {
            point = new Point(x, y);
            pointers.put(id, point);
        } else {
            point.x = x;
            point.y = y;
        }
    }


    /**
     * Needs setTracking(true) first, because velocityTracker is null otherwise. Returns true only
     * when a fling was started.
     */
    public final boolean fling(@NonNull V view, @NonNull MotionEvent e) {
        // Track finger velocity.
        VelocityTracker vt = velocityTracker;
        vt.addMovement(e);
        // Units of 1000 give pixels per second, and Float.MAX_VALUE leaves the speed uncapped.
        vt.computeCurrentVelocity(1000, Float.MAX_VALUE);

        // Negated because content scrolls against the finger: a swipe to the left has negative
        // velocity and must raise the scroll position.
        float vx = -vt.getXVelocity();
        float vy = -vt.getYVelocity();
        {
            Context c = view.getContext();

            ViewConfiguration vfo = c != null ? ViewConfiguration.get(c) : null;
            // Falls back to 50 when there is no context, and the threshold is never allowed below
            // 50.
            int minVelocity = vfo != null ? vfo.getScaledMinimumFlingVelocity() : 50;
            if (minVelocity < 50)
                minVelocity = 50;

            int vxi = Math.round(vx);
            // Speeds inside the threshold are zeroed per axis; e.g. vx -30.4 rounds to -30, which
            // lies inside (-50, 50) and becomes 0, while -80 is kept.
            vx = -minVelocity < vxi && vxi < minVelocity ? 0 : vxi;
            int vyi = Math.round(vy);

            vy = -minVelocity < vyi && vyi < minVelocity ? 0 : vyi;
        }
        if (vx != 0 || vy != 0) {
            // start a fling from the current scroll position
            int sx = getViewScrollX(view);
            int sy = getViewScrollY(view);
            // If already flinging, this call changes nothing, and the scroller.fling below
            // replaces the old motion.
            setFlinging(true);

            // Bounds span the full int range, so the Scroller applies no content limits of its
            // own.
            this.scroller.fling(sx, sy,
                    (int) vx, (int) vy,
                    Integer.MIN_VALUE, Integer.MAX_VALUE,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
            view.postInvalidateDelayed(0 /*InvalidateDelay*/);
            return true;
        }
        return false;
    }


    public final void scrollByDelta(@NonNull V view, int dx, int dy) {
        int x = getViewScrollX(view);
        int y = getViewScrollY(view);

        x += dx;
        y += dy;
        {
            @SuppressWarnings("deprecation")
            ScrollableTextView tv = (ScrollableTextView) view;
            tv.scrollTo(x, y);
        }
    }


    public final boolean setFlinging(boolean flinging) {
        if (this.flinging == flinging) {
            return false;
        }
        // Leaving the flinging state halts an unfinished scroller so it stops producing positions.
        if (this.flinging && !this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        this.flinging = flinging;
        return true;
    }


    public final boolean setTracking(boolean tracking, @Nullable MotionEvent e) {
        if (this.tracking == tracking) {
            return false;
        }
        // Leaving tracking recycles the tracker, which must not be used after recycle, and forgets
        // all pointers.
        if (this.tracking) {
            VelocityTracker velocityTracker = this.velocityTracker;

            if (velocityTracker != null) {
                velocityTracker.recycle();
                this.velocityTracker = null;
            }
            this.pointers.clear();
        } else if (this.velocityTracker == null) {
            velocityTracker = this.velocityTracker = VelocityTracker.obtain();
            if (e != null)
                velocityTracker.addMovement(e);
        }
        this.tracking = tracking;
        return true;
    }


    public final boolean stop() {
        // Both calls always run, since their results are held in locals before the OR.
        boolean changedTracking = setTracking(false, null);
        boolean changedFlinging = setFlinging(false);

        return changedTracking || changedFlinging;
    }


    @SuppressWarnings("WeakerAccess")
    public static int clampNonNegative(int value, int viewFrameLimit) {
        // E.g. -3 with limit 100 gives 0, and 150 gives 100.
        value = value < 0 ? 0 : Math.min(value, viewFrameLimit);
        return value;
    }


    public FlingHelper(@NonNull Context context) {
        this.pointers = new SparseArray<Point>();
        this.tracking = false;
        this.flinging = false;
        this.velocityTracker = null;

        this.scroller = new Scroller(context);
    }
}
