/*
 * Click handler that disables the owner's appleButton and asks SignInDialog to restore the buttons
 * after a delay of 5.
 */
package account.ui;

import android.view.View;

public final class SendSmsClickListener implements View.OnClickListener {

    public SendSmsClickListener(SignInDialog owner) {
        this.owner = owner;
    }

    public final SignInDialog owner;

    @Override
    public final void onClick(View v) {
        owner.appleButton.setEnabled(false);
        SignInDialog.restoreButtonsAfterDelay(owner, 5L);
    }
}
