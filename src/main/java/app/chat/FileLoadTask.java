/*
 * Looks up the FileEntry for the fragment's uri in the background and then binds it to the
 * fragment. When the lookup gives null, a content uri is loaded directly and any other uri ends
 * loading with null.
 */
package app.chat;

import app.concurrent.ResultTask;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.chat.ChatFragment;
import filesource.FileEntry;

public final class FileLoadTask extends ResultTask {
    public final ChatFragment chatFragment;


    public FileLoadTask(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public Object compute() {
        return UriOps.getEntry(chatFragment.uri, null);
    }

    @Override
    public void onPostExecute(Object result) {
        FileEntry entry = (FileEntry) result;

        if (entry != null) {
            // The entry is stored before bindEntry, so the fragment already holds it while
            // binding.
            chatFragment.entry = entry;
            chatFragment.bindEntry(entry, null);
        } else if ("content".equals(chatFragment.uri.getScheme())) {
            chatFragment.loadFromContentUri(chatFragment.uri, null);
        } else {
            chatFragment.finishLoading(null);
        }
    }
}
