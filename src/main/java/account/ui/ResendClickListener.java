/*
 * Click handler that disables the owner's googleButton and asks SignInDialog to restore the
 * buttons after a delay of 3.
 */
package account.ui;

import android.view.View;

public final class ResendClickListener implements View.OnClickListener {

    public ResendClickListener(SignInDialog owner) {
        this.owner = owner;
    }

    public final SignInDialog owner;

    @Override
    public final void onClick(View v) {
        owner.googleButton.setEnabled(false);
        SignInDialog.restoreButtonsAfterDelay(owner, 3L);
    }
}
