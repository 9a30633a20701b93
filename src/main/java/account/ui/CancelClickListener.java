package account.ui;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
	public final ConnectDialog2 dialog;

	@Override
	public final void onClick(final View view) {
		this.dialog.cancel();
	}

	public CancelClickListener(final ConnectDialog2 dialog) {
		this.dialog = dialog;
	}
}
