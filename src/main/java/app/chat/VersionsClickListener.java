/*
 * Click handler that opens the version history of its file entry, using the chat fragment's
 * activity as host.
 */
package app.chat;

import android.view.View;

import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;
import com.fenlerel.office.chat.ChatFragment;

import filesource.FileEntry;

public final class VersionsClickListener implements View.OnClickListener {

    public final ChatFragment fragment;
    public final FileEntry entry;

    public VersionsClickListener(ChatFragment fragment, FileEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public final void onClick(View v) {
        VersionsFragment.showVersions(fragment.activity, entry.getUri());
    }

}
