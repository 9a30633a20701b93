package input;

import android.view.MotionEvent;

/**
 * Helpers for pointer events from mice and touchpads.
 */
public final class MotionEventUtils {

    /**
     * A press of the secondary (right) mouse button.
     */
    public static boolean isRightClick(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0;
    }

    private MotionEventUtils() {
    }
}
