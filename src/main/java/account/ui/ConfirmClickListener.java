/*
 * Click listener that calls confirm on the dialog it was built with, for any clicked view.
 */
package account.ui;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
	public final BaseConnectDialog dialog;

	@Override
	public final void onClick(final View view) {
		this.dialog.confirm();
	}

	public ConfirmClickListener(final BaseConnectDialog dialog) {
		this.dialog = dialog;
	}
}
