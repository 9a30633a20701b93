/*
 * Drives a request for the external-storage write permission through optional dialogs and reports
 * the final outcome to callback. requestPermission either shows the rationale dialog or hands the
 * request to SecureActivityHandler's launcher with this object as the PermissionCallback. After a
 * denial, the retry dialog is offered while a rationale is still reported; otherwise the settings
 * dialog is offered. When the dialog for a step is not configured, callback gets false directly.
 * The three DialogConfig fields are read only at the step that needs them, so they must be set
 * through the set...Dialog methods before that step runs.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.android.SecureActivityHandler;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import app.util.IntentHelper;
import app.dialog.PermissionRationaleDialog;
import app.dialog.YesNoCheckboxDialog;
import app.util2.DialogUtils;
import kotlin.jvm.internal.Intrinsics;
public class PermissionRequester implements PermissionCallback {
    public final Activity activity;
    /**
     * Used only when requestPermission(true) finds that a rationale should be shown; when null,
     * the request launches directly.
     */
    public DialogConfig rationaleDialog;
    /**
     * Used after a denial with no rationale reported, and on API 30+ whenever onRequestResult's
     * second flag is true.
     */
    public DialogConfig settingsDialog;
    /**
     * Used after a denial for which a rationale is still reported.
     */
    public DialogConfig retryDialog;
    /**
     * Receives the final outcome; when null, the outcome is dropped.
     */
    public PermissionCallback callback;
    public final String permission;

    /**
     * Immutable description of one dialog; style holds the icon drawable and also decides which
     * dialog class createDialog builds.
     */
    public static final class DialogConfig {
        public final int titleRes;
        public final String message;
        public final int positiveRes;
        public final int negativeRes;
        public final int style;
        public final DialogInterface.OnClickListener listener;

        /**
         * Two-button form with the shared "permission not granted" title; style 0 makes
         * createDialog build a YesNoCheckboxDialog.
         */
        public DialogConfig(@Nullable String str, int i, int i2, DialogInterface.OnClickListener onClickListener) {
            this.titleRes = R.string.permission_non_granted_dlg_title;
            this.message = str;
            this.positiveRes = i;
            this.negativeRes = i2;
            this.style = 0;
            this.listener = onClickListener;
        }

        /**
         * Rationale form: no title, "continue" and "not now" buttons, and a drawable in style, so
         * createDialog builds a PermissionRationaleDialog showing that icon.
         */
        public DialogConfig(@Nullable String str, DialogInterface.OnClickListener onClickListener) {
            this.titleRes = 0;
            this.message = str;
            this.positiveRes = R.string.continue_btn;
            this.negativeRes = R.string.not_now_btn_label;
            this.style = R.drawable.permission_write_external_doc;
            this.listener = onClickListener;
        }

        public final Dialog createDialog(Activity activity) {
            AppCompatDialog permissionRationaleDialog;
            int i = this.style;
            // An app drawable id is positive, so configs from the second constructor take this
            // branch and configs from the first, with style 0, take the other.
            if (i > 0) {
                PermissionRationaleDialog permissionRationaleDialog2 = new PermissionRationaleDialog(activity, this.message, this.positiveRes, this.negativeRes);
                permissionRationaleDialog2.listener = this.listener;
                permissionRationaleDialog2.iconResId = i;
                permissionRationaleDialog = permissionRationaleDialog2;
            } else {
                YesNoCheckboxDialog yesNoCheckboxDialog = new YesNoCheckboxDialog(activity, this.titleRes, this.message, this.positiveRes, this.negativeRes);
                yesNoCheckboxDialog.clickListener = this.listener;
                permissionRationaleDialog = yesNoCheckboxDialog;
            }
            // Both dialog types get the same cancel handling, which reports cancellation to the
            // listener as a negative click.
            permissionRationaleDialog.setOnCancelListener(new DialogCancelListener(this));
            return permissionRationaleDialog;
        }
    }

    /**
     * The permission is fixed; the debug assertion expects an activity that implements
     * SecureActivityHandler, the same type whose launcher requestPermission uses.
     */
    public PermissionRequester(Activity activity) {
        this.permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        this.activity = activity;
        Debug.checkAssert(activity instanceof SecureActivityHandler);
    }

    @Override
    public final void onRequestResult(boolean z, boolean z2) {
        // On API 30+ a true second flag bypasses normal denial handling and ignores z: the
        // settings dialog is shown, or without one callback gets false; with neither a settings
        // dialog nor a callback, control falls through to onPermissionResult(z).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && z2) {
            DialogConfig dialogConfig = this.settingsDialog;
            if (dialogConfig != null) {
                if (dialogConfig != null) {
                    DialogUtils.showDialog(dialogConfig.createDialog(this.activity));
                    return;
                }
                return;
            }
            PermissionCallback permissionCallback = this.callback;
            if (permissionCallback != null) {
                permissionCallback.onPermissionResult(false);
                return;
            }
        }
        // Below API 30, or with the second flag false, z (granted or not) goes through the
        // ordinary result handling.
        onPermissionResult(z);
    }

    public final void requestPermission(boolean z) {
        // The rationale is shown only when the caller asks for it with z and a rationale should be
        // shown; without a configured rationale dialog, the request launches directly.
        if (z && IntentHelper.shouldShowPermissionRationale(this.permission, this.activity)) {
            DialogConfig dialogConfig = this.rationaleDialog;
            if (dialogConfig != null) {
                if (dialogConfig != null) {
                    // Showing the dialog returns without launching the request.
                    DialogUtils.showDialog(dialogConfig.createDialog(this.activity));
                    return;
                }
                return;
            }
        }
        SecureActivityHandler.Launcher launcher = SecureActivityHandler.Companion;
        Activity activity = this.activity;
        String permission = this.permission;
        launcher.getClass();
        Intrinsics.checkNotNullParameter(permission, "permission");
        // This object is passed as the PermissionCallback that receives the outcome of the
        // request.
        launcher.launch(activity, this, permission);
    }

    @Override
    public final void onPermissionResult(boolean z) {
        // Granted: only the callback is told; no dialog is involved.
        if (z) {
            PermissionCallback permissionCallback = this.callback;
            if (permissionCallback != null) {
                permissionCallback.onPermissionResult(true);
                return;
            }
            return;
        }
        // After a denial that still reports a rationale, the retry dialog is offered if
        // configured; otherwise callback gets false.
        if (IntentHelper.shouldShowPermissionRationale(this.permission, this.activity)) {
            if (this.retryDialog != null) {
                showRetryDialog();
                return;
            }
            PermissionCallback permissionCallback2 = this.callback;
            if (permissionCallback2 != null) {
                permissionCallback2.onPermissionResult(false);
                return;
            }
            return;
        }
        // A denial with no rationale reported: the settings dialog is offered if configured;
        // otherwise callback gets false.
        DialogConfig dialogConfig = this.settingsDialog;
        if (dialogConfig != null) {
            if (dialogConfig != null) {
                DialogUtils.showDialog(dialogConfig.createDialog(this.activity));
                return;
            }
            return;
        }
        PermissionCallback permissionCallback3 = this.callback;
        if (permissionCallback3 != null) {
            permissionCallback3.onPermissionResult(false);
        }
    }

    /**
     * Shows the retry dialog if one is configured and otherwise does nothing; onPermissionResult
     * calls it only after checking that retryDialog is set.
     */
    public final void showRetryDialog() {
        DialogConfig dialogConfig = this.retryDialog;
        if (dialogConfig == null) {
            return;
        }
        DialogUtils.showDialog(dialogConfig.createDialog(this.activity));
    }

    /**
     * The positive button opens the app's system settings page through PermissionSettingsListener,
     * and any button or cancellation then reports false to callback.
     */
    public final void setSettingsDialog(String str) {
        PermissionSettingsListener settingsListener = new PermissionSettingsListener(this);
        this.settingsDialog = new DialogConfig(str, R.string.open_settings_dlg_btn, R.string.cancel, settingsListener);
    }

    public final void setRetryDialog(String str, @Nullable DialogInterface.OnClickListener onClickListener) {
        if (onClickListener == null) {
            onClickListener = new ConfirmDialogClickListener(this);
        }
        this.retryDialog = new DialogConfig(str, R.string.retry_btn_label, R.string.i_am_sure_btn_label, onClickListener);
    }

    /**
     * A null listener is kept as is, which makes cancelling the rationale dialog do nothing.
     */
    public final void setRationaleDialog(String str, @Nullable DialogInterface.OnClickListener onClickListener) {
        this.rationaleDialog = new DialogConfig(str, onClickListener);
    }
}
