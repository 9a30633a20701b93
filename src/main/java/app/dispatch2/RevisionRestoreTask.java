package app.dispatch2;

import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;

/**
 * The server restored a revision (RestoreVersionClickListener): the restored content is now the
 * file's head revision. Started on a background thread; the versions list is then updated on the
 * main thread: the progress overlay goes, the list is loaded again and scrolls to the newest
 * revision (VersionsFragment.applyListing), and the restore is confirmed.
 */
public final class RevisionRestoreTask implements Runnable {
    public final VersionsFragment fragment;
    public final FileResult result;
    public final FileEntry restored;

    public RevisionRestoreTask(VersionsFragment fragment, FileResult result, FileEntry restored) {
        this.fragment = fragment;
        this.result = result;
        this.restored = restored;
    }

    @Override
    public void run() {
        BaseApplication.mainHandler.post(() -> {
            if (!fragment.isAdded()) {
                return;
            }
            ViewUtils.hideGone(fragment.progressLayout);
            fragment.getSafeArguments().putBoolean("extra_highlight_after_revision_restore", true);
            fragment.reloadDirectory(false);
            String name = result != null && result.getName() != null ? result.getName() : restored.getName();
            Toast.makeText(fragment.getContext(),
                    BaseApplication.getStringWithArgs(R.string.restore_successful_snackbar_text, name),
                    Toast.LENGTH_SHORT).show();
        });
    }
}
