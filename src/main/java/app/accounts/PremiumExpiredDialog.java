/*
 * Shows the expired-subscription alert. show tracks a hint event first, then passes that event to
 * PremiumRenewClickListener, so the renew tap's tracking chains from it. A host activity that
 * implements DialogActionListener gets onAccept right after the dialog is shown and onReject when
 * it closes. The external dismiss listener is notified once and then dropped.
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

/**
 * Dialog shown when the premium subscription has expired.
 */
public final class PremiumExpiredDialog implements ShowableDialog, DialogInterface.OnDismissListener {

    public DialogActionListener hostCallback;
    public AlertDialog dialog;
    public ShowableDialog.DialogDismissListener dismissListener;

    /**
     * Shows premium dialog.
     *
     * @param activity the activity
     */
    @Override
    public final void show(Activity activity) {
        PremiumHintShown event = new PremiumHintShown();

        // Source and CTA are set before track so the tracked event carries them.
        event.setSource(PremiumTracking.Source.EXPIRED_PREMIUM);
        event.setCta(PremiumTracking.CTA.RENEW);

        event.track();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.subscription_expired_title);
        builder.setPositiveButton(R.string.renew_premium, new PremiumRenewClickListener(event, activity));
        // Cancel has no listener; it just closes the dialog, which still reaches onDismiss.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setMessage(BaseApplication.getStringWithArgs(R.string.premium_expired_popup_msg, BaseApplication.getStringById(com.microsoft.onedrivesdk.R.string.app_name)));

        dialog = builder.create();
        // Registering this means every way of closing, including Cancel and back, runs onDismiss.
        dialog.setOnDismissListener(this);

        // host callback
        if (activity instanceof DialogActionListener) {
            hostCallback = (DialogActionListener) activity;
        }

        DialogUtils.showDialog(dialog);

        if (hostCallback != null) {
            // onAccept fires as soon as the dialog is shown, not on a button tap.
            hostCallback.onAccept();
        }
    }

    @Override
    public final void dismiss() {
        // Before show has built the dialog this does nothing.
        if (dialog != null) {
            dialog.dismiss();

            if (hostCallback != null) {
                hostCallback.onReject();
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDialogDismissed(this, false);
            // Cleared after the call so the listener is notified at most once.
            dismissListener = null;
        }

        if (hostCallback != null) {
            hostCallback.onReject();
        }
    }

    @Override
    public final void setDismissListener(ShowableDialog.DialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
