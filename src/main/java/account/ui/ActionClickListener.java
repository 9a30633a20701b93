/*
 * Routes a view click to one of three actions, chosen by the integer kind, and casts the stored
 * target to the type that kind expects. Kind 0 opens an add-email dialog from an account settings
 * dialog. Kind 1 tracks a premium hint tap and then forwards a neutral-button press to an upload
 * limit dialog. Every other kind opens premium through the owner of a dialog preference.
 */
package account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import app.premium2.GoPremiumActivity;
import app.util2.DialogUtils;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; target must match the type that branch casts to, or the cast
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                AccountSettingsDialog userSettingsDialog = (AccountSettingsDialog)target;
                // The new dialog is stored in activeTask before it is shown, so the settings
                // dialog holds a reference to the child it opened.
                userSettingsDialog.activeTask = new AddEmailDialog(userSettingsDialog.connectClient,
                        userSettingsDialog, userSettingsDialog.accountKey);
                DialogUtils.showDialog(userSettingsDialog.activeTask);
                break;
            case 1:
                UploadLimitDialogFragment dialog = (UploadLimitDialogFragment)target;

                Context context = dialog.requireContext();
                PremiumHintTapped premiumHintTapped = dialog.getPremiumHintTapped();
                // The premium screen opens only when a hint object exists, but the neutral-button
                // click below runs in both cases.
                if (premiumHintTapped != null) {
                    premiumHintTapped.track();
                    GoPremiumActivity.startGoPremium(context, new PremiumScreenShown(premiumHintTapped));
                }

                dialog.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                break;
            default:
                ((PreferencesFragment.MyDialogPreference)target).owner.openPremium();
        }
    }
}
