/*
 * Removes the bookmarks for a batch of file entries in the background, then saves and broadcasts
 * the bookmark list once after the whole loop. Any failed delete clears allRemoved, which decides
 * on completion whether a confirmation toast appears; the callback runs in either case.
 */
package app.bookmarks2;

import android.widget.Toast;

import com.fenlerel.soldatra.R;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.concurrent.VoidTask;
import filesource.FileEntry;

public final class FavoriteRemoveTask extends VoidTask {
    public final FileEntry[] files;
    public final Runnable callback;
    public final Toast toast;
    /**
     * Starts true and can only turn false, so one failed delete suppresses the message for the
     * whole batch.
     */
    public boolean allRemoved = true;

    @Override
    public final void doInBackground() {
        int index = 0;

        for (int count = this.files.length; index < count; ++index) {
            FileEntry entry = this.files[index];
            // The favorite-removed update goes out before the delete is tried, even if the delete
            // then fails.
            DirUpdateManager.sendFavoriteUpdate(entry.getUri(), false);

            boolean removed = BookmarkManager.deleteBookmark(entry.getUri(), false);
            if (!removed) {
                this.allRemoved = false;
            }
        }

        BookmarkManager.saveBookmarks();
        BookmarkManager.broadcastUpdate();
    }

    @Override
    public final void onPostExecute() {
        if (this.allRemoved) {
            String message = "";
            if (this.files.length <= 1) {
                FileEntry entry = this.files[0];
                int messageResId = entry.isDirectory() ? R.string.msg_favorite_removed_folder_short : R.string.msg_favorite_removed_file_short;
                message = BaseApplication.getStringById(messageResId);
            } else {
                message = BaseApplication.getPluralString(R.plurals.bookmarks_items_removed, this.files.length, this.files.length);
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
        } else if (this.callback != null) {
            this.callback.run();
        }

    }

    public FavoriteRemoveTask(FileEntry[] files, Runnable callback) {
        this.files = files;
        this.callback = callback;
        this.toast = null;
    }
}
