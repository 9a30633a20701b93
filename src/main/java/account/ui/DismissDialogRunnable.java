/*
 * Runnable that dismisses the given account settings dialog, so the dismissal can be handed around
 * as a task.
 */
package account.ui;

public final class DismissDialogRunnable implements Runnable {

	public final AccountSettingsDialog dialog;

	public DismissDialogRunnable(AccountSettingsDialog userSettingsDialog2) {
		this.dialog = userSettingsDialog2;
	}

	@Override
	public final void run() {
		this.dialog.dismiss();
	}
}
