/*
 * Click listener whose owner and option types depend on kind. Kind 0 resends validation for an
 * alias string from the account settings dialog. Kind 1 shows a toast with the price ID of a
 * pricing plan. Any other kind restores a list of files into the browser's current folder. Each
 * branch casts both owner and option, so the constructor arguments must match the kind.
 */
package account.ui;

import android.view.View;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;

import java.util.List;

import app.premium.GoPremiumContract;
import app.premium.PricingPlansView;

public final class OptionClickListener implements View.OnClickListener {

	public final int optionKind;
	public final Object owner;
	public final Object option;

	public OptionClickListener(Object owner, Object option, int kind) {
		this.optionKind = kind;
		this.owner = owner;
		this.option = option;
	}

	@Override
	public final void onClick(View view) {
		Object obj = this.owner;
		switch (optionKind) {
			case 0: {
				SignUpDialog dialog = (AccountSettingsDialog) obj;
				// Kind 1 of ConnectResultCallback gives the settings-dialog handling of the resend
				// result.
				dialog.connectClient.resendValidation((String) this.option, new ConnectResultCallback(dialog, 1), 3);
				break;
			}
			case 1: {
				PricingPlansView plansView = (PricingPlansView) obj;
				GoPremiumContract.PlanOption planOption = (GoPremiumContract.PlanOption) this.option;
				plansView.callback.showToast(planOption.price.getID());
				break;
			}
			default: {
				SoldaTraBrowser browser = (SoldaTraBrowser) obj;
				List files = (List) this.option;
				// The current fragment must be a BrivaRia, because its folder URI is passed
				// with the files.
				browser.getTaskManager().restore(files, ((BrivaRia) browser.getCurrentFragment()).getFolderUri(), browser);
				break;
			}
		}
	}
}
