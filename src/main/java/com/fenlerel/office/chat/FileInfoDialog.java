/*
 * Shows one file entry in a bottom sheet: the constructor inflates the given layout and looks up
 * its views, and the first onCreate fills them from the entry and, for a cloud entry with a
 * FileId, asks the files API for the server's details. Those details come back through an
 * ApiCallback, are posted to the main thread, and are applied by bindDetails only while the sheet
 * is still showing. The size, modification, location and deleted-header views are optional in the
 * layout, so each is checked before use, and subclasses can override bindEntry, bindDetails and
 * showDeletedDate to show more.
 */
package com.fenlerel.office.chat;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;

import java.util.Date;

import app.cloud.api.CloudCallTask;
import app.prefs.ApiCallback;
import app.prefs.ResultToken;
import app.util.FileUtils2;
import files.api.FilesApi;
import filesource.FileEntry;

/**
 * Bottom sheet with the information of one file: its icon, name, size, modification time and
 * location, completed by the server's details of a cloud file (sharing, deletion date).
 * Subclasses add the actions.
 */
public class FileInfoDialog extends BottomSheetDialog {
    /**
     * Set from the constructor's activity, the same instance that host holds; getActivity returns
     * it.
     */
    @NonNull
    public final Activity activity;
    /** The activity that opened the sheet. */
    @NonNull
    public final Activity host;
    @NonNull
    public final FileEntry entry;
    /**
     * Null for an entry with no server id, in which case requestDetails asks the server for
     * nothing.
     */
    @Nullable
    public final FileId fileId;
    /** A deleted (bin) entry is shown with a restore action instead of share and move. */
    public final boolean isRestore;
    /**
     * The inflated layout, already set as the sheet's content view when the constructor returns.
     */
    public final View root;
    public final ImageView iconView;
    public final TextView titleView;
    /**
     * This view, and the other nullable views below, are null when the layout has no view with
     * that id; bindEntry and showDeletedDate then skip them.
     */
    @Nullable
    public final TextView sizeView;
    @Nullable
    public final TextView modifiedView;
    @Nullable
    public final TextView locationView;
    @Nullable
    public final View deletedHeader;
    /**
     * Set by the first onCreate so that binding and the server request happen only once per
     * dialog, even if onCreate runs again for the same instance.
     */
    public boolean bound;

    public FileInfoDialog(@NonNull Activity activity, @LayoutRes int layoutId, @NonNull FileEntry entry, @Nullable FileId fileId) {
        super(activity);
        this.activity = activity;
        this.host = activity;
        this.entry = entry;
        this.fileId = fileId;
        this.isRestore = entry.isDeleted();
        // Inflated without a parent; setContentView on the next line attaches it to the sheet.
        this.root = getLayoutInflater().inflate(layoutId, null);
        setContentView(root);
        this.iconView = root.findViewById(R.id.file_info_icon);
        this.titleView = root.findViewById(R.id.file_info_title);
        this.sizeView = root.findViewById(R.id.file_info_size);
        this.modifiedView = root.findViewById(R.id.file_info_modified);
        this.locationView = root.findViewById(R.id.file_info_location);
        this.deletedHeader = root.findViewById(R.id.file_info_deleted_header);
    }

    @NonNull
    public final Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!bound) {
            bound = true;
            bindEntry(entry, fileId);
            // The request starts after the local fields are filled, so the sheet never waits empty
            // for the server.
            requestDetails();
        }
    }

    /**
     * Fills the views from the entry.
     */
    public void bindEntry(FileEntry entry, FileId currentId) {
        iconView.setImageResource(entry.getIcon());
        titleView.setText(entry.getName());
        if (sizeView != null) {
            // Entries in backups show an empty size instead of a formatted one.
            sizeView.setText(entry.isInBackups() ? "" : FileUtils2.formatFileSize(entry.getSize(), 1, false));
        }
        if (modifiedView != null) {
            long time = entry.getTimestamp();
            // A timestamp of zero or less counts as unknown and leaves the text empty rather than
            // showing an epoch date.
            modifiedView.setText(time > 0 ? formatTime(time) : "");
        }
        if (locationView != null) {
            Uri uri = entry.getUri();
            // The location is the path of the parent URI; an entry with no URI, or whose URI has
            // no parent, gets an empty text.
            Uri parent = uri != null ? UriOps.getParentUri(uri) : null;
            locationView.setText(parent != null ? parent.getPath() : "");
        }
    }

    /**
     * A cloud file's details come from the server; they arrive on the main thread while the sheet
     * is shown.
     */
    public final void requestDetails() {
        // Local entries, and cloud entries without an id, get no server call.
        if (fileId == null || !entry.isCloud()) {
            return;
        }
        FilesApi api = BaseApplication.getLoginInstance().getFilesApi();
        // When the login instance gives no files API, the sheet keeps only the local fields.
        if (api == null) {
            return;
        }
        ResultToken<Details> token = api.details(fileId);
        ((CloudCallTask) (ResultToken) token).enqueue((ApiCallback) new ApiCallback<Details>() {
            @Override
            public void onSuccess(Details details) {
                // Views are touched only from the main handler, and only if the sheet is still
                // showing and details arrived, so a dismissed sheet is left untouched.
                BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing() && details != null) {
                            bindDetails(details);
                        }
                    }
                });
            }

            @Override
            public void onError(@Nullable ApiException e) {
            }
        });
    }

    /**
     * Shows what the server's details add to the entry.
     */
    public void bindDetails(Details details) {
        // Only the deletion date is used from the details here; without one nothing changes.
        Date deleted = details.getDeleted();
        if (deleted != null) {
            showDeletedDate(deleted);
        }
    }

    public void showDeletedDate(Date deletedAt) {
        // The header is shown only when the layout's view is a TextView; any other view keeps the
        // state the layout gave it.
        if (deletedHeader instanceof TextView) {
            deletedHeader.setVisibility(View.VISIBLE);
            ((TextView) deletedHeader).setText(formatTime(deletedAt.getTime()));
        }
    }

    public final String formatTime(long timeMs) {
        return DateUtils.formatDateTime(getContext(), timeMs,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }
}
