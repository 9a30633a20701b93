/*
 * Click listener that cancels the dialog it was built with, whatever view was clicked.
 */
package account.ui;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
	public final BaseConnectDialog dialog;

	@Override
	public final void onClick(final View view) {
		this.dialog.cancel();
	}

	public CancelClickListener(final BaseConnectDialog dialog) {
		this.dialog = dialog;
	}
}
