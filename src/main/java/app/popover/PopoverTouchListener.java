/*
 * Turns touches on the popover into drag or resize gestures. Each event goes to behavior.helper; a
 * horizontal move starts Dragging when the behavior is draggable, and a vertical move starts
 * Resizing, recording the raw screen start point.
 */
package app.popover;

import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.android.flexipopover.FlexiPopoverBehavior;

public final class PopoverTouchListener implements View.OnTouchListener {
    public final FlexiPopoverBehavior behavior;
    public final View view;

    public PopoverTouchListener(FlexiPopoverBehavior behavior, View view) {
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Once a drag or resize has begun, events are consumed here without reaching the helper.
        if (behavior.state == FlexiPopoverBehavior.State.Resizing ||
            behavior.state == FlexiPopoverBehavior.State.Dragging)
            return true;

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            view.performClick();
        }
        behavior.helper.handleTouch(event);
        // Horizontal movement is checked first, so it wins when both flags are set.
        if (behavior.helper.horizontalMove && behavior.draggable) {
            final float x = event.getRawX();
            final float y = event.getRawY();
            behavior.setState(FlexiPopoverBehavior.State.Dragging);
            behavior.touchStart.set(x, y);
        } else if (behavior.helper.verticalMove) {
            final float x = event.getRawX();
            final float y = event.getRawY();
            if (behavior.state != FlexiPopoverBehavior.State.Resizing) {
                // Before resizing starts, the popover is set to its collapsed offset and any
                // focused child loses focus, with a reference to it kept in pendingFocusView.
                behavior.setOffset(behavior.collapsedOffset);
                final View popover = behavior.popoverRef != null ? (View) behavior.popoverRef.get() : null;
                if (popover != null) {
                    behavior.pendingFocusView = popover.findFocus();

                    if (behavior.pendingFocusView != null) {
                        behavior.pendingFocusView.clearFocus();
                    }
                    popover.requestLayout();
                }
                behavior.setState(FlexiPopoverBehavior.State.Resizing);
                behavior.touchStart.set(x, y);
            }
        }
        // Both return paths give true, so this listener consumes every touch on the view.
        return true;
    }
}
