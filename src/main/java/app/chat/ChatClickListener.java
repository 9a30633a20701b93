/*
 * Click handler for a chat entry. With a known file id and chat enabled it opens the chat at once;
 * otherwise it starts a ResolveFileTask and stores it on the fragment.
 */
package app.chat;

import android.os.AsyncTask;
import android.view.View;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.office.chat.ChatFragment;

import app.accounts.CloudHelper;
import filesource.FileEntry;

public final class ChatClickListener implements View.OnClickListener {

    public final ChatFragment fragment;
    public final FileId fileId;
    public final FileEntry entry;

    public ChatClickListener(ChatFragment fragment, FileId fileId, FileEntry entry) {
        this.fragment = fragment;
        this.fileId = fileId;
        this.entry = entry;
    }

    @Override
    public final void onClick(View v) {
        // with a file id the chat is opened directly, otherwise the file is resolved first
        if (fileId != null && CloudHelper.isChatEnabled()) {
            fragment.openChat(fileId, entry, false);
        } else {
            // Only one resolve runs per fragment: an earlier task is cancelled before the new one
            // takes its place in fragment.resolveTask.
            AsyncTask previousTask = fragment.resolveTask;
            if (previousTask != null) {
                previousTask.cancel(true);
            }
            ResolveFileTask task = new ResolveFileTask(fragment, entry);
            fragment.resolveTask = task;
            task.start();
        }
    }

}
