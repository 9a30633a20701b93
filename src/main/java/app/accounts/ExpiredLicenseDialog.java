/*
 * Shows an expired-premium alert whose extend button leads to the subscription screen, tracking
 * the hint as shown before the dialog is built. If the hosting activity implements
 * DialogActionListener, it hears onAccept as soon as the dialog is shown and onReject when it is
 * dismissed. A ShowableDialog dismiss listener that was set beforehand is told once and then
 * cleared.
 */
package app.accounts;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogActionListener;
import app.util2.DialogUtils;

import com.fenlerel.libfilemng.ShowableDialog;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.registration2.LicenseManager;

import java.util.Objects;

public final class ExpiredLicenseDialog implements ShowableDialog, DialogInterface.OnDismissListener {
    public AlertDialog dialog;

    public ShowableDialog.DialogDismissListener listener;
    public DialogActionListener callbacks;

    @Override
    public final void show(Activity activity) {
        // The shown event is tracked first and passed to the click listener, so a later tap can be
        // linked to it.
        PremiumHintShown shown = new PremiumHintShown();
        shown.setSource(PremiumTracking.Source.EXPIRED_ON_OFF);
        shown.setCta(PremiumTracking.CTA.RENEW);
        shown.track();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.premium_expired);
        builder.setPositiveButton(R.string.extend_license, new ExtendLicenseClickListener(shown, activity));
        // A null listener makes Cancel only close the dialog, which still runs onDismiss.
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.setMessage(R.string.premium_license_expired_fc);
        // Throws NullPointerException before any dialog is created if no LicenseManager instance
        // exists.
        Objects.requireNonNull(LicenseManager.getInstance());
        this.dialog = builder.create();
        this.dialog.setOnDismissListener(this);
        if (activity instanceof DialogActionListener) {
            this.callbacks = (DialogActionListener) activity;
        }
        DialogUtils.showDialog(this.dialog);
        if (this.callbacks != null) {
            this.callbacks.onAccept();
        }
    }

    @Override
    public final void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            if (this.callbacks != null) {
                this.callbacks.onReject();
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (this.listener != null) {
            this.listener.onDialogDismissed(this, false);
            // Cleared so that a second dismissal does not report to the same listener again.
            this.listener = null;
        }
        if (this.callbacks != null) {
            this.callbacks.onReject();
        }
    }

    @Override
    public final void setDismissListener(ShowableDialog.DialogDismissListener dialogDismissListener) {
        this.listener = dialogDismissListener;
    }
}
