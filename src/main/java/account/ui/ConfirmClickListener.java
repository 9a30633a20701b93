package account.ui;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
	public final ConnectDialog2 dialog;

	@Override
	public final void onClick(final View view) {
		this.dialog.confirm();
	}

	public ConfirmClickListener(final ConnectDialog2 dialog) {
		this.dialog = dialog;
	}
}
