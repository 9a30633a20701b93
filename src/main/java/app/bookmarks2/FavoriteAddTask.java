/*
 * Bookmarks a batch of file entries in the background and then reports the outcome. For each entry
 * it saves a row through BookmarkStore while holding the BookmarkManager class lock, then has
 * BookmarkManager save and broadcast, and finally sends a favorite-added update for that URI.
 * onPostExecute shows one message chosen by entry count and type, then runs the optional callback.
 */
package app.bookmarks2;

import android.net.Uri;
import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.concurrent.VoidTask;
import filesource.FileEntry;

public final class FavoriteAddTask extends VoidTask {
    public final FileEntry[] files;
    public final Uri uri;
    public final Toast toast;
    public final Runnable callback;

    @Override
    public final void doInBackground() {
        int index = 0;

        for (int count = this.files.length; index < count; ++index) {
            FileEntry fe = this.files[index];
            // A non-null task uri replaces each entry's own URI; the shown constructor sets it to
            // null, so every entry uses its own.
            Uri uri = this.uri;
            if (uri == null) {
                uri = fe.getUri();
            }

            synchronized (BookmarkManager.class) {
                String name = fe.getName();
                String mimeType = fe.getMimeTypeName();
                boolean isDir = fe.isDirectory();
                long time = System.currentTimeMillis();
                long size = fe.getDecryptedSize();
                boolean isShared = fe.isLoaded();
                // isSynced is always false here, and time is the moment of saving, not a time
                // taken from the file.
                long out = BookmarkStore.getInstance().saveBookmark(name, uri, mimeType, isDir, time, size, isShared, false);
                // A negative saveBookmark result takes the error branch, and the failure toast is
                // posted to the main handler.
                boolean isBookmarkError = Debug.assertNotWith(out < 0L, uri);
                if (isBookmarkError) {
                    int errorResId =
                            isDir ?
                            R.string.failed_to_add_favorite_folder_short :
                            R.string.failed_to_add_favorite_file_short;

                    BaseApplication.mainHandler.post(
                            new ShowToastRunnable(errorResId));
                } else {
                    BookmarkManager.saveBookmarks();
                    BookmarkManager.broadcastUpdate();
                }
            }

            // Sent after the lock is released, whether or not the save succeeded.
            DirUpdateManager.sendFavoriteUpdate(uri, true);
        }

    }

    @Override
    public final void onPostExecute() {
        String message = "";
        // One entry yields a folder or file message; more entries use the plural string with the
        // count.
        if (this.files.length <= 1) {
            FileEntry entry = this.files[0];
            int messageResId = entry.isDirectory() ?
                    R.string.msg_favorite_added_folder_short :
                    R.string.msg_favorite_added_file_short;

            message = BaseApplication.getStringById(messageResId);
        } else {
            message = BaseApplication.getPluralString(R.plurals.fc_bookmarks_items_added, files.length, files.length);
        }

        if (this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
        } else {
            BaseApplication.showLongToast(message);
        }

        if (this.callback != null) {
            this.callback.run();
        }

    }

    public FavoriteAddTask(FileEntry[] files, Runnable callback) {
        this.files = files;
        this.uri = null;
        this.toast = null;
        this.callback = callback;
    }
}
