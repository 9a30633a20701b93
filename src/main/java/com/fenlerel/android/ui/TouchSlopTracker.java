/*
 * Follows a touch gesture in raw screen coordinates. handleTouch records the down point, then on
 * each move records whether the finger has passed the touch slop on each axis and the vertical
 * step since the previous event. The gesture must start with ACTION_DOWN, because moves are
 * measured against the recorded down point.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class TouchSlopTracker {
    public int touchSlop;

    public int downRawX;
    public int downRawY;
    public boolean verticalMove;
    public boolean horizontalMove;
    public float lastRawY;
    public float deltaY;

    public TouchSlopTracker(Context context) {
        // The scaled slop is a distance in pixels for this display.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final boolean exceedsSlop(MotionEvent event, boolean vertical) {
        final float value = vertical ? event.getRawY() : event.getRawX();
        final int downValue = vertical ? downRawY : downRawX;
        // The test is strictly greater, so a move of exactly the slop does not count. For example,
        // with slop 8 and a down point at 100, a position of 108 gives false and 109 gives true.
        return Math.abs(value - downValue) > touchSlop;
    }

    public final void handleTouch(MotionEvent event) {
        final int action = event.getAction();
        // Only down and move are handled; up, cancel and pointer events leave the state as it is.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                horizontalMove = verticalMove = false;
                event.getX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                horizontalMove = exceedsSlop(event, false);
                verticalMove = exceedsSlop(event, true);
                // deltaY is positive when the finger moves up; for example, a last value of 500
                // and a current 480 give 20. It is updated only once the vertical slop is
                // exceeded.
                if (verticalMove)
                    deltaY = lastRawY - event.getRawY();
                else if (horizontalMove) {
                    event.getRawX();
                }
                event.getRawX();
                // lastRawY advances on every move, even within the slop, so deltaY measures the
                // step from the previous move, not from the down point.
                lastRawY = event.getRawY();
                break;
        }
    }
}
