/*
 * Listens for layout changes of the anchor's root view and keeps a DropDownPopup placed, or
 * dismisses it. It stores the gravity and offsets the popup was shown with and replays them
 * through positionPopup with invokePopup false, so the window is moved rather than shown again.
 */
package app.popup;

import android.graphics.Rect;
import android.view.View;

import com.fenlerel.android.ui.ViewUtils;

public final class PositionListener implements View.OnLayoutChangeListener {
    public final DropDownPopup popup;
    public final int gravity, xOffset, yOffset;
    /**
     * This constructor sets it false, so the visibility check is used rather than the enabled
     * check.
     */
    public final boolean useAlternateCheck;

    public PositionListener(DropDownPopup popup, int gravity, int yOffset) {
        this.popup = popup;
        this.useAlternateCheck = false;
        this.gravity = gravity;
        this.xOffset = 0;
        this.yOffset = yOffset;
    }

    // Repositions the popup while the anchor stays usable, otherwise dismisses it
    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4,
                               int i5, int i6, int i7, int i8) {
        // The callback arguments are ignored, which lets tryBeginShow call this with null and
        // zeros.
        int[] location = new int[2];
        popup.anchor.getLocationOnScreen(location);
        Rect windowVisibleDisplayFrame = new Rect();
        popup.anchor.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
        int width = popup.anchor.getWidth();
        int height = popup.anchor.getHeight();
        // In the anchor's own coordinates, as requestRectangleOnScreen expects.
        Rect rect = new Rect(0, 0, width, height);
        boolean hasFocus = useAlternateCheck ? ViewUtils.isEffectivelyEnabled(popup.anchor) : ViewUtils.isEffectivelyVisible(popup.anchor);
        Rect rect2 = new Rect(location[0], location[1],
                location[0] + popup.anchor.getWidth(), location[1] + popup.anchor.getHeight());

        if (popup.anchor.isEnabled() && hasFocus) {
            // If the anchor sticks out past either side of the visible frame, the popup is
            // repositioned after an immediate scroll request succeeds or when the anchor covers
            // the frame. Otherwise it is dismissed.
            if (windowVisibleDisplayFrame.left > rect2.left || rect2.right > windowVisibleDisplayFrame.right) {
                if (popup.anchor.requestRectangleOnScreen(rect, true)) {
                    popup.positionPopup(gravity, xOffset, yOffset, false);
                } else if (rect2.contains(windowVisibleDisplayFrame)) {
                    popup.positionPopup(gravity, xOffset, yOffset, false);
                } else {
                    popup.dismiss();
                }
            } else {
                popup.positionPopup(gravity, xOffset, yOffset, false);
            }
        } else {
            popup.dismiss();
        }
    }
}
