/*
 * Refresh listener that re-enables the settings dialog's manage-account button and clears the
 * cached bulk feature data when a refresh ends.
 */
package account.ui;

import com.fenlerel.login.LoginSession;
import com.fenlerel.monetization.MonetizationUtils;

import app.prefs.RefreshListener;

public final class MonetizationCallback implements RefreshListener {

	public final AccountSettingsDialog owner;

	public MonetizationCallback(AccountSettingsDialog userSettingsDialog2) {
		this.owner = userSettingsDialog2;
	}

	@Override
	public final void onRefresh() {
		this.owner.manageAccountButton.setEnabled(true);
		((LoginSession) this.owner.connectClient.loginProvider).getClass();
		MonetizationUtils.clearBulkFeaturesCache();
	}
}
