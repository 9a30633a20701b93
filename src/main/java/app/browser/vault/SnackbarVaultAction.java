/*
 * When its snackbar appears, asks RateDialogManager to show the rate dialog for the move-to-vault
 * action, but only while the fragment is attached to an activity.
 */
package app.browser.vault;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.office.rate_dialog.CountedAction;

import app.accounts.RateDialogManager;

public final class SnackbarVaultAction extends Snackbar.Callback {

    public final BrivaRia fragment;

    public SnackbarVaultAction(final BrivaRia fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onShown(final Snackbar snackbar) {
        // getActivity() is null once the fragment is detached, so the call is skipped then.
        if (fragment.getActivity() != null) {
            RateDialogManager.showRateDialog(fragment.getActivity(), CountedAction.MOVE_TO_VAULT);
        }
    }
}
