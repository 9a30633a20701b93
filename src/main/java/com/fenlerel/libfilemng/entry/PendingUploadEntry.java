/*
 * Row for a file queued for upload to the cloud, carrying the target and local URIs, size, task
 * id, revision, session id and deduplication strategy the upload uses. Its state is a status name
 * for errors, a waiting-for-upload flag and a network flag. Callers change it through setStatus,
 * setWaitingForUpload, setHasInternetConnection and updateProgress; bindViewHolder and
 * getDescription then read that state with the same precedence, so bar, icon and text match. The
 * text for an error status is resolved once and cached until the status changes.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.browser.vault.EntryViewHolder;
import app.util.FileUtils2;

import accounts.CloudUris;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.soldatra.R;

import crashreport.ErrorDialogs;

import java.io.IOException;
import java.io.InputStream;

public class PendingUploadEntry extends BaseEntry {
    @Deprecated
    private String _status;
    /**
     * Cached text for _status; cleared on every status change so the next getDescription call
     * resolves it again.
     */
    private String _statusUiMessage;
    private boolean _isWaitingForUpload;
    private boolean _hasInternetConnection;
    private Uri _uri;
    private Uri _localUri;
    private long _size;
    /**
     * Percent from 0 to 100 for the bar; -1 or less makes the bar indeterminate.
     */
    private int _uploadProgress;
    private int _taskId;
    private String _fileName;
    private Files.DeduplicateStrategy _preferStrategy;
    private String _originalMimeType;
    private String _revision;
    private String _sessionId;
    /**
     * Colors applied by bindViewHolder to the description text; both stay 0 until setStatusColors
     * is called.
     */
    private int _redErrorColor;
    private int _defaultDescriptionColor;

    @Deprecated
    public PendingUploadEntry(Uri uri, Uri localUri, String status, long size, int taskId, String revision, Files.DeduplicateStrategy preferStrategy, String originalMimeType, String sessionId) {
        this._uri = uri;
        this._localUri = localUri;
        this._status = status;
        this._size = size;
        this._taskId = taskId;
        // The display name is taken once from the cloud URI and has no setter.
        this._fileName = CloudUris.getDisplayName(uri);
        this._revision = revision;
        this._preferStrategy = preferStrategy;
        this._originalMimeType = originalMimeType;
        this._sessionId = sessionId;
        // A new entry starts as waiting, so no progress bar shows until updateProgress reports
        // progress.
        this._isWaitingForUpload = true;
    }

    public final void setHasInternetConnection(boolean hasInternetConnection) {
        this._hasInternetConnection = hasInternetConnection;
    }

    /**
     * Sets the uploading status to the entry
     * @param status the error or exception name of the entry status
     */
    public final void setStatus(String status) {
        this._status = status;
        // Dropping the cached message makes getDescription resolve the new status.
        this._statusUiMessage = null;
    }

    public final boolean hasStatus() {
        return _status != null;
    }

    public final void setStatusColors(int errorTextColor, int defaultTextColor) {
        this._redErrorColor = errorTextColor;
        this._defaultDescriptionColor = defaultTextColor;
    }

    @Override
    public final void bindViewHolder(@NonNull EntryViewHolder holder) {
        super.bindViewHolder(holder);

        ProgressBar pb = holder.getProgressBar();
        if (Debug.checkAssert(pb != null)) {
            // The bar is hidden while offline, while waiting, or with an error status; only an
            // active upload shows it.
            if (!_hasInternetConnection ||
                _isWaitingForUpload ||
                _status != null) {
                pb.setVisibility(View.GONE);
            } else {
                // Example: progress 40 gives a determinate bar at 40 of 100; progress -1 gives an
                // indeterminate bar.
                if (_uploadProgress > -1) {
                    pb.setProgress(_uploadProgress);
                    pb.setIndeterminate(false);
                } else {
                    pb.setIndeterminate(true);
                }
                pb.setVisibility(View.VISIBLE);
                pb.setMax(100);
            }
        }

        TextView description = holder.getDescription();
        View indicators = holder.getIndicators();
        // The indicators' current visibility is saved so that, without an error, it stays as the
        // base binding left it.
        int originalVisibility = holder.getIndicators().getVisibility();

        ImageView iconStatusView = holder.getStatusIcon();

        boolean show = false;
        // Error styling runs only when the layout has a status icon: with a status the description
        // turns red and a tinted warning icon appears, otherwise the default color returns and the
        // icon is hidden.
        if (iconStatusView != null) {
                if (_status != null) {
                    show = true;
                    //we have error status
                    description.setTextColor(_redErrorColor);
                    iconStatusView.setVisibility(View.VISIBLE);
                    iconStatusView.setImageResource(R.drawable.ic_warning_grey600_24dp);
                    iconStatusView.setColorFilter(_redErrorColor);
                } else {
                    description.setTextColor(_defaultDescriptionColor);
                    iconStatusView.setVisibility(View.GONE);
                }
        }

        if (show) {
            indicators.setVisibility(View.VISIBLE);
        } else {
            indicators.setVisibility(originalVisibility);
        }
    }

    @Override
    public final CharSequence getDescription() {
        // Precedence matches the progress bar: error status first, then no network, then waiting,
        // then the uploading text.
        if (_status != null) {
            if (_statusUiMessage != null) {
                return _statusUiMessage;
            } else {
                // Resolution order: the not-enough-space name, then an ApiErrorCode constant with
                // a message, then a Throwable created by reflection from the status name; each
                // success is cached in _statusUiMessage.
                if ("NotEnoughSpaceStatus".equals(_status)) {
                    _statusUiMessage = BaseApplication.get().getString(R.string.pending_file_error_not_enough_space_v2);
                    return _statusUiMessage;
                }
                try {
                    try {
                        ApiErrorCode enumStatus = ApiErrorCode.valueOf(_status);
                        String message = ErrorDialogs.getErrorMessage(enumStatus, null);
                        if (message != null) {
                            _statusUiMessage = message;
                            return _statusUiMessage;
                        }
                    } catch(IllegalArgumentException ignored) {
                    }

                    // Reached when the name is no ApiErrorCode constant or that code has no
                    // message; the named class needs an accessible no-argument constructor.
                    Throwable e = (Throwable) Class.forName(_status).newInstance();
                    _statusUiMessage = ErrorDialogs.getErrorMessage(e, null, null);
                    return _statusUiMessage;
                } catch (Exception exception) {
                    // Any failure, such as an unknown class or one that is not a Throwable,
                    // returns the generic failure text without caching it, so resolution is
                    // retried on the next call.
                    return BaseApplication.get().getString(R.string.chats_uploading_failed_message);
                }
            }
        } else if (!_hasInternetConnection) {
            return BaseApplication.get().getString(R.string.pending_file_waiting_for_network_status);
        } else if (_isWaitingForUpload) {
            return BaseApplication.get().getString(R.string.pending_file_waiting_for_upload_status);
        }
        // Uploaded bytes are estimated from the percentage: progress 40 of a 1,000,000-byte file
        // gives 400,000 bytes, shown before the total size.
        return new StringBuilder(BaseApplication.get().getString(R.string.fc_convert_files_uploading)).append(" ").append(FileUtils2.formatFileSizeShort((_uploadProgress * _size) / 100)).append(" / ").append(FileUtils2.formatFileSizeShort(_size)).toString();
    }

    @Override
    public final boolean isDirectory() {
        return false;
    }

    @Override
    public final String getFileName() {
        return _fileName;
    }

    @Override
    @NonNull
    public final Uri getUri() {
        return _uri;
    }

    @Override
    public final long getTimestamp() {
        // Returns -1 instead of a time.
        return -1;
    }

    @Override
    public final long getSize() {
        return _size;
    }

    @Override
    public final InputStream openRawInputStream() throws IOException {
        return null;
    }

    /**
     * Returns false even though _size is stored.
     */
    public final boolean hasKnownSize() {
        return false;
    }

    @Override
    public final boolean isDeletable() {
        return false;
    }

    @Override
    public final boolean isVersioned() {
        return false;
    }

    @Override
    public final void performDelete() {
    }

    @NonNull
    @Override
    public final String toString() {
        // Lists the state fields for logging; the local URI, revision, session id, mime type and
        // colors are left out.
        final StringBuilder sb = new StringBuilder("PendingUploadEntry{")
                .append(", _status='")
                .append(_status)
                .append('\'')
                .append(", _statusUiMessage='")
                .append(_statusUiMessage)
                .append('\'')
                .append(", _isWaitingForUpload=")
                .append(_isWaitingForUpload)
                .append(", _hasInternetConnection=").append(_hasInternetConnection)
                .append("_uri=")
                .append(_uri).append(", _size=")
                .append(_size)
                .append(", _uploadProgress=")
                .append(_uploadProgress)
                .append(", _taskId=").append(_taskId)
                .append(", _preferStrategy=").append(_preferStrategy)
                .append(", _fileName='").append(_fileName)
                .append('\'').append('}');

        return sb.toString();
    }

    @Override
    public final boolean isShareable() {
        return false;
    }

    @Override
    public final boolean isCloud() {
        return true;
    }

    public final int getTaskId() {
        return _taskId;
    }

    public final void setTaskId(int taskId) {
        this._taskId = taskId;
    }

    public final Files.DeduplicateStrategy getPreferStrategy() {
        return _preferStrategy;
    }

    public final Uri getLocalUri() {
        return _localUri;
    }

    public final String getRevision() {
        return _revision;
    }

    public final String getSessionId() {
        return _sessionId;
    }

    @Override
    public final String getMimeType() {
        return _originalMimeType;
    }

    public final void setWaitingForUpload(boolean waitingForUpload) {
        this._isWaitingForUpload = waitingForUpload;
    }

    public final String getStatusName() {
        return _status;
    }

    public final void updateProgress(int progress, boolean isProgress) {
        // Progress was reported: the upload is running, so clear the waiting flag and any previous status
        if (isProgress) {
            this._isWaitingForUpload = false;
            this._status = null;
            this._statusUiMessage = null;
        }
        // Without isProgress only the percentage changes; the waiting flag and status keep their
        // values.
        this._uploadProgress = progress;
    }

    /**
     * Ready only when not waiting and no error status is set; the network flag is not checked
     * here.
     */
    public final boolean isUploadReady() {
        if (_isWaitingForUpload) {
            return false;
        }
        if (_status != null) {
            return false;
        }
        return true;
    }

}
