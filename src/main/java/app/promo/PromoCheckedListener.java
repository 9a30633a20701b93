/*
 * Checkbox listener bound to one MdPromoDialog. On every check change it only requires the
 * dialog's tracker to be non-null, throwing NullPointerException otherwise. It ignores which way
 * the box was toggled.
 */
package app.promo;

import android.widget.CompoundButton;

import com.fenlerel.libfilemng.fragment.dialog.installMD.MdPromoDialog;

import java.util.Objects;

public final class PromoCheckedListener implements CompoundButton.OnCheckedChangeListener {

	public final MdPromoDialog dialog;

	public PromoCheckedListener(MdPromoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean bool) {
		MdPromoDialog dialog = this.dialog;
		MdPromoDialog.Companion companion = MdPromoDialog.Companion;
		Objects.requireNonNull(dialog.tracker);
	}
}
