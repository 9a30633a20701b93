/*
 * Handles the reply to a file details request made for a ChatFragment. On success it stores the
 * details, builds the cloud entry, fills the date rows, and then either finishes a pending load or
 * installs a new AvatarLoader adapter over the details. On failure, a content uri whose error is
 * not a read-access error falls back to loading from that uri. In every other case the progress
 * view gives way to a status message chosen by error code.
 */
package app.chat;

import android.view.View;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.prefs.ApiCallback;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.AvatarLoader;
import com.fenlerel.office.chat.ChatFragment;
import filesource.FileEntry;

public final class DetailsCallback implements ApiCallback {
    public final ChatFragment chatFragment;
    public final FileEntry entry;
    /**
     * When true, the fragment is rebound to the rebuilt entry before its entry lists are updated.
     */
    public final boolean shouldRefresh;
    public final FileId fileId;

    public DetailsCallback(ChatFragment chatFragment, FileEntry entry, boolean shouldRefresh, FileId fileId) {
        this.chatFragment = chatFragment;
        this.entry = entry;
        this.shouldRefresh = shouldRefresh;
        this.fileId = fileId;
    }

    @Override
    public void onSuccess(Object data) {
        Details result = (Details) data;
        chatFragment.details = result;
        ViewUtils.hideGone(chatFragment.progressView);
        // The owner view is shown only when the owner id matches the current user; this code never
        // hides it.
        if (ObjectsCompat.equals(result.getOwnerProfile().getId(), chatFragment.currentUserId)) {
            ViewUtils.show2(chatFragment.ownerView);
        }

        FileEntry msCloudEntry;
        // The backups root entry is kept as it is. Otherwise the entry is built from the details.
        if (entry != null && entry.isBackupsRoot()) {
            msCloudEntry = entry;
        } else {
            msCloudEntry = UriOps.getMsCloudEntry(result);
        }

        if (shouldRefresh) {
            chatFragment.bindEntry(msCloudEntry, fileId);
        }
        // Runs after any rebind, so the fragment's entry lists receive the rebuilt entry.
        ChatFragment.updateEntries(chatFragment, entry, msCloudEntry);

        // Editable entries show a single timestamp row in place of the created and modified rows.
        if (msCloudEntry.isEditable()) {
            long timestamp = msCloudEntry.getTimestamp();
            // A zero timestamp hides the row completely.
            if (timestamp == 0L) {
                chatFragment.timestampRow.setVisibility(View.GONE);
            } else {
                // a negative timestamp shows the empty-state title instead of a date
                String timestampLabel = timestamp > 0L ? ChatFragment.formatDate(timestamp)
                        : BaseApplication.getStringById(R.string.backup_empty_state_title);
                chatFragment.timestampText.setText(timestampLabel);
                chatFragment.timestampRow.setVisibility(View.VISIBLE);
            }
            ViewUtils.hideGone(chatFragment.createdRow);
            ViewUtils.hideGone(chatFragment.modifiedRow);
        } else {
            chatFragment.createdText.setText(ChatFragment.formatDate(result.getCreated().getTime()));
            chatFragment.createdRow.setVisibility(View.VISIBLE);
            chatFragment.modifiedText.setText(ChatFragment.formatDate(result.getModified().getTime()));
            chatFragment.modifiedRow.setVisibility(View.VISIBLE);
        }

        chatFragment.setDeleted(result.getDeleted());

        // While a load is pending the adapter is not rebuilt; finishLoading is called with null
        // instead.
        if (chatFragment.loadPending) {
            chatFragment.finishLoading(null);
        } else {
            // Each successful reply replaces any earlier adapter and layout manager with new ones.
            chatFragment.adapter = new AvatarLoader(result, chatFragment.getContext(), chatFragment.currentUserId, fileId, chatFragment.currentUserName);
            chatFragment.recyclerView.setLayoutManager(new LinearLayoutManager(chatFragment.getContext()));
            chatFragment.recyclerView.setAdapter(chatFragment.adapter);
            chatFragment.bindDetails(result);
        }
    }

    @Override
    public void onError(ApiException e) {
        // A content uri refused for lack of read access gets the access-denied message rather than
        // a retry from the uri.
        if ("content".equals(chatFragment.uri.getScheme()) && ApiErrorCode.faeNoReadAccess != e.getApiErrorCode()) {
            chatFragment.loadFromContentUri(chatFragment.uri, entry);
        } else {
            ViewUtils.hideGone(chatFragment.progressView);
            ViewUtils.show2(chatFragment.statusText);
            String error;
            if (ApiErrorCode.faeEntryNotFound == e.getApiErrorCode()) {
                // A folder entry that was not found gets the deleted-account folder message.
                if (entry != null && entry.isDirectory()) {
                    error = chatFragment.getContext().getString(R.string.error_text_while_cannot_access_deleted_account_folder);
                } else {
                    // With a null entry, an empty string fills the file name slot.
                    error = chatFragment.getContext().getString(R.string.file_not_found, entry != null ? entry.getName() : "");
                }
                // Not-found and no-access messages use the error colour; the connectivity message
                // keeps the current colour.
                chatFragment.statusText.setTextColor(chatFragment.getContext().getResources().getColor(R.color.ms_errorColor));
            } else if (ApiErrorCode.faeNoReadAccess == e.getApiErrorCode()) {
                error = chatFragment.getContext().getString(R.string.box_net_err_access_denied);
                chatFragment.statusText.setTextColor(chatFragment.getContext().getResources().getColor(R.color.ms_errorColor));
            } else {
                error = chatFragment.getContext().getString(R.string.check_internet_connectivity);
            }

            chatFragment.statusText.setText(error);
        }
    }
}
