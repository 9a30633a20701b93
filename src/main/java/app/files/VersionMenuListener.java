/*
 * Menu callback for one version entry in the versions fragment. prepareMenu enables the restore
 * item unless the entry's label equals its head revision. onItemSelected asks for confirmation,
 * showing the version's formatted timestamp. Its restore button runs a RestoreVersionClickListener
 * for the fragment and entry.
 */
package app.files;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.fragment.versions.RestoreVersionClickListener;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;

import toolbar.MenuCallback;

public final class VersionMenuListener implements MenuCallback {
    public final FileEntry entry;
    public final VersionsFragment fragment;

    public VersionMenuListener(VersionsFragment versionsFragment, FileEntry fileEntry) {
        this.fragment = versionsFragment;
        this.entry = fileEntry;
    }

    @Override
    public final void onItemSelected(MenuItem menuItem, View view) {
        VersionsFragment versionsFragment = this.fragment;
        FileEntry fileEntry = this.entry;
        versionsFragment.getClass();
        // Only the restore item is handled; other items are ignored.
        if (R.id.restore_version != menuItem.getItemId()) {
            return;
        }
        // The cancel button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(versionsFragment.getContext()).setTitle(R.string.versions_alert_dialog_title).setMessage(BaseApplication.get().getString(R.string.versions_alert_dialog_message, BaseEntry.formatTimestamp(fileEntry.getTimestamp()))).setPositiveButton(R.string.excel_shapes_action_bar_restore, new RestoreVersionClickListener(versionsFragment, fileEntry)).setNegativeButton(R.string.cancel, null).create().show();
    }

    @Override
    public final void prepareMenu(Menu menu) {
        // Restore stays enabled when there is no label, or when the label differs from the head
        // revision, which blocks restoring the current version onto itself.
        boolean enabled = this.entry.getLabel(true) == null || !this.entry.getLabel(true).equals(this.entry.getHeadRevision());
        MenuItem findItem = menu.findItem(R.id.restore_version);
        // The item may be absent from the menu, so it is updated only when found.
        if (findItem != null) {
            findItem.setEnabled(enabled);
        }
    }
}
