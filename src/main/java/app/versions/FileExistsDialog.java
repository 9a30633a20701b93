/*
 * Shows the dialog for an upload that met a FileAlreadyExistsException. It takes the existing
 * file's key from an ApiException cause and writes it into the owning SendMessageTask. Each button
 * goes to one OverwriteChoiceListener, and cancelling goes to the owner. The dialog is kept in
 * owner.conflictDialog, so the next call can dismiss the previous one.
 */
package app.versions;

import android.app.Activity;

import com.fenlerel.connect.common.io.ApiException;

import java.util.Map;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import app.util2.DialogUtils;

public final class FileExistsDialog implements SendMessageTask.ActivityCallback {
    public final SendMessageTask owner;
    public final FileAlreadyExistsException exception;

    public FileExistsDialog(SendMessageTask owner, FileAlreadyExistsException exception) {
        this.owner = owner;
        this.exception = exception;
    }

    @Override
    public void onActivity(final Activity activity) {
        // Only one conflict dialog is shown at a time; a dialog still showing from an earlier call
        // is dismissed first.
        if (owner.conflictDialog != null && owner.conflictDialog.isShowing())
            owner.conflictDialog.dismiss();

        Throwable cause = exception.getCause();
        // The key is read only when the cause is an ApiException with a payload; any other cause
        // yields null.
        Map<String, String> payload = cause instanceof ApiException ? ((ApiException) cause).getPayload() : null;
        final String fileId = payload != null ? payload.get("key") : null;


        // A null or empty key leaves owner.fileId as it was.
        if (!TextUtils.isEmpty(fileId)) {
            owner.fileId = new FileId(owner.accountId, fileId);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getConflictMessage());
        builder.setOnCancelListener(owner);

        OverwriteChoiceListener choiceListener = new OverwriteChoiceListener(this, activity);
        CharSequence btnText = BaseApplication.getStringById(R.string.btn_chats_overwrite_dialog_view);
        builder.setPositiveButton(btnText, choiceListener);

        String extension = UriOps.getFileExtension(owner.getSourceUri());

        // The add-version button is offered only for extensions DocumentsFilter accepts; for
        // others the dialog has just the view and upload-new buttons.
        if (DocumentsFilter.INSTANCE.accepts(extension)) {
            btnText = BaseApplication.getStringById(R.string.btn_chats_overwrite_dialog_add_version_v2);
            builder.setNegativeButton(btnText, choiceListener);
        }
        btnText = BaseApplication.getStringById(R.string.btn_chats_overwrite_dialog_upload_new);
        builder.setNeutralButton(btnText, choiceListener);

        owner.conflictDialog = builder.create();
        // Touching outside does not dismiss the dialog, so the user must choose a button or
        // cancel.
        owner.conflictDialog.setCanceledOnTouchOutside(false);
        DialogUtils.showDialog(owner.conflictDialog);
    }

    public CharSequence getConflictMessage() {
        BaseApplication app = BaseApplication.get();
        String template = app.getString(R.string.chats_overwriting_dialog_text_v2);

        // The template receives the owner's file name as its only argument.
        return String.format(template, owner.getFileName());
    }
}
