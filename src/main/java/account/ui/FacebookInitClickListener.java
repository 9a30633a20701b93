/*
 * Click listener that fully initializes the Facebook SDK, disables the dialog's Facebook button
 * and has SignInDialog restore the buttons after a delay of 2, in the unit
 * restoreButtonsAfterDelay uses.
 */
package account.ui;

import android.view.View;

import com.facebook.FacebookSdk;

public final class FacebookInitClickListener implements View.OnClickListener {

	public final SignInDialog parentFragment;

	public FacebookInitClickListener(SignInDialog signInDialog) {
		this.parentFragment = signInDialog;
	}

	@Override
	public final void onClick(View view) {
		FacebookSdk.fullyInitialize();
		this.parentFragment.facebookButton.setEnabled(false);
		SignInDialog.restoreButtonsAfterDelay(this.parentFragment, 2L);
	}
}
