/*
 * Shows the two dialogs offered when storage runs short for an upload: a plain error dialog with
 * one button, and an illustrated dialog offering an upgrade. Each create method stores the
 * caller's listener and the dialog in fields, shows the dialog and returns it. This object then
 * receives the button click, works out which dialog sent it by comparing references, and forwards
 * the click once to the stored listener. Only one listener is kept, so creating a second dialog
 * before the first is clicked replaces the earlier listener.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import checks.Preconditions;
import com.fenlerel.android.ui.dialogs.LargeIconDialog;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import app.premium2.GoPremiumActivity;
import utils.DeviceUtils;

import java.util.Objects;

public final class PremiumStorageDialogs implements DialogInterface.OnClickListener {

    public static final Companion Companion = new Companion();
    /**
     * The dialog fields are set when a dialog is shown and cleared in onClick, which matches the
     * clicked dialog against them by reference.
     */
    public AppCompatDialog upgradeDialog;
    public AppCompatDialog errorDialog;
    /**
     * Built when the upgrade dialog is created and sent only if its upgrade button is tapped.
     */
    public PremiumHintTapped hintTapped;
    /**
     * Forwarded one click and then set to null, so later clicks on either dialog reach no caller.
     */
    public DialogInterface.OnClickListener listener;

    public enum FcSource {
        UPLOAD_NOT_ENOUGH_STORAGE,
        UPLOAD_FILE_SIZE_LIMIT;

        public static final FcSource[] allSources() {
            return new FcSource[]{
                    UPLOAD_NOT_ENOUGH_STORAGE,
                    UPLOAD_FILE_SIZE_LIMIT
            };
        }
    }

    public final static class Companion {
        private Companion() {
        }
   }

    public final AppCompatDialog createErrorDialog(Context context, DialogInterface.OnClickListener _listener) {
        Preconditions.checkNotNullParameter(context, "context");
        listener = _listener;
        final AlertDialog.Builder errDlgBuilder = new AlertDialog.Builder(context);
        errDlgBuilder.setTitle(context.getString(R.string.not_enought_storage_for_temp_files_title));
        // Not cancelable, so back presses and outside taps do not close it without a button click
        // reaching onClick.
        errDlgBuilder.setCancelable(false);
        // This single button is the positive one even though it is labelled cancel; its click
        // comes in with which -1, but it matches errorDialog, so no upgrade flow starts.
        errDlgBuilder.setPositiveButton(context.getString(R.string.cancel), this);
        errDlgBuilder.setMessage(context.getString(R.string.not_enought_storage_for_upload_without_upgrade));
        AlertDialog dialog = errDlgBuilder.create();
        Preconditions.checkNotNullExpressionValue(dialog, "errDlgBuilder.create()");
        errorDialog = dialog;
        DeviceUtils.showDialog(errorDialog);
        return errorDialog;
    }

    public final AppCompatDialog createUpgradeDialog(Context context, DialogInterface.OnClickListener _listener) {
        Preconditions.checkNotNullParameter(context, "context");
        listener = _listener;
        Drawable d = DeviceUtils.getDrawable(R.drawable.premium_illustration_dialog);
        Preconditions.checkNotNullExpressionValue(d, "getDrawable(R.drawable.p\u2026mium_illustration_dialog)");
        Drawable drawable = d;
        String string = context.getString(R.string.not_enought_storage_for_temp_files_title);
        Preconditions.checkNotNullExpressionValue(string, "context.getString(R.stri\u2026age_for_temp_files_title)");
        String string2 = context.getString(R.string.not_enought_storage_for_upload_with_upgrade);
        Preconditions.checkNotNullExpressionValue(string2, "context.getString(R.stri\u2026_for_upload_with_upgrade)");
        LargeIconDialog dialog = new LargeIconDialog(context, drawable, string, string2, context.getString(R.string.upgrade), context.getString(R.string.cancel), true);
        dialog.setCancelable(false);
        Preconditions.checkNotNullParameter(this, "buttonsListener");
        // Sends the dialog's button clicks to onClick, where the reference check against
        // upgradeDialog selects the upgrade branch.
        dialog.buttonsListener = this;
        PremiumHintShown t = new PremiumHintShown(null, 1);
        t.setSource(PremiumTracking.Source.DRIVE_UPLOAD);
        t.setCta(PremiumTracking.CTA.UPGRADE);
        // The shown event feeds both the on-show listener and the tapped event, so shown and
        // tapped tracking share source DRIVE_UPLOAD and CTA UPGRADE.
        hintTapped = new PremiumHintTapped(t);
        dialog.setOnShowListener(new PremiumHintShownListener(t));
        upgradeDialog = dialog;
        DeviceUtils.showDialog(upgradeDialog);
        return upgradeDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Preconditions.checkNotNullParameter(dialog, "dialog");
        if (dialog == upgradeDialog) {
            // -1 is DialogInterface.BUTTON_POSITIVE, the upgrade button; any other button only
            // clears the dialog field and forwards the click.
            if (which == -1) {
                Companion companion = Companion;
                Context context = ((AppCompatDialog)dialog).getContext();
                Preconditions.checkNotNullExpressionValue(context, "dialog.context");
                PremiumHintTapped hintTapped = this.hintTapped;
                FcSource source = FcSource.UPLOAD_NOT_ENOUGH_STORAGE;
                Objects.requireNonNull(companion);
                if (hintTapped != null) {
                    hintTapped.send();
                    // Sends the tap event first, then opens the premium screen with a shown event
                    // that wraps that tap.
                    GoPremiumActivity.startGoPremium(context, new PremiumScreenShown(hintTapped));
                }
            }
            upgradeDialog = null;
        } else if (dialog == errorDialog) {
            errorDialog = null;
        }
        // Forwarded after the dialog's own handling and then cleared, so a repeated click does not
        // call the caller again.
        if (listener != null) {
            listener.onClick(dialog, which);
            listener = null;
        }
    }
}
