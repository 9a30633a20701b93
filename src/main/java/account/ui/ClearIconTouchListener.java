/*
 * Touch handler for a settings text field. A touch on the field's right compound drawable is
 * treated as a request to remove the matching alias, and the settings dialog is asked to confirm
 * with a false flag. Touches elsewhere return false, so the field handles them normally.
 */
package account.ui;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public final class ClearIconTouchListener implements View.OnTouchListener {

	public final AccountSettingsDialog owner;
	public final TextInputEditText field;
	public final String fieldName;

	public ClearIconTouchListener(AccountSettingsDialog userSettingsDialog2, TextInputEditText textInputEditText, String fieldName) {
		this.owner = userSettingsDialog2;
		this.field = textInputEditText;
		this.fieldName = fieldName;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		AccountSettingsDialog userSettingsDialog2 = this.owner;
		TextInputEditText textInputEditText = this.field;
		String fieldName = this.fieldName;
		userSettingsDialog2.getClass();
		boolean handled = true;
		// a touch on the right-hand drawable removes the entry
		if (textInputEditText.getCompoundDrawables()[2] == null || motionEvent.getX() <= ((float) ((textInputEditText.getWidth() - textInputEditText.getPaddingRight()) - textInputEditText.getCompoundDrawables()[2].getIntrinsicWidth()))) {
			handled = false;
		} else {
			// Removal fires on release. Other events on the icon are
			// still consumed.
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				userSettingsDialog2.confirmRemoveAlias(false, fieldName);
			}
		}

		return handled;
	}
}
