package com.fenlerel.office.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ActionClickListener;
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.soldatra.R;

/**
 * The user types a subscription key (drawer "Enter subscription key"). The key is sent to the
 * maker's server for the signed-in account (LicenseManager.activateWithCode); whatever it gives
 * comes with the licence check that follows, nothing is granted here.
 */
public class SubscriptionKeyDialog extends BaseDialogFragment {

    @Nullable
    public AppCompatEditText keyEditText;
    @Nullable
    public ProgressBar progressBar;
    @Nullable
    public TextView errorText;
    /** The licence level the account has after the key was applied (null before). */
    @Nullable
    public LicenseLevel licenseLevel;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad / 2, pad, 0);

        keyEditText = new ActivationKeyEditText(activity);
        content.addView(keyEditText);
        errorText = new TextView(activity);
        errorText.setVisibility(View.GONE);
        content.addView(errorText);
        progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.subscr_key_dlg_title)
                .setView(content)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The key is checked before the dialog closes, so the button gets its own listener.
        dialog.setOnShowListener(d -> {
            Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (ok != null)
                ok.setOnClickListener(new ActionClickListener(this, 3));
        });
        return dialog;
    }

    /**
     * Sends the key for the signed-in account; the outcome comes after the licence check.
     */
    public void applyKey(@NonNull String key) {
        showError(false, 0);
        showProgress(true);
        LicenseManager lm = LicenseManager.getInstance();
        boolean wasPremium = lm.isPremium();
        lm.activateWithCode(key, lm.getEffectiveDeviceId());
        lm.runWhenReloadFinished(() -> {
            licenseLevel = lm.pricingPlan.licenseLevel;
            if (lm.isPremium() && !wasPremium) {
                completeActivation(true);
            } else {
                reportActivation(false, -1);
            }
        });
    }

    public void showProgress(boolean show) {
        if (progressBar != null)
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showError(boolean show, int messageRes) {
        if (errorText == null)
            return;
        if (show && messageRes != 0)
            errorText.setText(messageRes);
        errorText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The key was entered (success or not); a failure keeps the dialog open with the error.
     */
    public void onKeyEntered(boolean success, int errorCode) {
        showProgress(false);
        if (!success && errorCode != -1)
            showError(true, R.string.activation_error);
    }

    /** The key gave the account its licence: the dialog closes. */
    public void completeActivation(boolean success) {
        showProgress(false);
        if (!success) {
            reportActivation(false, -1);
            return;
        }
        Toast.makeText(BaseApplication.get(), R.string.got_it_license_key, Toast.LENGTH_LONG).show();
        if (getDialog() != null && getDialog().isShowing())
            dismissAllowingStateLoss();
    }

    /** The key gave nothing (or the user is not signed in): the error is shown. */
    public void reportActivation(boolean success, int code) {
        if (success) {
            completeActivation(true);
            return;
        }
        showProgress(false);
        showError(true, R.string.activation_error);
    }
}
