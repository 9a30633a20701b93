/*
 * compute resolves the shortcut intent's data URI to a FileEntry, or returns null when there is no
 * URI. onPostExecute reprocesses the intent when that entry is openable. Otherwise it shows a long
 * toast chosen by the shortcut's extra.
 */
package app.filebrowser.actions;

import android.content.Intent;

import app.concurrent.ResultTask;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.soldatra.R;
import filesource.FileEntry;

public final class ShortcutResolver extends ResultTask {
    public final FileBrowserActivity activity;
    public final Intent intent;

    public ShortcutResolver(FileBrowserActivity activity2, Intent intent2) {
        super();
        this.activity = activity2;
        this.intent = intent2;
    }

    @Override
    public final Object compute() {
        FileEntry entry;
        entry = null;
        // The lookup runs only when Debug.assertNot returns false for the null-data test;
        // otherwise entry stays null.
        if(!Debug.assertNot(this.intent.getData() == null)) {
            entry = UriOps.getEntry(this.intent.getData(), null);
        }

        return entry;
    }

    @Override
    public final void onPostExecute(Object result) {
        if(result != null && BaseEntry.isOpenable(((FileEntry)result), null)) {
            this.activity.processIntent(this.intent);
        } else if(this.intent.hasExtra("is-dir-shortcut")) {
            BaseApplication.showLongToast(R.string.error_text_while_cannot_access_deleted_account_folder);
        } else if(this.intent.hasExtra("is-archive-shortcut")) {
            BaseApplication.showLongToast(R.string.anon_file_not_found);
        }
    }
}
