/*
 * Restores the resend button's active look and enables it; the SMS countdown builds it and posts
 * it to the button.
 */
package account.ui;

import android.graphics.Typeface;
import android.widget.TextView;

public final class ResendButtonEnabler implements Runnable {
	public final TextView textView;
	public final int color;

	@Override
	public final void run() {
		final TextView textView = this.textView;
		// The colour is the theme's active text button colour, resolved by the caller.
		textView.setTextColor(this.color);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setEnabled(true);
	}

	public ResendButtonEnabler(final TextView textView, final int color) {
		this.textView = textView;
		this.color = color;
	}
}
