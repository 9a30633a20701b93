/*
 * Touch handler that makes the account settings name field focusable again and requests focus on a
 * later pass of the field's message queue. Returning false lets the touch still reach the view.
 */
package account.ui;

import android.view.MotionEvent;
import android.view.View;

public final class FocusTouchListener implements View.OnTouchListener {

    public FocusTouchListener(AccountSettingsDialog owner) {
        this.owner = owner;
    }

    public final AccountSettingsDialog owner;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        owner.fullNameField.setFocusable(true);
        owner.fullNameField.setFocusableInTouchMode(true);
        // Posting defers the focus request until after both focusable flags are set.
        owner.fullNameField.post(new Runnable() {
            @Override
            public void run() {
                owner.fullNameField.requestFocus();
            }
        });
        return false;
    }
}
