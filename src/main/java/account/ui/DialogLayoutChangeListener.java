/*
 * Watches a layout and, when a change alters the view's width, posts a runnable on the container
 * so that it runs after the current layout pass.
 */
package account.ui;

import android.view.View;
import android.view.ViewGroup;

public final class DialogLayoutChangeListener implements View.OnLayoutChangeListener {
	public final BaseConnectDialog dialog;
	public final ViewGroup container;

	@Override
	public final void onLayoutChange(final View view, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
		// Re-layout only when the width has changed
		if (n3 - n != n7 - n5) {
			final View container = this.container;
			container.post(new com.facebook.PairActionRunnable(this, container, 3));
		}
	}

	public DialogLayoutChangeListener(final BaseConnectDialog dialog, final ViewGroup container) {
		this.dialog = dialog;
		this.container = container;
	}
}
