/*
 * Routes one view click to one of four actions, chosen by the kind number fixed at construction
 * and applied to the untyped target. Kind 0 picks the folder upload option, kind 1 dismisses an
 * onboarding fragment, and kind 2 opens the documents screen. Every other kind validates a
 * subscription key typed into a dialog and applies it, or asks for sign-in first when the user is
 * logged out.
 */
package com.fenlerel.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import activities.MyDocumentsHost;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.enums.UploadPickerOption;
import com.fenlerel.fc_common.converter.ConverterOnboardingFragment;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.ActivationKeyEditText;
import com.fenlerel.office.ui.SubscriptionKeyDialog;
import app.popup.SubscriptionDismissListener;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; the target must be of the type that branch casts to, or the
     * click throws ClassCastException.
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
            case 0: {
                UploadFilesBottomActivity activity = (UploadFilesBottomActivity) target;
                activity.onUploadOptionSelected(UploadPickerOption.FOLDER);
                break;
            }
            case 1: {
                DialogFragment fragment = (ConverterOnboardingFragment) target;
                fragment.dismiss();
                break;
            }
            case 2: {
                // The target must be an Activity that also implements MyDocumentsHost.
                Activity activity = (Activity) target;
                ((MyDocumentsHost) activity).onMyDocumentsClick();
                break;
            }
            default: {
                SubscriptionKeyDialog dialog = (SubscriptionKeyDialog) target;
                AppCompatEditText keyEditText = dialog.keyEditText;
                String key;
                if (keyEditText != null) {
                    // Separator characters become hyphens before the check; a missing edit text
                    // leaves the key null, which fails the check below.
                    key = keyEditText.getText().toString().replace(ActivationKeyEditText.getSeparatorCode(), "-");
                } else {
                    key = null;
                }
                // A key passes only with at least 9 characters and none equal to the
                // empty-character code, so a partly typed key shows the incomplete-code error
                // instead.
                if (!TextUtils.isEmpty(key) && key.length() >= 9
                        && !key.contains(ActivationKeyEditText.getEmptyCharCode())) {
                    ILogin login = BaseApplication.getLoginInstance();
                    if (login.isLoggedIn()) {
                        dialog.applyKey(key);
                        dialog.showProgress(true);
                    } else {
                        // Ask the user to sign in first; the key is applied once the login dialog closes
                        Dialog loginDialog = login.createDialog(7);
                        // If no login dialog is returned, the key is neither applied nor kept.
                        if (loginDialog != null) {
                            loginDialog.setOnDismissListener(new SubscriptionDismissListener(dialog, login, key));
                        }
                    }
                } else {
                    dialog.showError(true, R.string.subscr_key_dlg_msg_err_code_incomplete);
                }
                break;
            }
        }
    }
}
