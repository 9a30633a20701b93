/*
 * Shows one of two non-cancelable dialogs about too little storage for an upload, a plain error or
 * an upgrade offer, and serves as the click listener for both. Each create call stores the
 * caller's listener and the dialog it built. onClick matches the dialog by identity, clears that
 * reference and forwards the click once to the caller's listener. The upgrade path also tracks the
 * hint as shown when the dialog appears and as tapped before it opens the premium screen.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.util2.DialogUtils;
import app.premium2.GoPremiumActivity;

import com.fenlerel.android.ui.dialogs.LargeIconDialog;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;

import java.util.HashMap;

public final class StorageDialogHelper implements DialogInterface.OnClickListener {
    /**
     * Holds no members.
     */
    public static final Companion Companion = new Companion();

    public AlertDialog storageDialog;

    @Nullable
    public LargeIconDialog upgradeDialog;

    /**
     * Only one listener is kept: a later create call replaces it, and onClick clears it after
     * forwarding.
     */
    @Nullable
    public DialogInterface.OnClickListener listener;

    @Nullable
    public PremiumHintTapped hintTapped;


    public final AppCompatDialog createStorageErrorDialog(@NotNull Context activity,
                                                          @Nullable DialogInterface.OnClickListener listener) {
        this.listener = listener;
        AlertDialog.Builder errDlgBuilder = new AlertDialog.Builder(activity);
        errDlgBuilder.setTitle(activity.getString(R.string.not_enought_storage_for_temp_files_title));
        errDlgBuilder.setCancelable(false);
        // The only button is the positive one, labelled with the cancel string.
        errDlgBuilder.setPositiveButton(activity.getString(R.string.cancel), this);
        errDlgBuilder.setMessage(activity.getString(R.string.not_enought_storage_for_upload_without_upgrade));
        AlertDialog dialog = errDlgBuilder.create();
        this.storageDialog = dialog;
        DialogUtils.showDialogSafely((AppCompatDialog) dialog);
        return (AppCompatDialog) dialog;
    }

    public final AppCompatDialog createUpgradeDialog(@NotNull Context activity, @Nullable DialogInterface.OnClickListener listener) {
        this.listener = listener;
        Drawable drawable = DialogUtils.getDrawable(null, R.drawable.premium_illustration_dialog);
        String title = activity.getString(R.string.not_enought_storage_for_temp_files_title);
        String description = activity.getString(R.string.not_enought_storage_for_upload_with_upgrade);
        String okPrompt = activity.getString(R.string.upgrade);
        String cancelPrompt = activity.getString(R.string.cancel);
        LargeIconDialog dlg = new LargeIconDialog(activity, drawable, title, description, okPrompt,
                cancelPrompt);
        dlg.setCancelable(false);
        dlg.listener = this;
        // The shown event gets source DRIVE_UPLOAD and CTA UPGRADE; the tapped event wraps it and
        // is kept for onClick.
        PremiumHintShown hint = new PremiumHintShown((HashMap) null);
        hint.setSource(PremiumTracking.Source.DRIVE_UPLOAD);
        hint.setCta(PremiumTracking.CTA.UPGRADE);
        this.hintTapped = new PremiumHintTapped(hint);
        dlg.setOnShowListener(new PremiumHintShownListener(hint));

        this.upgradeDialog = dlg;
        DialogUtils.showDialogSafely((AppCompatDialog) dlg);
        return (AppCompatDialog) dlg;
    }

    @Override
    public void onClick(@NotNull DialogInterface dialog, int which) {
        if (dialog == this.upgradeDialog) {
            // -1 is DialogInterface.BUTTON_POSITIVE; only that button tracks the tap and opens the
            // premium screen with the dialog's context.
            if (which == -1) {
                Context context = ((AppCompatDialog) dialog).getContext();
                PremiumHintTapped hintTapped = this.hintTapped;
                if (hintTapped != null) {
                    hintTapped.track();
                    GoPremiumActivity.startGoPremium(context, new PremiumScreenShown(hintTapped));
                }
            }

            // Cleared for any button, so a later click from this dialog no longer matches.
            this.upgradeDialog = null;
        } else if (dialog == this.storageDialog) {
            this.storageDialog = null;
        }

        DialogInterface.OnClickListener listener = this.listener;
        if (listener != null) {
            listener.onClick(dialog, which);
            this.listener = null;
        }
    }

    public static final class Companion {
    }
}
