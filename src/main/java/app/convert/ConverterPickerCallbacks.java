/*
 * Implements two unrelated result callbacks on one class, each casting the shared context and data
 * to the types it expects. The Uri callback treats them as a FileBrowserActivity and a
 * ConversionRequest: a resolved URI is stored on the request and the file is opened, while null
 * shows a file-not-found message. The boolean callback treats them as a ConverterActivity and an
 * UploadLimitItem and posts the upload limit dialog to the main thread.
 */
package app.convert;

import android.content.SharedPreferences;
import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.files.uploadlimit.UploadLimitItem;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;

import java.util.Objects;

import accounts.CloudUris;
import app.filebrowser.actions.FileOpener;
import app.filebrowser.actions.ConversionRequest;
import app.filebrowser.actions.PendingOpFragment;
import crashreport.ErrorDialogs;

public final class ConverterPickerCallbacks implements CloudUris.BooleanCallback, UriOps.UriCallback {
    public final PendingOpFragment context;
    public final Object data;

    @Override
    public final void onResult(Uri uri) {
        FileBrowserActivity activity = (FileBrowserActivity) context;
        ConversionRequest request = (ConversionRequest) data;
        SharedPreferences commonPrefs = FileBrowserActivity.SETTINGS_PREFS;
        Objects.requireNonNull(activity);
        if (uri != null) {
            request.setUri(uri);
            FileOpener.openFile(request);
        } else {
            // The message names the file by its file name when a FileEntry is present, and falls
            // back to the string form of the request's entry.
            String entryName = request.fileEntry != null ? request.fileEntry.getFileName() : request.entry.toString();
            ErrorDialogs.showMessage(activity, BaseApplication.get().getString(R.string.file_not_found, entryName));
        }
    }

    public ConverterPickerCallbacks(PendingOpFragment context, Object data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public final void onResult(boolean z) {
        ConverterActivity activity = (ConverterActivity) context;
        UploadLimitItem item = (UploadLimitItem) data;
        int defaultIndex = ConverterActivity.DEFAULT_INDEX;
        Objects.requireNonNull(activity);

        BaseApplication.mainHandler.post(new DeferredActionRunnable(activity, z, item, 0));

    }
}
