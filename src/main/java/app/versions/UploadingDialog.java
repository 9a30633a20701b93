/*
 * Shows a dialog saying an earlier version is still uploading. It offers an upload-new button and
 * an overwrite button, both handled by one DialogButtonListener, and cancelling goes to the owner.
 */
package app.versions;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import app.files2.DialogButtonListener;
import app.util2.DialogUtils;

public final class UploadingDialog implements SendMessageTask.ActivityCallback {
    public final SendMessageTask owner;
    @Override
    public void onActivity(Activity activity) {
        // A dialog still showing from an earlier call is dismissed before owner.retryDialog is
        // replaced.
        if (owner.retryDialog != null && owner.retryDialog.isShowing())
           owner.retryDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getUploadingMessage());
        builder.setOnCancelListener(owner);


        // One listener serves both buttons; it is given this dialog and the value 1.
        DialogButtonListener buttonListener = new DialogButtonListener(this, 1);
        CharSequence btnText = BaseApplication.getStringById(R.string.btn_chats_overwrite_dialog_upload_new);
        builder.setPositiveButton(btnText, buttonListener);

        btnText = BaseApplication.getStringById(R.string.btn_chats_overwrite_dialog_overwrite);
        builder.setNegativeButton(btnText, buttonListener);

        owner.retryDialog = builder.create();
        // Touching outside does not dismiss it, so the user must pick a button or cancel.
        owner.retryDialog.setCanceledOnTouchOutside(false);
        DialogUtils.showDialog(owner.retryDialog);
    }

    public UploadingDialog(SendMessageTask owner) {
        this.owner = owner;
    }

    public CharSequence getUploadingMessage()
    {
        return BaseApplication.get().getString(R.string.early_version_is_uploading);
    }
}
