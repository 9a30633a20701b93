/*
 * Resolves a file entry's uri to its target, looks up the entry there in the background, and
 * refreshes the fragment's entries with the result. If nothing is found, it shows a status
 * message: a connectivity message when offline, otherwise a not-found message with the file name.
 */
package app.chat;

import android.net.Uri;

import app.concurrent.ResultTask;
import app.network.NetworkUtils;
import util.TaskExecutors;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatFragment;
import filesource.FileEntry;

import java.util.concurrent.ExecutorService;

public final class FileResolveTask extends ResultTask {
    public final ChatFragment chatFragment;
    public final FileEntry fileEntry;

    public FileResolveTask(final ChatFragment chatFragment, final FileEntry fileEntry) {
        this.chatFragment = chatFragment;
        this.fileEntry = fileEntry;
    }

    @Override
    public Object compute() {
        Uri uri = fileEntry.getUri();
        // When resolving yields null, the entry's own uri is looked up instead.
        Uri target = UriOps.resolveUriOrSelf(uri, true, true);
        return UriOps.getEntry((target != null) ? target : uri, null);
    }

    @Override
    public void onPostExecute(Object result) {
        FileEntry resolvedEntry = (FileEntry) result;

        if (resolvedEntry != null) {
            // The update is skipped when the fragment's modified text view is null.
            if (chatFragment.modifiedText != null) {
                ChatFragment.updateEntries(chatFragment, fileEntry, resolvedEntry);
            }
        } else if (!ViewUtils.isEffectivelyVisible(chatFragment.statusText)) {
            ViewUtils.show2(chatFragment.statusText);
            ExecutorService executor = TaskExecutors.executor;
            String error;
            if (!NetworkUtils.isNetworkOnline()) {
                error = chatFragment.getContext().getString(R.string.check_internet_connectivity);
            } else {
                error = chatFragment.getContext().getString(R.string.file_not_found, fileEntry.getName());
                // Only the not-found message uses the error colour; the offline message keeps the
                // current text colour.
                chatFragment.statusText.setTextColor(chatFragment.getContext().getResources().getColor(R.color.ms_errorColor));
            }

            chatFragment.statusText.setText(error);
        }
    }
}
