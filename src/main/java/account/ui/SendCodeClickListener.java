/*
 * Click handler that disables the owner's huaweiButton and asks SignInDialog to restore the
 * buttons after a delay of 6.
 */
package account.ui;

import android.view.View;

public final class SendCodeClickListener implements View.OnClickListener {

    public SendCodeClickListener(SignInDialog owner) {
        this.owner = owner;
    }

    public final SignInDialog owner;

    @Override
    public final void onClick(View v) {
        owner.huaweiButton.setEnabled(false);
        SignInDialog.restoreButtonsAfterDelay(owner, 6L);
    }
}
