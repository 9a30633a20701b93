/*
 * Shows the trial step for a ShowableDialog caller: show checks whether the edition offers a
 * trial, whether the trial was already shown on first launch, and the license state, and each path
 * ends in onDismiss(null). setDismissListener must be called before show, because onDismiss uses
 * the listener without a null check and then clears it.
 */
package app.accounts;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenlerel.libfilemng.ShowableDialog;
import com.fenlerel.registration2.LicenseManager;

import app.core2.AppHelpers;
import app.features.FeatureFlags;
import com.fenlerel.files.OverlayController;
import prefs.PrefsStore;

public final class TrialDialogPresenter implements ShowableDialog, DialogInterface.OnDismissListener
{
    public ShowableDialog.DialogDismissListener listener;

    @Override
    public void show(Activity activity)
    {
        final LicenseManager lm = LicenseManager.getInstance();
        // the edition offers a trial
        if (!((OverlayController) FeatureFlags.host).getOverlay().isTrialVersion())
        {
            onDismiss(null);
        }
        else if (PrefsStore.getPrefs("prefsTrialVersionFC").getBoolean("trialShownOnFirstLaunch", false))
        {
            // trial dialog is already shown
            onDismiss(null);
        }
        else
        {
            AppHelpers.isTrialExpired();
            lm.isExpired2();
            if (lm.isPremium())
            {
                onDismiss(null);
            }
            else
            {
                onDismiss(null);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The listener hears false for every dismissal; a second onDismiss without a new listener
        // throws NullPointerException, because the field is cleared right after the callback.
        listener.onDialogDismissed(this, false);
        listener = null;
    }

    @Override
    public void dismiss()
    {
    }

    @Override
    public void setDismissListener(ShowableDialog.DialogDismissListener listener)
    {
        this.listener = listener;
    }
}
