/*
 * Click listener that skips sign-in on the given SignInDialog, whichever view was clicked.
 */
package account.ui;

import android.view.View;

public final class DialogOkClickListener implements View.OnClickListener {

	public final SignInDialog parentFragment;

	public DialogOkClickListener(SignInDialog signInDialog) {
		this.parentFragment = signInDialog;
	}

	@Override
	public final void onClick(View view) {
		this.parentFragment.skipSignIn();
	}
}
