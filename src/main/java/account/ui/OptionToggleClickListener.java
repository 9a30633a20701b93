/*
 * Click listener that asks the settings dialog to confirm removing the named alias, always passing
 * true, whereas ClearIconTouchListener passes false.
 */
package account.ui;

import android.view.View;

public final class OptionToggleClickListener implements View.OnClickListener {

	public final boolean clearOnClick;
	public final AccountSettingsDialog owner;
	public final String fieldName;

	public OptionToggleClickListener(AccountSettingsDialog userSettingsDialog2, String fieldName) {
		this.owner = userSettingsDialog2;
		this.clearOnClick = true;
		this.fieldName = fieldName;
	}

	@Override
	public final void onClick(View view) {
		this.owner.confirmRemoveAlias(this.clearOnClick, this.fieldName);
	}
}
