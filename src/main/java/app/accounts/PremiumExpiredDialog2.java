/*
 * Shows a premium-expired alert with a renew button that leads to the go-premium screen and a
 * button that opens the user's account page, tracking the hint as shown before the dialog is
 * built. If the activity implements DialogActionListener, it hears onAccept right after the dialog
 * is shown and onReject on dismissal. A ShowableDialog dismiss listener is notified once and then
 * dropped.
 */
package app.accounts;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogActionListener;
import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.ShowableDialog;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.registration2.LicenseManager;

import java.util.Objects;

public final class PremiumExpiredDialog2 implements ShowableDialog, DialogInterface.OnDismissListener {
    public AlertDialog dialog;

    public ShowableDialog.DialogDismissListener listener;
    public DialogActionListener callbacks;

    @Override
    public final void show(Activity activity) {
        // The EXPIRED_PREMIUM source sets this hint apart from the EXPIRED_ON_OFF one that
        // ExpiredLicenseDialog uses.
        PremiumHintShown shown = new PremiumHintShown();
        shown.setSource(PremiumTracking.Source.EXPIRED_PREMIUM);
        shown.setCta(PremiumTracking.CTA.RENEW);
        shown.track();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.premium_license_expired_ms_connect_title);
        builder.setPositiveButton(R.string.renew_premium, new RenewClickListener(shown, activity));
        builder.setNegativeButton(R.string.my_account, new MyAccountClickListener(activity));
        // The message is a formatted string that takes the app name resource as its argument.
        builder.setMessage(BaseApplication.getStringWithArgs(R.string.premium_expired_popup_msg, BaseApplication.getStringById(com.microsoft.onedrivesdk.R.string.app_name)));
        // Fails with NullPointerException before the dialog is created if no LicenseManager
        // instance exists.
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
            // Dismissing also runs onDismiss, through the listener set in show.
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
            this.listener = null;
        }
        if (this.callbacks != null) {
            this.callbacks.onReject();
        }
    }

    @Override
    public final void setDismissListener(ShowableDialog.DialogDismissListener listener) {
        this.listener = listener;
    }
}
