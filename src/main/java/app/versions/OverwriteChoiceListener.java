/*
 * Handles the buttons of the file-exists dialog for an upload. The positive button drops the
 * pending upload and opens the existing cloud file. The neutral button re-runs the upload as a
 * duplicate. The negative button re-targets the upload at the existing file as a new version.
 * Every click ends by waking the owner's UI.
 */
package app.versions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.LinkOpener;

import accounts.CloudUris;
import app.privovia.BaseTaskHandle;
import app.offline.OfflineFileDatabase;

public final class OverwriteChoiceListener implements DialogInterface.OnClickListener {
    public final FileExistsDialog conflictDialog;
    public final Activity activity;

    public OverwriteChoiceListener(FileExistsDialog conflictDialog, Activity activity) {
        this.conflictDialog = conflictDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        SendMessageTask owner = conflictDialog.owner;

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The offline row for the chat file is removed and all owner work is cancelled
                // before the existing file is opened instead.
                OfflineFileDatabase.getInstance().removeByLocalUri(owner.chatBundle.getFileUri());
                owner.cancelAll();

                LinkOpener.OpenLinkRequest openLinkRequest;
                openLinkRequest = new LinkOpener.OpenLinkRequest(owner.fileId);
                openLinkRequest.activity = activity;

                openLinkRequest.overrideUri = owner.destinationUri;
                String displayName = owner.chatBundle.getName();
                if (TextUtils.isEmpty(displayName))
                    displayName = owner.getFileName();

                openLinkRequest.displayName = displayName;
                // The request is sent with a timeout of -1 and marked as coming from the office
                // suite.
                openLinkRequest.timeoutMs = -1;
                openLinkRequest.fromOfficeSuite = true;
                LinkOpener.openLink(openLinkRequest);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // The task is re-attached after the strategy is set, so the new run uploads a
                // separate copy.
                owner.dedupStrategy = Files.DeduplicateStrategy.duplicate;
                ((BaseTaskHandle) owner.taskRunner).attachTask();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // The name and a parent FileId holding only the account are set before building
                // the Uri, so that Uri reflects them.
                owner.fileId.setName(owner.chatBundle.getFileName());

                FileId parent = new FileId(owner.fileId.getAccount(), null);
                owner.fileId.setParent(parent);

                Uri uri = CloudUris.buildUri(owner.fileId, null);
                OfflineFileDatabase offlineDb = OfflineFileDatabase.getInstance();
                Uri localUri = owner.chatBundle.getFileUri();
                SQLiteDatabase writableDatabase = offlineDb.helper.getWritableDatabase();
                ContentValues values = new ContentValues(1);
                values.put("cloud_oblafen", uri.toString());
                // The value is escaped with sqlEscapeString because it is concatenated into the
                // WHERE clause. Only rows whose local_uri matches the chat file get the new cloud
                // Uri.
                writableDatabase.update("offline_files", values,
                        "local_uri = " + DatabaseUtils.sqlEscapeString(localUri.toString()), null);

                // The destination and override strategy are updated before attachTask, so the
                // re-run uploads onto the existing file.
                owner.chatBundle.setDestinationUri(uri.toString());

                owner.dedupStrategy = Files.DeduplicateStrategy.override;
                ((BaseTaskHandle) owner.taskRunner).attachTask();
                break;
        }

        // Runs for every button, including any which value the switch does not handle.
        SendMessageTask.wakeUi(owner);
    }
}
