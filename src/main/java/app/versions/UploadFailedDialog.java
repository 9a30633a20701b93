/*
 * Shows an upload-failed dialog titled with the file name. Its OK button and its cancel both end
 * in the owner's onCancel.
 */
package app.versions;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import app.util2.DialogUtils;

public final class UploadFailedDialog implements SendMessageTask.ActivityCallback {
    public final SendMessageTask owner;

    public UploadFailedDialog(SendMessageTask owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity activity) {
        // A failure dialog still showing from an earlier call is dismissed before the new one
        // replaces it in owner.cancelDialog.
        if (owner.cancelDialog != null && owner.cancelDialog.isShowing())
           owner.cancelDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getFailedMessage());
        builder.setTitle(getTitle());
        builder.setOnCancelListener(owner);

        // The lambda reads owner.cancelDialog at click time, which is this dialog once create has
        // run.
        builder.setPositiveButton(BaseApplication.getStringById(R.string.ok), (dialog, which) -> owner.onCancel(owner.cancelDialog));
        owner.cancelDialog = builder.create();
        owner.cancelDialog.setCanceledOnTouchOutside(false);
        DialogUtils.showDialog(owner.cancelDialog);
    }

    public CharSequence getTitle()
    {
        return owner.getFileName();
    }

    public CharSequence getFailedMessage()
    {
        return BaseApplication.get().getString(R.string.chats_uploading_failed_message);
    }
}
