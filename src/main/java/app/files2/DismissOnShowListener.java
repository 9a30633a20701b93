/*
 * Dismisses the dialog given at construction whenever onShow fires, which may differ from the
 * dialog passed in.
 */
package app.files2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DismissOnShowListener implements DialogInterface.OnShowListener {

	public final AlertDialog dialog;

    public DismissOnShowListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		this.dialog.dismiss();
	}
}
