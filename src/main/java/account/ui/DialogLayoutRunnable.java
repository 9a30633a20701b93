/*
 * Runnable that, when run, posts a further runnable to the container view's queue instead of
 * acting at once.
 */
package account.ui;

import android.view.View;
import android.view.ViewGroup;

public final class DialogLayoutRunnable implements Runnable {
	public final BaseConnectDialog dialog;
	public final ViewGroup container;

	@Override
	public final void run() {
		final View container = this.container;
		// Posting defers the work until the view's queue reaches it.
		container.post(new com.facebook.MultiActionRunnable(this, container, 4));
	}

	public DialogLayoutRunnable(final BaseConnectDialog dialog, final ViewGroup container) {
		this.dialog = dialog;
		this.container = container;
	}
}
